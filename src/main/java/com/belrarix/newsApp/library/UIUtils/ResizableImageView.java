/*
 * Scales a bitmap to its parent's width, minus the news_detail_padding margin on each side, and
 * reports that size when measured. setImageBitmap picks the size at once from the parent's current
 * width. While no size is known, onMeasure calls calculateSize, which sizes the kept bitmap by
 * other rules and shows the resized copy.
 */
package com.belrarix.newsApp.library.UIUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.belrarix.newsApp.library.R;

public class ResizableImageView extends ImageView{

	/**
	 * Target size in pixels, set by setImageBitmap or calculateSize. -1 means no size yet, and a
	 * null bitmap resets both to -1.
	 */
	private int mWidth;
	private int mHeight;
	private Bitmap mBmp = null;
	
	public ResizableImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		mWidth = -1;
		mHeight = -1;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(mWidth > -1 && mHeight > -1){			
			setMeasuredDimension(mWidth, mHeight);
		}else{
			View parent = (View)getParent();
		
			if(parent != null){
				calculateSize();
			}
			
			// Until a size is known the view takes no space. calculateSize has already stored a
			// size when it could, for a later measure pass to report.
			setMeasuredDimension(0, 0);
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm != null){
			mBmp = bm;
			
			View parent = (View)getParent();
			
			int margin = getResources().getDimensionPixelSize(R.dimen.news_detail_padding);
			int parentWidth = parent.getWidth() - (margin * 2);
			
			int h = bm.getHeight();
			int w = bm.getWidth();
			
			// Example with parentWidth 1000: a 1200x600 bitmap is shrunk to 1000x500. A 400x300
			// bitmap is capped at 1.5 times its width, since 1000 > 600, giving 600x450.
			if(w > parentWidth){
				mWidth = parentWidth;
				mHeight = (mWidth * h) / w;
			}else{
				if(parentWidth > (w*1.5)){
					mWidth = (int)(w*1.5);
					mHeight = (mWidth *h)/w;
				}else{
					mWidth = parentWidth;
					mHeight = (mWidth *h)/w;
				}
			}
			
			if(mHeight > 0 && mWidth > 0){			
				super.setImageBitmap(getResizedBitmap(bm, mHeight, mWidth));
			}else{
				super.setImageBitmap(bm);	
			}
		}else{
			mWidth = -1;
			mHeight = -1;
			super.setImageBitmap(bm);
			
		}
	}
	
	private void calculateSize(){
		if(mBmp != null){
			View parent = (View)getParent();
			
			int margin = getResources().getDimensionPixelSize(R.dimen.news_detail_padding);
			int parentWidth = parent.getWidth() - (margin * 2);
			
			int h = mBmp.getHeight();
			int w = mBmp.getWidth();
			
			// Example with parentWidth 1000: a 1200x600 bitmap becomes 900x450, which is 90
			// percent of the parent. A 400x300 bitmap is stretched to the full width, 1000x750.
			if(w > parentWidth){
				if(w >= (int)(parentWidth * 0.9)){
					mWidth = (int)(parentWidth * 0.9); //Maximo 90%
					mHeight = (mWidth *h)/w;
				}else{
					mWidth = w;
					mHeight = h;				
				}
			}else{
				mWidth = parentWidth;
				mHeight = (int)(h * (double)parentWidth / w);
			}		
			
			if(mHeight > 0 && mWidth > 0){			
				mBmp = getResizedBitmap(mBmp, mHeight, mWidth);
				
				// The size is set: show the bitmap without setImageBitmap's own resizing.
				super.setImageBitmap(mBmp);
			}
			
		}else{
			mWidth = -1;
			mHeight = -1;
		}
		
	}
	
    /**
     * Height comes before width in the arguments. The scale runs through a matrix with filtering
     * turned off.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
    	int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
		                                   width, height, matrix, false);	
		return resizedBitmap;
    }

	
}
