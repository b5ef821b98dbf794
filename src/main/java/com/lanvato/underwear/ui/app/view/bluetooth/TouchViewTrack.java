/*
 * Keeps the last few finger positions of a drag and strokes them as a smoothed, translucent white
 * trail. TouchView passes each event to touch(), which records points, or clears them on UP or
 * CANCEL. draw() is called from onDraw and paints only while the last event was a MOVE.
 */
package com.lanvato.underwear.ui.app.view.bluetooth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.lanvato.underwear.ui.app.utils.DeviceUtils;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现绘制触屏的轨迹的view
 */
public class TouchViewTrack {
	private final String TAG = TouchViewTrack.class.getSimpleName();
	private final Path path = new Path();
	/**
	 * touchMove drops the oldest point once there are more than five, so a drag holds at most six.
	 */
	private List<PointF> trackList = new ArrayList<PointF>();
	private float trackWidth = 60f;
	private int curAction;
	private int removeCount = 0;

	private static final int POINT_LIMIT = 5;

	public TouchViewTrack(Context context) {
		// The 60 default is passed once through DeviceUtils.torateX here.
		this.trackWidth = DeviceUtils.torateX(context, trackWidth);
	}

	public void draw(Canvas canvas, Paint paint) {
		if (curAction == MotionEvent.ACTION_MOVE && trackList.size() > 1) {
			float mPreviousX = trackList.get(0).x;
			float mPreviousY = trackList.get(0).y;

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.parseColor("#FFFFFF"));
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setAlpha(50);
			paint.setStrokeWidth(trackWidth);

			// Each point is the control of a curve between neighbouring midpoints. For points A, B
			// and C this gives A to mid(A,B) with control A, then mid(A,B) to mid(B,C) with
			// control B, then a straight line to C after the loop.
			for (int i = 0; i < trackList.size() - 1; i++) {
				final float previousX = mPreviousX;
				final float previousY = mPreviousY;

				final float x = trackList.get(i).x;
				final float y = trackList.get(i).y;

				mPreviousX = (trackList.get(i + 1).x + x) / 2;
				mPreviousY = (trackList.get(i + 1).y + y) / 2;
				
				path.moveTo(previousX, previousY);
				path.quadTo(x, y, mPreviousX, mPreviousY);
			}
			
			final float previousX = mPreviousX;
			final float previousY = mPreviousY;

			mPreviousX = trackList.get(trackList.size() - 1).x;
			mPreviousY = trackList.get(trackList.size() - 1).y;

			path.moveTo(previousX, previousY);
			path.lineTo(mPreviousX, mPreviousY);
			
			canvas.drawPath(path, paint);
			// Resetting the shared paint clears the stroke style and width before the buttons are
			// drawn in the next frame. Clearing the path field stops segments from piling up
			// across frames.
			paint.reset();
			path.reset();

			// removeCount runs 0, 1, 2 and then resets, so every third draw drops the oldest point
			// and the tail of the trail shrinks over repeated draws.
			if (removeCount++ > 1) {
				removeCount = 0;
				trackList.remove(0); // 删掉最前面的点
			}
			
		}
	}

	public void touch(MotionEvent event) {
		curAction = event.getAction();
		Logger.i(TAG, "TouchViewTrack:" + curAction);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;

		}
	}

	public void touchDown(MotionEvent event) {
		trackList.add(new PointF(event.getX(), event.getY()));
	}

	public void touchMove(MotionEvent event) {
		if (trackList.size() > POINT_LIMIT) {
			trackList.remove(0); // 删掉最前面的点
		}
		trackList.add(new PointF(event.getX(), event.getY()));
	}

	public void reset() {
		trackList.clear();
		path.reset();
	}
}
