package cn.meltatra.qimxsrcf.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes, for example when the soft keyboard resizes the
 * window (h &lt; oldh).
 */
public class MyRelativelView extends RelativeLayout {
	private mySizeChange change;

	public MyRelativelView(Context context) {
		super(context);
	}

	public MyRelativelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setChange(mySizeChange change) {
		this.change = change;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Setting a listener is optional. Without one, only the normal resize runs.
		if (change != null) {
			change.onChange(w, h, oldw, oldh);
		}
	}

	/**
	 * Gets the new and old size on every size change, including the first one, where oldw and oldh
	 * are 0.
	 */
	public interface mySizeChange {
		void onChange(int w, int h, int oldw, int oldh);
	}
}
