package com.bravenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.ImageReader;
import android.os.Looper;
import android.preference.ListPreference;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Stand-in for the system's wallpaper host, not a test: it binds BraveNixWallpaper under
 * Robolectric, attaches a surface to its engine and plays the frames, as the system would.
 * Started by `mvn -q test -Dtest=WallpaperHost`; the tests drive the engine through it too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {
	BraveNixWallpaper.FruitEngine engine;
	SurfaceHolder holder;
	ImageReader reader;
	BraveNixSettings settings;
	int width, height, frames;
	Map<Integer, String> names;

	/** Binds the wallpaper and shows its engine on a surface of the given size. */
	void start(int width, int height) throws Exception {
		// Only the host moves the clock, a frame at a time: Robolectric's own frames would move it
		// while a screen opens, and drawFrame would then wait for ever for 50 ms to pass on it.
		ShadowChoreographer.setPaused(true);
		engine = (BraveNixWallpaper.FruitEngine) Robolectric.setupService(BraveNixWallpaper.class).onCreateEngine();
		holder = engine.getSurfaceHolder();
		Field drawing = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
		drawing.setAccessible(true);
		drawing.setBoolean(engine, true);
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		changeSurface(width, height);
		engine.onVisibilityChanged(true);
	}

	/** Gives the engine a surface of the given size, 50 ms after its last frame. */
	void changeSurface(int width, int height) {
		this.width = width;
		this.height = height;
		reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		holder.getSurface().transferFrom(reader.getSurface());
		holder.getSurfaceFrame().set(0, 0, width, height);
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
	}

	/** Moves the clock 50 ms on and lets the main looper run what is due: the next frame, if posted. */
	void frame() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		if (!shadowOf(Looper.getMainLooper()).isIdle())
			frames++;
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the wallpaper's settings screen and picks a value in one of its lists, as a user would:
	 * the list's dialog comes up on the next frame, and closes with the choice on the one after.
	 */
	void choose(String key, String value) {
		if (settings == null)
			settings = Robolectric.setupActivity(BraveNixSettings.class);
		ListPreference list = (ListPreference) settings.findPreference(key);
		int index = list.findIndexOfValue(value);
		if (index < 0)
			throw new IllegalArgumentException(key + " has no value \"" + value + "\"");
		settings.getListView().performItemClick(null, list.getOrder(), 0);
		frame();
		((AlertDialog) list.getDialog()).getListView().performItemClick(null, index, index);
		frame();
	}

	@SuppressWarnings("unchecked")
	List<Fruit> fruit() throws Exception {
		Field list = BraveNixWallpaper.FruitEngine.class.getDeclaredField("fruitList");
		list.setAccessible(true);
		return (List<Fruit>) list.get(engine);
	}

	/** The current frame as the engine draws it. */
	Bitmap picture() {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		engine.drawFruit(new Canvas(picture));
		return picture;
	}

	/** The colour at a bitmap's centre: each placeholder drawable's own colour. */
	static int colour(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Where the engine draws a fruit's centre in the frame. */
	Point place(Fruit f) {
		return new Point(Math.round(width / 2f + f.getDistX()), Math.round(f.getDistY() - f.getIheight() / 2f));
	}

	/** Each drawable's name under its colour. */
	Map<Integer, String> names() throws Exception {
		if (names == null) {
			names = new HashMap<Integer, String>();
			for (Field f : R.drawable.class.getFields())
				names.put(colour(BitmapFactory.decodeResource(engine.mRes, f.getInt(null))), f.getName());
		}
		return names;
	}

	/** The name of the drawable whose colour covers most of the picture. */
	String background(Bitmap picture) throws Exception {
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (int pixel : pixels)
			counts.merge(pixel, 1, Integer::sum);
		return names().get(Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey());
	}

	@Test
	public void run() throws Exception {
		start(Integer.getInteger("width", 480), Integer.getInteger("height", 800));
		for (String key : new String[] {"fruitback", "fruitspeed", "fruitfreq"})
			if (System.getProperty(key) != null) {
				choose(key, System.getProperty(key));
				System.out.println("Chose " + key + " \"" + System.getProperty(key) + "\" on the settings screen");
			}
		long seconds = Long.getLong("seconds", 5);
		while (frames < seconds * 20)
			frame();
		Bitmap last = picture();
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			last.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Ran " + seconds + " s on " + width + "x" + height + ": " + frames
				+ " frames drawn; the last, saved as target/wallpaper.png, shows " + background(last));
		for (Fruit f : fruit()) {
			Point place = place(f);
			System.out.println("  " + names().get(colour(f.getmImg())) + " centred at (" + place.x + ", " + place.y + ")");
		}
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
