/*
 * Text field that draws a 2-pixel gray line along its bottom edge after the normal drawing, from x
 * 0 to width - 1 at y = height - 1. The paint is built once in the constructor and reused on every
 * draw.
 */
package com.valvolio.webdroid.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText{
	private Paint paint;
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.parseColor("#bebebe"));
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	    canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, paint);
	}
}
