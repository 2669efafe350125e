/*
 * Custom view that draws one drawable resource as a square bitmap; setImageResource must run
 * before the first draw, since onDraw draws the stored bitmap.
 */
package com.mellatro.encryptor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mellatro.encryptor.BaseActivity;

public class NoFileImageView extends View {
	private Bitmap bitmap;
	/**
	 * Side length, set once per instance; a getMinSize of 900 gives 300.
	 */
	private int bound = BaseActivity.DisplayManager.getMinSize() / 3;
	
	public NoFileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setImageResource(int resid) {
		bitmap = BitmapFactory.decodeResource(getResources(), resid);
		// Scaling to bound by bound makes the bitmap exactly fill the view measured below.
		bitmap = Bitmap.createScaledBitmap(bitmap, bound , bound, true);
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored.
		super.setMeasuredDimension(bound, bound);
	}
}
