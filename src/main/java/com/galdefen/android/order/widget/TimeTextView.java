/*
 * Counts down from a millisecond value, redrawing the text once a second through a main-thread
 * handler and hiding the view when the time runs out; setTimes starts or restarts the count.
 */
package com.galdefen.android.order.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeTextView extends TextView {
	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeTextView(Context context) {
		super(context);
	}

	long Time;
	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	private boolean run = true;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each tick shows the remaining time, takes off a second and queues the next tick. For
			// example, 2500 shows 00:00:02, then 00:00:01, then 00:00:00, and at -500 the view is
			// hidden.
			if (msg.what == 0 && run) {
				if (Time > 0) {
					String time = formatter.format(Time);
					setText("倒计时: " + time);
					Time -= 1000;
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					setVisibility(View.GONE);
				}
			}
		}
	};

	public void setTimes(long time) {
		// GMT makes the pattern read the count as a duration, so 3725000 shows 01:02:05.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		this.Time = time;
		if (time > 0) {
			// Cancels any pending tick, so a restart runs a single chain of ticks.
			handler.removeMessages(0);
			// An earlier countdown that ended has hidden the view.
			setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(0);
		} else {
			setVisibility(View.GONE);
		}
	}

	public void stop() {
		run = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the tick loop once the view leaves its window.
		handler.removeMessages(0);
	}
}
