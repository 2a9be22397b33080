/*
 * Starts a drag only on a down touch over a visible grabber inside a data row, and takes over the
 * touch from then on. While dragging, a bitmap snapshot of the row is drawn under the finger, the
 * row under the list's horizontal centre becomes the target, and the list scrolls near its edges.
 * On release the row is either removed, when the remove mode's distance or speed test passes, or
 * dropped on the target. mSrcPos holding INVALID_POSITION marks that no drag is running.
 */
package veldalor.f.cn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are dragged by their grabber view (attr grabber, default R.id.icon).
 * Dropping a row on another row calls DropListener.drop(from, to); with remove_mode fling, slide,
 * slideRight or slideLeft, throwing or sliding the dragged row sideways calls
 * RemoveListener.remove(which). Positions are adapter positions.
 */
public class DraggableListView extends ListView {
	// remove_mode 的取值, 与 attrs 中的 enum 一致
	private static final int NONE = -1;
	private static final int FLING = 0;
	private static final int SLIDE = 1;
	private static final int SLIDE_RIGHT = 2;
	/**
	 * These must match the remove_mode enum values in the attributes; any other value disables
	 * removal.
	 */
	private static final int SLIDE_LEFT = 3;

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private int grabberId;
	private int removeMode;
	/**
	 * 0 leaves the snapshot without a colour filter.
	 */
	private int dragndropBackground;

	private Bitmap mDragBitmap;
	private Paint mDragPaint = new Paint();
	/**
	 * INVALID_POSITION here means no drag runs; onTouchEvent and dispatchDraw check it first.
	 */
	private int mSrcPos = INVALID_POSITION;
	private int mDragPos = INVALID_POSITION;
	/**
	 * mDragPointOffset is the finger's distance from the row's top, so the snapshot keeps the same
	 * point under the finger.
	 */
	private int mDownX, mDragX, mDragY, mDragPointOffset;
	private VelocityTracker mVelocityTracker;

	public DraggableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView, defStyle, 0);
		grabberId = a.getResourceId(R.styleable.TouchListView_grabber, R.id.icon);
		removeMode = a.getInt(R.styleable.TouchListView_remove_mode, NONE);
		dragndropBackground = a.getColor(R.styleable.TouchListView_dragndrop_background, 0x00000000);
		a.recycle();
		// Alpha 200 of 255 draws the snapshot slightly see-through.
		mDragPaint.setAlpha(200);
		if (dragndropBackground != 0) {
			// DST_OVER paints the colour behind the row's own pixels, filling its transparent
			// parts.
			mDragPaint.setColorFilter(new PorterDuffColorFilter(dragndropBackground, PorterDuff.Mode.DST_OVER));
		}
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (mDropListener != null || mRemoveListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			// Headers and footers are never dragged.
			if (position != INVALID_POSITION && position >= getHeaderViewsCount()
					&& position < getCount() - getFooterViewsCount()) {
				// Child views are numbered from the first visible row, not from the start of the
				// adapter.
				View item = getChildAt(position - getFirstVisiblePosition());
				View grabber = item.findViewById(grabberId);
				if (grabber != null && grabber.getVisibility() == View.VISIBLE
						&& hit(item, grabber, x - item.getLeft(), y - item.getTop())) {
					startDrag(item, position, x, y);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** 触点 (x,y 相对于 item) 是否落在 grabber 上 */
	private boolean hit(View item, View grabber, int x, int y) {
		int left = 0, top = 0;
		// Sums offsets from the grabber up to the row, e.g. a grabber at left 10 inside a
		// container at left 20 gives 30; the grabber must sit inside the row.
		for (View v = grabber; v != item; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		return x >= left && x < left + grabber.getWidth() && y >= top && y < top + grabber.getHeight();
	}

	private void startDrag(View item, int position, int x, int y) {
		mSrcPos = mDragPos = position;
		mDownX = mDragX = x;
		mDragY = y;
		mDragPointOffset = y - item.getTop();
		// A row not yet laid out has no size and gets no snapshot; the drag still runs without
		// one.
		if (item.getWidth() > 0 && item.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
			item.draw(new Canvas(mDragBitmap));
		}
		mVelocityTracker = VelocityTracker.obtain();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSrcPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragX = (int) ev.getX();
			mDragY = (int) ev.getY();
			// Looks up the row at the list's horizontal centre, so a finger off to the side still
			// finds it; between rows the last target is kept.
			int position = pointToPosition(getWidth() / 2, mDragY);
			if (position != INVALID_POSITION) {
				mDragPos = position;
			}
			// 拖到上下边缘时滚动列表
			int edge = getHeight() / 6;
			// A list 1200 px high gives an edge of 200: each move inside the top or bottom 200 px
			// scrolls by 100 px.
			if (mDragY < edge) {
				smoothScrollBy(-edge / 2, 50);
			} else if (mDragY > getHeight() - edge) {
				smoothScrollBy(edge / 2, 50);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			mDragX = (int) ev.getX();
			mVelocityTracker.computeCurrentVelocity(1000);
			// Both positions lose the header count, and the target is clamped to the data rows.
			// With 1 header, 10 rows and 1 footer (count 12), a drop on the footer (11) becomes
			// min(11, 10) = 10, so to = 9.
			int from = mSrcPos - getHeaderViewsCount();
			int to = Math.max(getHeaderViewsCount(), Math.min(mDragPos, getCount() - getFooterViewsCount() - 1))
					- getHeaderViewsCount();
			// Drag state is cleared before the listeners run, so the redraw they cause shows no
			// snapshot.
			stopDrag();
			// A passing remove test wins over a drop; a drop onto the starting row calls nothing.
			if (mRemoveListener != null && isRemove(mVelocityTracker.getXVelocity())) {
				mRemoveListener.remove(from);
			} else if (mDropListener != null && from != to) {
				mDropListener.drop(from, to);
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			recycleTracker();
			break;
		}
		return true;
	}

	private boolean isRemove(float xVelocity) {
		int moved = mDragX - mDownX;
		int w = getWidth();
		switch (removeMode) {
		case FLING:
			// On a 1080 px list, fling needs more than 1000 px/s sideways and a shift over 270 px;
			// the slide modes need a shift over 540 px.
			return Math.abs(xVelocity) > 1000 && Math.abs(moved) > w / 4;
		case SLIDE:
			return Math.abs(moved) > w / 2;
		case SLIDE_RIGHT:
			return moved > w / 2;
		case SLIDE_LEFT:
			return -moved > w / 2;
		default:
			return false;
		}
	}

	private void stopDrag() {
		mSrcPos = INVALID_POSITION;
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	private void recycleTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** 被拖动的行画在手指处, 可删除模式下随手指横向移动 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mSrcPos != INVALID_POSITION && mDragBitmap != null) {
			// The snapshot follows the finger sideways only when a remove mode is set.
			int left = removeMode == NONE ? 0 : mDragX - mDownX;
			canvas.drawBitmap(mDragBitmap, left, mDragY - mDragPointOffset, mDragPaint);
		}
	}

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}
}
