package com.bravenix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
	int width, height, frames;

	/** Binds the wallpaper and shows its engine on a surface of the given size. */
	void start(int width, int height) throws Exception {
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

	/** Moves the clock 50 ms on and lets the main looper run what is due: the next frame, if one is posted. */
	void frame() {
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		if (!shadowOf(Looper.getMainLooper()).isIdle())
			frames++;
		shadowOf(Looper.getMainLooper()).idle();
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

	/** Each drawable's name under the colour at its centre. */
	Map<Integer, String> names() throws Exception {
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (Field f : R.drawable.class.getFields()) {
			Bitmap b = BitmapFactory.decodeResource(engine.mRes, f.getInt(null));
			names.put(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), f.getName());
		}
		return names;
	}

	/** The name of the drawable whose colour covers most of the picture. */
	String background(Bitmap picture) throws Exception {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		int most = 0;
		for (int x = 0; x < picture.getWidth(); x++)
			for (int y = 0; y < picture.getHeight(); y++)
				most = counts.merge(picture.getPixel(x, y), 1, Integer::sum) > counts.getOrDefault(most, 0)
						? picture.getPixel(x, y) : most;
		return names().get(most);
	}

	@Test
	public void run() throws Exception {
		start(Integer.getInteger("width", 480), Integer.getInteger("height", 800));
		long seconds = Long.getLong("seconds", 5);
		for (int i = 0; i < seconds * 20; i++)
			frame();
		Bitmap last = picture();
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			last.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Ran " + seconds + " s on " + width + "x" + height + ": " + frames
				+ " frames drawn; the last, saved as target/wallpaper.png, shows " + background(last));
		Map<Integer, String> names = names();
		for (Fruit f : fruit()) {
			Bitmap img = f.getmImg();
			System.out.println("  " + names.get(img.getPixel(img.getWidth() / 2, img.getHeight() / 2))
					+ " centred at (" + Math.round(width / 2f + f.getDistX()) + ", "
					+ Math.round(f.getDistY() - f.getIheight() / 2f) + ")");
		}
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(holder);
		engine.onDestroy();
	}
}
