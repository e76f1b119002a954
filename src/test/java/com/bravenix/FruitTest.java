/*
 * Drives a single Fruit by hand in a 480 by 800 frame, checking where its draw rect and angle land
 * and on which update it ends.
 */
package com.bravenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FruitTest {
	final Fruit fruit = new Fruit(null, Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888), 1, 100f, 10f, 0.66f, 0);

	@Test
	public void updateCentresTheRectAndKeepsTheAngleBelow360() {
		for (int i = 0; i < 4; i++)
			fruit.Update(480, 800);
		// A 200 by 160 rect centred on x 240, half the 480 width; an angle of 40 after four
		// updates means 10 degrees per update for this fruit.
		assertEquals(new Rect(140, 320, 340, 480), fruit.getmDest());
		assertEquals(40f, fruit.getrAngle(), 0.001f);
	}

	@Test
	public void fruitEndsOnceItHasFallenItsHeightPastTheFrame() {
		// 160 px high in an 800 px frame: it ends after falling 960 px, 96 frames of 10 px.
		for (int i = 0; i < 95; i++)
			fruit.Update(480, 800);
		assertFalse(fruit.ismKill());
		fruit.Update(480, 800);
		assertTrue(fruit.ismKill());
	}
}
