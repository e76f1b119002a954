/*
 * Runs a live wallpaper in which fruit images fall from above the top edge while spinning over a
 * chosen background. The service hands out a FruitEngine, which reads the background, fall speed
 * and spawn interval from the "fruitsettings" preferences and reapplies them whenever they change.
 * Each frame locks the surface, draws the background and every live fruit, then spawns a fruit if
 * the spawn interval has passed and advances all fruits. The next frame is posted through the
 * shared handler only while the wallpaper is visible, and pending frames are removed when it hides
 * or its surface is destroyed.
 */
package com.bravenix;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class BraveNixWallpaper extends WallpaperService {
	private final Handler mHandler = new Handler();
	/**
	 * Preference file the engine listens to; it reads the keys "fruitback", "fruitspeed" and
	 * "fruitfreq".
	 */
	public static final String SHARED_PREFS_NAME="fruitsettings";
	@Override
    public void onCreate() {
        super.onCreate();
    }
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	@Override
	public Engine onCreateEngine() {
		return new FruitEngine();
	}
	
    class FruitEngine extends Engine
    	    implements SharedPreferences.OnSharedPreferenceChangeListener {
    	/**
    	 * Surface centre, set in onSurfaceChanged; drawFruit rotates and scales each fruit around
    	 * this point and uses mCenterY to start fruits above the top edge.
    	 */
    	private float mCenterX;
        private float mCenterY;
        private boolean mVisible;
        
        int mWidth;
        int mHeight;
        
        /**
         * tSTime records when the last frame was posted; drawFrame spins on tFTime until 50 ms
         * have passed since then.
         */
        private long tFTime;
        private long tSTime;
        /**
         * Start of the current spawn interval; Update spawns a fruit once more than mFreq ms have
         * passed and then resets it.
         */
        private long fruitTimeStart;
        private long fruitTimeEnd;
        private ArrayList<Fruit> fruitList = new ArrayList<Fruit>();
        Resources mRes = BraveNixWallpaper.this.getResources();
        /**
         * Starting these as a single space makes the first onSharedPreferenceChanged call apply
         * every setting, because neither a stored value nor "default" equals it.
         */
        String currFreq = " ";//default
        String currSpeed = " "; //default
        String currImg = " "; //default
        
        private Random rndNum = new Random(); 
        /**
         * Milliseconds between spawns and base fall speed in pixels per frame; these stay
         * unchanged when a stored value matches no known option.
         */
        private int mFreq = 1000;
        private float fSpeed = 10f;
        /**
         * Decoded here so that ChangeBackground, first called from the constructor, has a bitmap
         * to recycle.
         */
        private Bitmap backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg1); //default value
        private Rect mRect = new Rect();
        /**
         * One bitmap per fruit kind, indexed by the random case in GetFruit; each Fruit keeps a
         * reference to one of these bitmaps.
         */
        private Bitmap imgList[] = new Bitmap[15];
        private final Runnable mDrawFruit = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        private SharedPreferences mPrefs;
        /**
         * The listener is called once with a null key to load the current settings, and the fruit
         * bitmaps are decoded after that.
         */
        FruitEngine() {
        	tSTime = SystemClock.elapsedRealtime();
	        fruitTimeStart = SystemClock.elapsedRealtime();
	        mPrefs = BraveNixWallpaper.this.
	                 getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
	        mPrefs.registerOnSharedPreferenceChangeListener(this);
	        onSharedPreferenceChanged(mPrefs, null);
	        Initialized();
        }
        
        private void Initialized(){
        	imgList[0] = BitmapFactory.decodeResource(mRes, R.drawable.apple);
        	imgList[1] = BitmapFactory.decodeResource(mRes, R.drawable.apricot);
        	imgList[2] = BitmapFactory.decodeResource(mRes, R.drawable.banana);
        	imgList[3] = BitmapFactory.decodeResource(mRes, R.drawable.cherry);
        	imgList[4] = BitmapFactory.decodeResource(mRes, R.drawable.grape);
        	imgList[5] = BitmapFactory.decodeResource(mRes, R.drawable.kiwi);
        	imgList[6] = BitmapFactory.decodeResource(mRes, R.drawable.lemon);
        	imgList[7] = BitmapFactory.decodeResource(mRes, R.drawable.mango);
        	imgList[8] = BitmapFactory.decodeResource(mRes, R.drawable.orange);
        	imgList[9] = BitmapFactory.decodeResource(mRes, R.drawable.papaya);
        	imgList[10] = BitmapFactory.decodeResource(mRes, R.drawable.peach);
        	imgList[11] = BitmapFactory.decodeResource(mRes, R.drawable.pear);
        	imgList[12] = BitmapFactory.decodeResource(mRes, R.drawable.pineapple);
        	imgList[13] = BitmapFactory.decodeResource(mRes, R.drawable.strawberry);
        	imgList[14] = BitmapFactory.decodeResource(mRes, R.drawable.watermelon);
        }
        
        /**
         * Compares each setting with the last applied value and reworks only those that changed,
         * so the key argument is never read and a null key works the same way.
         */
        public void onSharedPreferenceChanged(
                SharedPreferences prefs, String key) {
        	
        	String tPref = prefs.getString("fruitback", "default"); 
        	if(!tPref.equals(currImg))
        		ChangeBackground(tPref);
        	
        	tPref = prefs.getString("fruitspeed", "default");
        	if(!tPref.equals(currSpeed))
        		ChangeSpeed(tPref);
        	tPref = prefs.getString("fruitfreq", "default");
        	if(!tPref.equals(currFreq))
        		ChangeFrequency(tPref);
        }
        
        /**
         * Unknown values, including the "default" fallback, leave fSpeed unchanged; only fruits
         * spawned afterwards use the new speed, because each Fruit keeps its own copy.
         */
        private void ChangeSpeed(String tPref){
        	currSpeed = tPref;
        	if(tPref.equals("medium")) //medium
        		fSpeed = 10.6f;
        	else if(tPref.equals("slow")) //slow
        		fSpeed = 4.6f;
        	else if(tPref.equals("fast")) //fast
        		fSpeed = 16.1f;
        }
        
        /**
         * Unknown values leave mFreq unchanged; for example, "high frequency" gives 470 ms, which
         * is about two fruits a second.
         */
        private void ChangeFrequency(String tPref){
        	currFreq = tPref;
        	
        	if(tPref.equals("low frequency")) //low
        		mFreq = 1700;
        	else if(tPref.equals("medium frequency")) //medium
        		mFreq = 1050;
        	else if(tPref.equals("high frequency")) //high
        		mFreq = 470;
        }
        
        /**
         * The old bitmap is recycled before the new one is decoded, so it must not be drawn again;
         * unknown names fall back to bg1.
         */
        private void ChangeBackground(String tPref){
        	currImg = tPref;
        	backImg.recycle();
        	if(tPref.equals("canvas")){
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg1);
        	}
        		
        	else if(tPref.equals("flower shower"))
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg2);
        	else if(tPref.equals("distant focus"))
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg3);
        	else if(tPref.equals("prism"))
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg4);
        	else if(tPref.equals("night sky"))
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg5);
        	else if(tPref.equals("green leaf"))
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg6);
        	else if(tPref.equals("engulfing flame"))
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg7);
        	else if(tPref.equals("light wave"))
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg8);
        	else if(tPref.equals("purple flash"))
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg9);
        	else if(tPref.equals("haunting ripple"))
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg10);
        	else
        		backImg = BitmapFactory.decodeResource(mRes, R.drawable.bg1);
        }
        
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops the pending frame and stops following the settings, so nothing runs after
            // the engine is gone.
            mHandler.removeCallbacks(mDrawFruit);
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // mVisible controls rescheduling in drawFrame; becoming visible draws at once and
            // restarts the loop, and hiding removes any queued frame.
            mVisible = visible;
            if (visible) {
                drawFrame();
            } else {
                mHandler.removeCallbacks(mDrawFruit);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mCenterX = width/2.0f;
            mCenterY = height/2.0f;
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing mVisible as well stops a frame that is already running from posting another
            // one onto the destroyed surface.
            mVisible = false;
            mHandler.removeCallbacks(mDrawFruit);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {
            drawFrame();
        }

        /*
         * Draw one frame of the animation. This method gets called repeatedly
         * by posting a delayed Runnable. It draws the background and the
         * falling fruits, then advances their state.
         */
        void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            // The frame is copied into mRect on every frame, so the stretched background follows
            // size changes.
            Rect frame = holder.getSurfaceFrame();
            mRect.bottom = frame.bottom;
            mRect.top = frame.top;
            mRect.left = frame.left;
            mRect.right = frame.right;
            try {
                c = holder.lockCanvas();
                // lockCanvas can return null while the surface is not ready; nothing is then drawn
                // or advanced, but the next frame is still scheduled.
                if (c != null) {
                	// Drawing comes before Update, so each frame shows the positions from the
                	// previous update.
                	drawFruit(c);
                	Update(frame);
                	
                }
            } finally {
                if (c != null) holder.unlockCanvasAndPost(c);
            }

            // Reschedule the next redraw
            mHandler.removeCallbacks(mDrawFruit);
            tFTime = SystemClock.elapsedRealtime();
            // Spins until at least 50 ms have passed since the last frame was posted; with the 25
            // ms post delay, this places successive frames about 50 ms apart.
            while(tFTime-tSTime < 50){
            	tFTime = SystemClock.elapsedRealtime();
            }
            if (mVisible) {
                mHandler.postDelayed(mDrawFruit, 25);
                tSTime = SystemClock.elapsedRealtime();
            }
        }
        private void Update(Rect frame){
        	fruitTimeEnd = SystemClock.elapsedRealtime();
        	// Spawns at most one fruit per frame; for example, with mFreq at 1050 and frames about
        	// 50 ms apart, a fruit appears every 21 or 22 frames.
        	if((fruitTimeEnd-fruitTimeStart) > mFreq){
        		GetFruit(frame.width());
        		fruitTimeStart = SystemClock.elapsedRealtime();
        	}
        	 
        	// New fruits are advanced in the same pass, so their destination rect is set before
        	// they are first drawn.
        	Iterator<Fruit> fIt = fruitList.iterator();
        	while(fIt.hasNext()){
        		 Fruit f = fIt.next();
        		 f.Update(frame.width(), frame.height());
        	}
        }
        /**
         * num from 1 to 20 chooses one of 20 columns measured from the centre; with width 1080,
         * -540 + 54*num gives -486 to 540. dir is -1 or 1, because nextInt(2)-1 yields -1 or 0.
         */
        private void GetFruit(int width){
        	int num = rndNum.nextInt(20) + 1;
        	int dir = rndNum.nextInt(2)-1;
        	if(dir<0)
        		dir = -1;
        	else 
        		dir = 1;
        	int rt = rndNum.nextInt(20) + 1;
        	// rt from 1 to 20 maps to 1.4 to 9 degrees of spin per frame; for example, rt 10 gives
        	// (2 + 0.5) * 2 = 5.
        	float rot = (rt / 5.0f + 0.5f)*2;
        	
        	int fspdi = rndNum.nextInt(4);
        	// Adds -1.5, -0.5, 0.5 or 1.5 to the base speed; for example, "medium" (10.6) becomes
        	// 9.1 to 12.1 pixels per frame.
        	float fspdf = fspdi - 1.5f;
        	// nextInt(15) yields 0 to 14, one case per imgList entry; each kind passes its own
        	// scale.
        	switch (rndNum.nextInt(15)) { 
        		case 0:
        			fruitList.add(new Fruit(mRes, imgList[0], dir, rot, fSpeed+ fspdf, 0.66f, -width/2 + (width/20)*num));//apple
        			break;
        		case 1:
        			fruitList.add(new Fruit(mRes, imgList[1], dir, rot, fSpeed+ fspdf, 0.66f, -width/2 + (width/20)*num));//apricot
        			break;
	        	case 2:
	        		fruitList.add(new Fruit(mRes, imgList[2], dir, rot, fSpeed + fspdf, 0.86f, -width/2 + (width/20)*num));//banana
	        		break;
	        	case 3:
	        		fruitList.add(new Fruit(mRes, imgList[3], dir, rot, fSpeed + fspdf, 0.33f, -width/2 + (width/20)*num));//cherry
	        		break;
	        	case 4:
	        		fruitList.add(new Fruit(mRes, imgList[4], dir, rot, fSpeed + fspdf, 0.69f, -width/2 + (width/20)*num));//grape
	        		break;
	        	case 5:
	        		fruitList.add(new Fruit(mRes, imgList[5], dir, rot, fSpeed + fspdf, 0.66f, -width/2 + (width/20)*num));//kiwi
	        		break;
	        	case 6:
	        		fruitList.add(new Fruit(mRes, imgList[6], dir, rot, fSpeed + fspdf, 0.66f, -width/2 + (width/20)*num));//lemon
	        		break;
	        	case 7:
	        		fruitList.add(new Fruit(mRes, imgList[7], dir, rot, fSpeed + fspdf, 0.66f, -width/2 + (width/20)*num));//mango
	        		break;
	        	case 8:
	        		fruitList.add(new Fruit(mRes, imgList[8], dir, rot, fSpeed + fspdf, 0.66f, -width/2 + (width/20)*num));//orange
	        		break;
	        	case 9:
	        		fruitList.add(new Fruit(mRes, imgList[9], dir, rot, fSpeed + fspdf, 0.66f, -width/2 + (width/20)*num));//papaya
	        		break;
	        	case 10:
	        		fruitList.add(new Fruit(mRes, imgList[10], dir, rot, fSpeed + fspdf, 0.66f, -width/2 + (width/20)*num));//peach
	        		break;
	        	case 11:
	        		fruitList.add(new Fruit(mRes, imgList[11], dir, rot, fSpeed + fspdf, 0.66f, -width/2 + (width/20)*num));//pear
	        		break;
	        	case 12:
	        		fruitList.add(new Fruit(mRes, imgList[12], dir, rot, fSpeed + fspdf, 0.76f, -width/2 + (width/20)*num));//pineapple
	        		break;
	        	case 13:
	        		fruitList.add(new Fruit(mRes, imgList[13], dir, rot, fSpeed + fspdf, 0.26f, -width/2 + (width/20)*num));//strawberry
	        		break;
	        	case 14:
	        		fruitList.add(new Fruit(mRes, imgList[14], dir, rot, fSpeed + fspdf, 0.66f, -width/2 + (width/20)*num));//watermelon
	        		break;
	        	default:
	        		fruitList.add(new Fruit(mRes, imgList[0], dir, rot, fSpeed + fspdf, 0.66f, -width/2 + (width/20)*num));//apple
	        }
        	
        }
        /**
         * Each fruit's destination rect is centred on the surface. Translating by distY - mCenterY
         * - Iheight/2 therefore places its centre half its height above the top edge at distY 0.
         * Fruit kills it when the centre is the same distance below the bottom edge.
         */
        void drawFruit(Canvas c){
        	c.save();

        	
            // Draw the background.
            c.drawBitmap(backImg,  null, mRect, null);
        	
            Iterator<Fruit> fIt = fruitList.iterator();
        	while(fIt.hasNext()){
        		Fruit f = fIt.next();
        		// Removal goes through the iterator so that the list can shrink during the loop;
        		// fruits flagged in the previous Update are dropped here and never drawn again.
        		if(f.ismKill()){
        			fIt.remove();
        		}
        			
        		else{
        		// Per-fruit save and restore keep one fruit's translate, rotate and scale from
        		// carrying over to the next fruit.
        		c.save();
            	// Position object
        		c.translate(f.getDistX(), f.getDistY()-mCenterY-f.getIheight()/2.0f);
            	// Rotate object; a direction of -1 turns the angle the other way
        		c.rotate(f.getrDirection()*f.getrAngle(), mCenterX, mCenterY);
            	// Scale is applied last, so it acts on the bitmap first and shrinks it around the
            	// pivot before the rotation.
            	c.scale(f.getmScaleFactor(), f.getmScaleFactor(), mCenterX, mCenterY);
            	c.drawBitmap(f.getmImg(), null, f.getmDest(), null);
            	c.restore();
        		} 
        	}
            
            c.restore();
        }
    }
}
