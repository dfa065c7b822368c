/*
 * Compound view showing a text clipped to three lines, with a toggle that expands or collapses it.
 * setText records the text's width in pixels as a single line, and onMeasure compares it with
 * three times the available width to decide whether the toggle is shown. Tapping the toggle area
 * starts one of two actions. Expanding starts a thread that posts a message every 30 ms, raising
 * lineCount by one each time. Collapsing resets the view to three lines with an ellipsis. The
 * handler callback runs on the thread that created the view, applies each new count and clears
 * isPulling once the count passes the text's line count, which ends the thread.
 */
package com.sysavex.doctor.ui.discover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;

public class PullTextView extends LinearLayout implements View.OnClickListener{
	public static final int MAX_LINE = 3;
	private TextView text , tv_pull; 
	private int lineCount = MAX_LINE;
	private boolean isCompress = true;
	private Handler handler;
	private RelativeLayout ll_todetail;
	/**DIP CONVENTION*/
	private int margin_Left;
	
	private Drawable down ,up;
	
	public PullTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_pull_text_view, this, true);
		tv_pull = (TextView) view.findViewById(R.id.tv_to_detail);
		ll_todetail = (RelativeLayout)findViewById(R.id.ll_todetail);
		ll_todetail.setOnClickListener(this);
		text = (TextView) view.findViewById(R.id.text);
		handler = new Handler(new InnerHanderCallBack());
		margin_Left= (int) context.getResources().getDimension(R.dimen.margin_Left);
		down = context.getResources().getDrawable(R.drawable.ic_detail);
		up = context.getResources().getDrawable(R.drawable.ic_detail_up);
		down.setBounds(0,0,down.getMinimumWidth(), down.getMinimumHeight());
		up.setBounds(0,0,up.getMinimumWidth(), up.getMinimumHeight());

	}

	private int textWidth,mWidth ;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both side margins are subtracted from the width. A 1080 px spec with 30 px margins
		// leaves 1020 px, so the toggle shows only when the single-line width exceeds 3060 px.
		// This is an estimate that ignores how words wrap.
		mWidth = MeasureSpec.getSize(widthMeasureSpec)-margin_Left *2;
		LogUtils.debug("PullTextView", "textWidth"+textWidth+"mwith"+mWidth+"px"+UIUtils.dp2px(10.0F)+"MeasureSpec.getSize(widthMeasureSpec)"+MeasureSpec.getSize(widthMeasureSpec));
		if(textWidth <= mWidth * MAX_LINE){
			tv_pull.setVisibility(View.GONE);
		}else{
			tv_pull.setVisibility(View.VISIBLE);
		}
		// Visibility is set before super.onMeasure so that the children are measured with the
		// toggle already shown or gone.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		if (isCompress) {
			pullTextView();
		} else {
			compressTextView();
		}
	}

	public void setText(String str) {
		text.setText(str);
		// The string is measured as one unbroken line with the TextView's own paint, and onMeasure
		// uses this figure to estimate how many lines it wraps to.
		textWidth = (int) text.getPaint().measureText(str);
		LogUtils.debug(textWidth+"");
	}

	private boolean isPulling;

	private void pullTextView() {
		isCompress = false;
		isPulling = true;
		tv_pull.setText("收回");
		tv_pull.setCompoundDrawables(null, null, up, null);
		// Each expansion starts a new thread, which loops until isPulling turns false, either in
		// the handler or in compressTextView.
		new InnerThread().start();
	}

	private void compressTextView() {
		isCompress = true;
		// Clearing isPulling lets a running expansion thread exit after its current sleep.
		isPulling = false;
		lineCount = MAX_LINE;
		text.setMaxLines(lineCount);
		text.setEllipsize(TextUtils.TruncateAt.END);
		tv_pull.setCompoundDrawables(null, null, down, null);
		tv_pull.setText("详情");
	}

	// 逐行展开文本，直到全部显示
	private class InnerThread extends Thread {
		@Override
		public void run() {
			while (isPulling) {
				lineCount++;
				// The increment happens on the background thread, and the message carries no data.
				// The handler reads lineCount when it runs.
				Message.obtain(handler).sendToTarget();
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class InnerHanderCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			// Expansion ends when lineCount exceeds the line count the TextView reports. The first
			// tick, where lineCount is MAX_LINE + 1 = 4, is always applied and drops the ellipsis.
			if((lineCount>text.getLineCount())&&lineCount!=MAX_LINE+1){
				isPulling = false;
			}else {
				text.setMaxLines(lineCount);
				text.setEllipsize(null);
			}
			return true;
		}
	}

}
