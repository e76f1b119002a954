/*
 * Checks the settings screen end to end: a WallpaperHost starts the engine on a 480 by 800
 * surface, picks list values through the real screen and its dialogs, then reads the engine's
 * fruit list or its drawn picture to see each choice take effect. Both helpers count in host
 * frames of 50 ms: framesToSpawn runs frames until a new fruit appears, and fallStep measures one
 * frame of fall for the newest fruit, so a spawn must come before any fallStep call.
 */
package com.bravenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BraveNixSettingsTest {
	final WallpaperHost host = new WallpaperHost();

	/** Runs frames until a fruit spawns, and gives how many it took. */
	int framesToSpawn() throws Exception {
		// This is the engine's live fruitList, so it changes as frames run; a spawn is noticed
		// when the last element is no longer the same object as before.
		List<Fruit> fruit = host.fruit();
		Fruit newest = fruit.isEmpty() ? null : fruit.get(fruit.size() - 1);
		int frames = 0;
		// A do-while runs at least one frame even right after a spawn, so a first call lines up on
		// a spawn and a second call measures the gap to the next.
		do {
			host.frame();
			frames++;
		} while (fruit.isEmpty() || fruit.get(fruit.size() - 1) == newest);
		return frames;
	}

	/** How far the newest fruit falls in a frame. */
	float fallStep() throws Exception {
		// Throws when no fruit exists yet, which is why the tests call framesToSpawn first.
		Fruit newest = host.fruit().get(host.fruit().size() - 1);
		float y = newest.getDistY();
		host.frame();
		return newest.getDistY() - y;
	}

	@Test
	public void screenShowsTheThreeListsAndTheNoteAndStoresAChoice() throws Exception {
		host.start(480, 800);
		host.choose("fruitspeed", "slow");
		PreferenceScreen screen = host.settings.getPreferenceScreen();
		String[] keys = {"fruitback", "fruitspeed", "fruitfreq"};
		int[] titles = {R.string.fruitBsettingstitle, R.string.fruitSsettingstitle, R.string.fruitFsettingstitle};
		int[] values = {R.array.FruitBackPrefix, R.array.FruitSpeedPrefix, R.array.FruitFreqPrefix};
		// Four entries: the three lists in key order, then a note at index 3, of which only the
		// summary is checked.
		assertEquals(4, screen.getPreferenceCount());
		for (int i = 0; i < 3; i++) {
			ListPreference list = (ListPreference) screen.getPreference(i);
			assertEquals(keys[i], list.getKey());
			assertEquals(host.settings.getString(titles[i]), list.getTitle());
			assertArrayEquals(host.settings.getResources().getStringArray(values[i]), list.getEntryValues());
		}
		assertEquals(host.settings.getString(R.string.fruitNoteSummary), screen.getPreference(3).getSummary());
		// Reading the choice back from the app's preferences under SHARED_PREFS_NAME shows the
		// screen writes to the file the engine uses.
		assertEquals("slow", RuntimeEnvironment.getApplication()
				.getSharedPreferences(BraveNixWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE).getString("fruitspeed", null));
	}

	@Test
	public void backgroundChoiceChangesWhatTheEngineDraws() throws Exception {
		host.start(480, 800);
		host.choose("fruitback", "night sky");
		assertEquals("bg5", host.background(host.picture()));
		// A destroyed engine no longer follows the choices.
		host.engine.onDestroy();
		host.choose("fruitback", "prism");
		assertEquals("bg5", host.background(host.picture()));
	}

	@Test
	public void speedChoiceChangesHowFarNewFruitFallAFrame() throws Exception {
		host.start(480, 800);
		host.choose("fruitspeed", "fast");
		framesToSpawn();
		// The default fall is about 10 px a frame, so 16.1 within 1.5 tells fast apart from it.
		assertEquals(16.1f, fallStep(), 1.5f);
	}

	@Test
	public void frequencyChoiceChangesHowOftenFruitSpawn() throws Exception {
		host.start(480, 800);
		host.choose("fruitfreq", "high frequency");
		framesToSpawn();
		// The first call lines up on a spawn; with high frequency the next fruit comes ten frames,
		// 500 ms, later.
		assertEquals(10, framesToSpawn());
	}

	@Test
	public void unknownValuesGiveBg1AndKeepTheSpeedAndFrequency() throws Exception {
		host.start(480, 800);
		host.choose("fruitback", "night sky");
		host.choose("fruitspeed", "fast");
		host.choose("fruitfreq", "high frequency");
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences(BraveNixWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		// An empty string, then no value at all, which the engine reads as "default".
		for (SharedPreferences.Editor unknown : new SharedPreferences.Editor[] {
				prefs.edit().putString("fruitback", "").putString("fruitspeed", "").putString("fruitfreq", ""),
				prefs.edit().clear()}) {
			// Each edit is committed before measuring; the speed and frequency chosen above stay
			// in force while the background falls back to bg1.
			unknown.commit();
			framesToSpawn();
			assertEquals(10, framesToSpawn());
			assertEquals(16.1f, fallStep(), 1.5f);
			assertEquals("bg1", host.background(host.picture()));
		}
	}
}
