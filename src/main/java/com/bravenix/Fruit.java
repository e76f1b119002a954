/*
 * Holds the state of one falling, spinning fruit: a bitmap, its spin angle and rate, horizontal
 * offset, distance fallen, speed and scale. The engine creates each fruit with random values,
 * calls Update once per frame to advance it and recompute its destination rect, and reads the
 * getters to draw it. The engine removes the fruit once the kill flag is set.
 */
package com.bravenix;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class Fruit {
    /**
     * Degrees, kept below 360 by Update; multiplied by rDirection (-1 or 1) when drawn.
     */
    private float rAngle;
    private float rDirection;
    private float mScaleFactor;
    private float mRotationRate;
    private float distX;
    private float distY;
    private float fSpeed;
    private boolean mKill;
    Bitmap mImg;
    Rect mDest;
    int Iwidth, Iheight;

	public float getrAngle() {
		return rAngle;
	}
	public void setrAngle(float rAngle) {
		this.rAngle = rAngle;
	}
	public float getrDirection() {
		return rDirection;
	}
	public void setrDirection(float rDirection) {
		this.rDirection = rDirection;
	}
	public float getmScaleFactor() {
		return mScaleFactor;
	}
	public void setmScaleFactor(float mScaleFactor) {
		this.mScaleFactor = mScaleFactor;
	}
	public float getmRotationRate() {
		return mRotationRate;
	}
	public void setmRotationRate(float mRotationRate) {
		this.mRotationRate = mRotationRate;
	}
	public float getDistY() {
		return distY;
	}
	public void setDistY(float distY) {
		this.distY = distY;
	}
	public float getfSpeed() {
		return fSpeed;
	}
	public void setfSpeed(float fSpeed) {
		this.fSpeed = fSpeed;
	}
	public Bitmap getmImg() {
		return mImg;
	}
	public void setmImg(Bitmap mImg) {
		this.mImg = mImg;
	}
	public Rect getmDest() {
		return mDest;
	}
	public void setmDest(Rect mDest) {
		this.mDest = mDest;
	}
	public int getIwidth() {
		return Iwidth;
	}
	public void setIwidth(int iwidth) {
		Iwidth = iwidth;
	}
	public int getIheight() {
		return Iheight;
	}
	public void setIheight(int iheight) {
		Iheight = iheight;
	}
	public boolean ismKill() {
		return mKill;
	}
	public void setmKill(boolean mKill) {
		this.mKill = mKill;
	}
	public float getDistX() {
		return distX;
	}
	public void setDistX(float distX) {
		this.distX = distX;
	}

    Fruit(Resources res, Bitmap fruit, float direction, float rotRate, float speed, float scale, float xdist){
        rAngle = 0;
        mDest = new Rect();
        distY = 0;
        distX = 0;
        mKill = false;
        fSpeed = 10f;
        rDirection = 1f; //-1 for left ; 1 for right;
        mScaleFactor = 0.42f;
        mRotationRate = 8.94f;
        
        rDirection = direction;
        mRotationRate = rotRate;
        fSpeed = speed;
        mScaleFactor = scale;
        distX = xdist;
        mImg = fruit;
        // The drawn size is two thirds of the bitmap; for example, 150x120 becomes 100x80. The
        // height also sets the kill distance.
        Iwidth = (int)(mImg.getWidth()/1.5f);
        Iheight = (int)(mImg.getHeight()/1.5f);
    }
    
    void Initialize(Resources res, String fName){
    }
    
    void Update(int fWidth, int fHeight){
    	// Centred on the frame; for example, a 1080x1920 frame and a 100x100 image give (490, 910,
    	// 590, 1010).
    	mDest.set((fWidth-Iwidth)/2, (fHeight-Iheight)/2, Iwidth + (fWidth-Iwidth)/2, Iheight + (fHeight-Iheight)/2);
    	rAngle += mRotationRate;
        // For example, 355 + 9 = 364 wraps to 4.
        rAngle = rAngle%360;
        distY += fSpeed;
        // Killed once it has fallen the image height plus the frame height, 2020 in that example;
        // the flag is never cleared.
        if(distY >= Iheight+fHeight)
        	mKill = true;
    }

}
