/*
 * Custom view that draws a short vertical bar followed by one line of text. The constructor reads
 * the text, colours and size from the LabelItem attributes and prepares a paint for the bar and
 * one for the text. onMeasure derives the bar's position from the measured height, and onDraw
 * paints the bar and then the text from those cached coordinates, so they change only when the
 * view is measured again.
 */
package com.sysavex.doctor.ui.discover;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sysavex.doctor.R;

/**
 * 一个左边带竖线的文本:常用于详情展示布局
 * 
 * 
 */
public class LabelView extends View {
	//竖线距离左边的距离
	public static final int LINE_MARGIN_LEFT = 40;

	// 左边的竖线左边
	private int lineLeft;
	// 竖线的上边线坐标
	private int lineTop;
	// 竖线的下边坐标
	private int lineBottom;
	
	//文本的横坐标距离：在竖线横坐标基础上移动
	public static final int TEXT_MARGIN_LINE = 20;
	
	// 控件高度
	private int mHeight;
	
	

	private int mWidth;

	//文本内容
	private String text;

	//文本颜色
	private int textColor;
	
	//文本大小
	private float textSize;

	//竖线颜色
	private int lineColor;

	//竖线画笔
	private Paint linePaint;

	//文本画笔
	private Paint textPaint;

	
	
	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		//拿到配置的属性：0 文本, 1 竖线颜色, 2 文本大小, 3 文本颜色
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.LabelItem);
		text = typedArray.getString(0);
		textColor = typedArray.getColor(3, Color.BLACK);
		// When the attribute is absent the size falls back to 50, and getDimension returns pixels.
		textSize = typedArray.getDimension(2, 50);
		lineColor = typedArray.getColor(1, Color.BLUE);

		
		//初始化线环境
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(lineColor);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		//线宽固定值
		linePaint.setStrokeWidth(6);

	
		//初始化文本环境
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The bar spans the middle third of the height. Division happens before multiplying, so a
		// height of 100 gives lineTop 33 and lineBottom 33 * 2 = 66, and a height of 90 gives 30
		// to 60.
		lineTop = mHeight  /3;
		lineBottom = mHeight / 3 * 2;
		lineLeft = LINE_MARGIN_LEFT;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The text baseline sits on lineBottom, so the glyphs rest level with the bar's lower end.
		// They start TEXT_MARGIN_LINE pixels to the right of the bar, which is x = 40 + 20 = 60.
		super.onDraw(canvas);
		//画线
		canvas.drawLine(lineLeft, lineTop, lineLeft, lineBottom, linePaint);
		//画字
		canvas.drawText(text, lineLeft + TEXT_MARGIN_LINE, lineBottom, textPaint);
	}


}
