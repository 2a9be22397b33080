/*
 * Moves the pull-down header through four states from touch movement, and the footer through three
 * states from taps and caller calls. onTouchEvent tracks a gesture that starts with the list at
 * its top, moves the header by changing its padding and picks the state. changeHeaderViewByState
 * alone changes the header state and its look. A footer tap is ignored while a refresh runs or
 * while a load is already showing.
 */
package cn.meltatra.qimxsrcf.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import veldalor.f.cn.R;

/**
 * A ListView with a pull-down header (layout head) and a "查看更多" footer (layout loadmore).
 * The pull-down header is the list's first header, added in the constructor, so a header the
 * caller adds later is at position 1 and the first data row at position 2.
 * Pulling the header down past its own height and releasing calls OnRefresh; tapping the footer
 * calls OnLoadMore. The caller ends them with onRefreshComplete() and onLoadMoreComplete(boolean).
 */
public class RefreshListView extends ListView {
	// 下拉头状态
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/**
	 * DONE means the header is hidden by negative top padding and no pull is in progress.
	 */
	private static final int DONE = 3;
	// 底部状态 (updateLoadMoreViewState)
	public static final int LOADMORE_LOADING = 2;
	public static final int LOADMORE_HIDE = 3;
	/**
	 * These values are what callers pass to updateLoadMoreViewState; any other value hides the
	 * footer.
	 */
	public static final int LOADMORE_IDLE = 4;
	// 手指移动距离与下拉头移动距离之比
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview, lastUpdatedTextView;
	private RotateAnimation animation, reverseAnimation;
	/**
	 * Measured height of the header; it is also the pull distance that arms a refresh.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True once a gesture began with the first row visible; only such gestures move the header.
	 */
	private boolean isRecored;
	private int startY;

	private View loadMoreView, loadingLayout;
	private TextView loadMoreTextView;
	private int loadMoreState = LOADMORE_HIDE;

	private IOnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = (LinearLayout) inflater.inflate(R.layout.head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with unspecified sizes gives the header height before any layout pass, which
		// the hiding padding needs.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Not selectable, so taps on the header give no item click.
		addHeaderView(headView, null, false);

		View footer = inflater.inflate(R.layout.loadmore, this, false);
		loadMoreView = footer.findViewById(R.id.load_more_view);
		loadMoreTextView = (TextView) footer.findViewById(R.id.load_more_tv);
		loadingLayout = footer.findViewById(R.id.loading_layout);
		loadMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		updateLoadMoreViewState(LOADMORE_HIDE);

		// The arrow turns half round when the pull passes the arming distance and turns back when
		// it falls below; fillAfter keeps it turned.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	public void setOnRefreshListener(IOnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, or while refreshing, every event goes straight to the list.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Recording can also begin mid-gesture, when the list scrolls to its top while the
				// finger moves.
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (isRecored) {
					// Finger movement is divided by RATIO: with a header 80 px high, moving 300 px
					// gives pull 100, padding 100 - 80 = 20 and RELEASE_TO_REFRESH.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						if (state == DONE) {
							// 列表自身的点击/长按不再处理这次手势
							MotionEvent cancel = MotionEvent.obtain(event);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(cancel);
							cancel.recycle();
						}
						// Keeps the header row at the top while it is being pulled.
						setSelection(0);
						headView.setPadding(0, pull - headContentHeight, 0, 0);
						changeHeaderViewByState(pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						return true;
					}
					// Pushing back up to or above the start hides the header again, so the release
					// then does nothing.
					if (state != DONE) {
						changeHeaderViewByState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecored = false;
				if (state == RELEASE_TO_REFRESH) {
					changeHeaderViewByState(REFRESHING);
					refreshListener.OnRefresh();
					// Release events that end a pull are consumed so the list does not treat them
					// as a tap or fling.
					return true;
				} else if (state == PULL_TO_REFRESH) {
					changeHeaderViewByState(DONE);
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState(int newState) {
		// The same state returns early, so repeated move events do not restart the arrow
		// animation.
		if (newState == state) {
			return;
		}
		int oldState = state;
		state = newState;
		switch (newState) {
		case RELEASE_TO_REFRESH:
			tipsTextview.setText("松开刷新");
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			tipsTextview.setText(R.string.pull_down_update);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// The arrow turns back only when coming from RELEASE_TO_REFRESH; from DONE it has not
			// been turned.
			if (oldState == RELEASE_TO_REFRESH) {
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			tipsTextview.setText("正在刷新...");
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			tipsTextview.setText(R.string.pull_down_update);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 刷新完成: hides the header and shows the time of this refresh.
	 */
	public void onRefreshComplete() {
		// The update time is stamped only when a refresh was really running; the call still hides
		// the header in any state.
		if (state == REFRESHING) {
			lastUpdatedTextView.setText(getContext().getString(R.string.last_update) + ":" + TimeUtil.StockTime());
		}
		changeHeaderViewByState(DONE);
	}

	/**
	 * 3 hides the footer, 4 shows the idle "查看更多" footer, 2 shows the loading footer.
	 */
	public void updateLoadMoreViewState(int loadState) {
		loadMoreState = loadState;
		switch (loadState) {
		case LOADMORE_LOADING:
			loadMoreView.setVisibility(View.VISIBLE);
			loadMoreTextView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			break;
		case LOADMORE_IDLE:
			loadMoreView.setVisibility(View.VISIBLE);
			loadMoreTextView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			break;
		default:
			loadMoreView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 加载更多完成: true hides the footer, false brings back the idle "查看更多" footer.
	 */
	public void onLoadMoreComplete(boolean hideFooter) {
		updateLoadMoreViewState(hideFooter ? LOADMORE_HIDE : LOADMORE_IDLE);
	}

	private void startLoadMore() {
		// Taps count only from the idle footer, so a second tap while loading starts no second
		// load.
		if (loadMoreListener != null && loadMoreState == LOADMORE_IDLE && state != REFRESHING) {
			updateLoadMoreViewState(LOADMORE_LOADING);
			loadMoreListener.OnLoadMore();
		}
	}

	public interface IOnRefreshListener {
		void OnRefresh();
	}

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}
}
