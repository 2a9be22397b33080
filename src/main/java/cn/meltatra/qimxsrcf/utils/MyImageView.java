/*
 * Keeps one transform matrix for the picture and applies it with setImageMatrix. The picture is
 * fitted each time the bitmap or either screen size is set, but only once all three are known.
 * Touch gestures then rebuild the matrix from a snapshot taken when the gesture starts, and
 * checkBounds corrects the result after each move. minScale, set by the fit, is also the lower
 * zoom limit.
 */
package cn.meltatra.qimxsrcf.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture fitted to the screen area given by setScreen_W/setScreen_H,
 * drags it with one finger and zooms it with two (from the fitted size up to 4 times that).
 */
public class MyImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MAX_SCALE = 4f;

	private int screen_W, screen_H;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist;
	/**
	 * Scale at which the whole picture fits; zoom stays between this and MAX_SCALE times it.
	 */
	private float minScale = 1f;

	public MyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity mActivity) {
		// The view keeps nothing of the activity.
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fitScreen();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fitScreen();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitScreen();
	}

	/**
	 * 图片按屏幕大小缩放并居中
	 */
	private void fitScreen() {
		Drawable d = getDrawable();
		if (d == null || screen_W <= 0 || screen_H <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio wins so both sides fit: a 540x1200 picture on 1080x1920 gives min(2,
		// 1.6) = 1.6, is scaled to 864x1920 and is shifted right by (1080 - 864) / 2 = 108.
		minScale = Math.min((float) screen_W / dw, (float) screen_H / dh);
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((screen_W - dw * minScale) / 2, (screen_H - dh * minScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Each move starts again from this snapshot plus the total finger offset, so rounding
			// does not build up across events.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 px are ignored, which keeps the later division by oldDist
			// away from tiny values.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float[] values = new float[9];
				savedMatrix.getValues(values);
				float scale = spacing(event) / oldDist;
				// Clamps the resulting absolute scale, then turns it back into a factor over the
				// snapshot: with minScale 1.6 and a snapshot at 6, a pinch of 1.2 would give 7.2
				// but is cut to 6.4, a factor of 6.4 / 6, about 1.07.
				float target = Math.max(minScale, Math.min(minScale * MAX_SCALE, values[Matrix.MSCALE_X] * scale));
				scale = target / values[Matrix.MSCALE_X];
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			checkBounds();
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	/**
	 * 小于屏幕的一边居中，大于屏幕的一边不留空白
	 */
	private void checkBounds() {
		// Falls back to the view's own size when no screen size was set.
		int w = screen_W > 0 ? screen_W : getWidth();
		int h = screen_H > 0 ? screen_H : getHeight();
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// A side no larger than the area is centred; a larger side is shifted so no gap shows at
		// either edge, e.g. left at 50 with width 2000 moves by -50.
		if (rect.width() <= w) {
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
