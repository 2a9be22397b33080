/*
 * Runs network and storage work in initThread, one new thread per call chosen by a state code, and
 * hands each result back as a Message to handler, which changes views on the main thread. Clicks,
 * swipes, the back key, pull-to-refresh and load-more end in initThread calls. typeId, modeId,
 * itemId and title remember the open article list so refresh and paging can repeat it, and
 * orderPages carries the paging token between pages. collectState tells whether the collection
 * page shows folders or articles, which changes item clicks and the back step.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.meltatra.qimxsrcf.adapter.CollectAdapter;
import cn.meltatra.qimxsrcf.adapter.HomePageAdapter;
import cn.meltatra.qimxsrcf.adapter.MyCollectAdapter;
import cn.meltatra.qimxsrcf.adapter.OrderAdapter;
import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.Collect;
import cn.meltatra.qimxsrcf.domain.Guide;
import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.utils.FileUtil;
import cn.meltatra.qimxsrcf.utils.JsonUtil;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;
import cn.meltatra.qimxsrcf.utils.RefreshListView;
import cn.meltatra.qimxsrcf.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页: 订阅列表(前三行为我的收藏、今日导读、全部订阅), 某一订阅的文章列表, 收藏夹与收藏文章, 今日导读.
 * ViewFlipper 子页: 0 订阅列表, 1 文章列表, 2 收藏, 3 导读.
 */
public class HomePageActivity extends Activity implements RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {
	private ImageView homepage_back;
	private TextView homepage_mark_refresh, homepage_mark_lixian, homepage_mark_read, homepage_mark_notice;
	private ProgressBar homepage_mark_top_progressBar, homepage_mark_read_progressBar;
	private ViewFlipper homepage_viewFlipper;
	private ListView homepage_second_Listview;// 订阅列表
	private RefreshListView homepage_third_Listview;// 文章列表
	private ListView homepage_fourth_Listview;// 收藏夹, 收藏文章
	private ViewPager viewPager;// 导读
	private TextView f_page_title, sec_page_title, th_page_title;
	private ImageView cursor;
	private List<View> pageViews;
	private WebView[] pageWebViews;
	private LinearLayout OrderHeadView, CollectHeadView, CollectItemHeadView;
	private TextView order_head_title, order_head_update, collect_head_rel_all, collect_head_rel_tv;
	private TextView collect_item_head_title, collect_item_head_updatetime;
	private HomePageAdapter homePageAdapter;
	private OrderAdapter orderAdapter;
	private List<Order> homeLists;// 订阅行, 不含前三行
	/**
	 * Written by the background thread; the no-update branch re-stamps the list last loaded here.
	 */
	private List<Order> order_list, phomeList;
	private List<Collect> collectLists;// 收藏夹, 0 为所有收藏
	private List<Collect> colLists;// 收藏文章
	private JSONArray collectData;// GetFavorites 的 data, 解析收藏文章用
	private SharedPreferences sp, timeSP;
	private FileUtil fileUtil;
	private ObjectMapper objectMapper;
	private BroadcastReceiver broadcastReceiver;
	private GestureDetector gestureDetector;
	/**
	 * Paging token from the last reply; when it is empty there is no next page, so load-more ends
	 * with code 11.
	 */
	private String orderPages = "";
	private String title = "";
	private int typeId, modeId, itemId;// 当前文章列表
	private int collectState = 0;// 0 收藏夹, 1 收藏文章
	/**
	 * Width of the guide cursor, one third of the screen.
	 */
	private int cursorWidth;
	/**
	 * Time of the last back press on the subscription page, used for the double-press exit.
	 */
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		sp = getSharedPreferences("UserData", Context.MODE_PRIVATE);
		timeSP = getSharedPreferences("timeStampData", Context.MODE_PRIVATE);
		fileUtil = new FileUtil(this);
		objectMapper = new ObjectMapper();
		// Starts empty so the article-list click handler has a list before the first reply
		// arrives.
		order_list = new ArrayList<Order>();
		initResource();
		initClickListener();
		initItemClick();
		initSwipe();
		// Loads the subscription list at start; initResource must run first because the handler
		// writes to the views it looks up.
		initThread(2, 0, 0, 0, 0);
		// mFId 1 opens an article list straight away with the type, mode, item and title from the
		// extras.
		if (getIntent().getIntExtra("mFId", 0) == 1) {
			initNotice(getIntent().getIntExtra("mTypeId", 0), getIntent().getIntExtra("mModeId", 0),
					getIntent().getIntExtra("mItemId", 0), getIntent().getStringExtra("mTitle"));
		}
		// 通知到达首页时 HomeActivity 发送的广播
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getIntExtra("mFId", 0) == 1) {
					initNotice(intent.getIntExtra("mTypeId", 0), intent.getIntExtra("mModeId", 0),
							intent.getIntExtra("mItemId", 0), intent.getStringExtra("mTitle"));
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("myhomepage");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 提醒设置完成后返回, 重新取订阅列表以显示新的提醒标记
		if (Cache.home_notice) {
			// Cleared before reloading so one return triggers only one reload.
			Cache.home_notice = false;
			initThread(2, 0, 0, 0, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	private void initResource() {
		homepage_back = (ImageView) findViewById(R.id.homepage_back);
		homepage_mark_refresh = (TextView) findViewById(R.id.homepage_mark_refresh);
		homepage_mark_top_progressBar = (ProgressBar) findViewById(R.id.homepage_mark_top_progressBar);
		homepage_mark_lixian = (TextView) findViewById(R.id.homepage_mark_lixian);
		homepage_mark_read = (TextView) findViewById(R.id.homepage_mark_read);
		homepage_mark_read_progressBar = (ProgressBar) findViewById(R.id.homepage_mark_read_progressBar);
		homepage_mark_notice = (TextView) findViewById(R.id.homepage_mark_notice);
		homepage_viewFlipper = (ViewFlipper) findViewById(R.id.homepage_viewFlipper);
		homepage_second_Listview = (ListView) findViewById(R.id.homepage_second_Listview);
		OrderHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_head, null);
		order_head_title = (TextView) OrderHeadView.findViewById(R.id.order_head_title);
		order_head_update = (TextView) OrderHeadView.findViewById(R.id.order_head_update);
		homepage_third_Listview = (RefreshListView) findViewById(R.id.homepage_third_Listview);
		// RefreshListView already added its pull header, so this head is at position 1 and data
		// rows start at 2.
		homepage_third_Listview.addHeaderView(OrderHeadView);
		CollectHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.collect_head, null);
		collect_head_rel_all = (TextView) CollectHeadView.findViewById(R.id.collect_head_rel_all);
		collect_head_rel_tv = (TextView) CollectHeadView.findViewById(R.id.collect_head_rel_tv);
		CollectItemHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.collect_item_head, null);
		collect_item_head_title = (TextView) CollectItemHeadView.findViewById(R.id.collect_item_head_title);
		collect_item_head_updatetime = (TextView) CollectItemHeadView.findViewById(R.id.collect_item_head_updatetime);
		homepage_fourth_Listview = (ListView) findViewById(R.id.homepage_fourth_Listview);
		f_page_title = (TextView) findViewById(R.id.f_page_title);
		sec_page_title = (TextView) findViewById(R.id.sec_page_title);
		th_page_title = (TextView) findViewById(R.id.th_page_title);
		cursor = (ImageView) findViewById(R.id.cursor);
		cursorWidth = getResources().getDisplayMetrics().widthPixels / 3;
		// Keeps the cursor's layout height and sets only its width.
		cursor.setLayoutParams(new LinearLayout.LayoutParams(cursorWidth, cursor.getLayoutParams().height));
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// 导读三页, 每页一个 WebView
		pageViews = new ArrayList<View>();
		pageViews.add(LayoutInflater.from(this).inflate(R.layout.first_page, null));
		pageViews.add(LayoutInflater.from(this).inflate(R.layout.second_page, null));
		pageViews.add(LayoutInflater.from(this).inflate(R.layout.third_page, null));
		pageWebViews = new WebView[] { (WebView) pageViews.get(0).findViewById(R.id.first_page_webview),
				(WebView) pageViews.get(1).findViewById(R.id.second_page_webview),
				(WebView) pageViews.get(2).findViewById(R.id.third_page_webview) };
		for (WebView webView : pageWebViews) {
			// A WebViewClient keeps links opening inside the page's WebView instead of handing
			// them to another app.
			webView.setWebViewClient(new WebViewClient());
		}
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				initPageTitle(position);
			}
		});
		// Highlights the first title and places the cursor before any page is shown.
		initPageTitle(0);
	}

	private void initClickListener() {
		homepage_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		homepage_mark_refresh.setOnClickListener(new RefreshClickListener());
		homepage_mark_lixian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomePageActivity.this, OfflineDownloadActivity.class));
			}
		});
		homepage_mark_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomePageActivity.this, HomeNoticeActivity.class));
			}
		});
		homepage_mark_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetUtil.isNetworkAvailable(HomePageActivity.this)) {
					// Code 14 only toasts; the button and progress bar stay as they are.
					handler.sendEmptyMessage(14);
				} else {
					homepage_mark_read.setVisibility(View.INVISIBLE);
					homepage_mark_read_progressBar.setVisibility(View.VISIBLE);
					// Hides the button behind a progress bar; handler code 8 swaps them back and
					// reloads the list.
					initThread(4, 0, 0, 0, 0);
				}
			}
		});
		View.OnClickListener pageClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == f_page_title) {
					viewPager.setCurrentItem(0);
				} else if (v == sec_page_title) {
					viewPager.setCurrentItem(1);
				} else {
					viewPager.setCurrentItem(2);
				}
			}
		};
		f_page_title.setOnClickListener(pageClick);
		sec_page_title.setOnClickListener(pageClick);
		th_page_title.setOnClickListener(pageClick);
	}

	private void initItemClick() {
		homepage_second_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no headers, so the click position indexes the adapter rows
				// directly; the first three rows are the synthetic ones.
				Order order = homePageAdapter.getList().get(position);
				if (order.getDeleteBtn() == 1) {
					// 显示删除标签的行, 点击只收起标签
					swipe(position, false);
				} else if (position == 0) {
					// Collection page; its folders arrive as handler code 5.
					showView(2);
					initThread(5, 0, 0, 0, 0);
				} else if (position == 1) {
					// Guide page; its pages arrive as handler code 7.
					showView(3);
					initThread(6, 0, 0, 0, 0);
				} else {
					// "全部订阅" 行的 typeId, modeId, itemId 为 0
					initNotice(order.getTypeId(), order.getModeId(), order.getItemId(), order.getItemName());
				}
			}
		});
		homepage_third_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the pull header and 1 the list head, so position 2 opens
				// order_list item 0.
				if (position > 1) {
					toDetail(order_list.get(position - 2).getModeId(), order_list.get(position - 2).getId());
				}
			}
		});
		homepage_fourth_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (collectState == 1) {
					// Position 0 is the folder head; article n sits at position n + 1.
					if (position > 0) {
						toDetail(colLists.get(position - 1).getModeId(), String.valueOf(colLists.get(position - 1).getId()));
					}
					return;
				}
				if (collectData == null) {
					// 离线时只有缓存的收藏夹, 没有收藏文章
					handler.sendEmptyMessage(14);
					return;
				}
				try {
					// 0 为所有收藏的头部; 收藏夹第 n 行是 data 的第 n-1 个
					if (position == 0) {
						colLists = JsonUtil.parseAllColData(collectData);
					} else {
						colLists = JsonUtil.parseColData(collectData, position - 1);
					}
				} catch (Exception e) {
					// A parse error leaves collectState and the page unchanged.
					e.printStackTrace();
					return;
				}
				// From here a click opens an article, and back returns to the folders.
				collectState = 1;
				// The folder title comes from collectLists at the click position; its entry 0 is
				// the all-collections entry, matching head position 0.
				collect_item_head_title.setText(collectLists.get(position).getFolderName());
				// The article head reuses the folders' update text.
				collect_item_head_updatetime.setText(collect_head_rel_tv.getText());
				showCollect(CollectItemHeadView, new CollectAdapter(HomePageActivity.this, colLists));
			}
		});
	}

	private void toDetail(int modeID, String id) {
		Intent intent = new Intent();
		intent.setClass(HomePageActivity.this, DetailActivity.class);
		intent.putExtra("modeId", modeID);
		intent.putExtra("ID", id);
		startActivity(intent);
	}

	/**
	 * 左滑订阅行显示删除标签, 右滑收起; 前三行不能删除
	 */
	private void initSwipe() {
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int position = homepage_second_Listview.pointToPosition((int) e1.getX(), (int) e1.getY());
				// Ignores flings before the list loads, on the three synthetic rows or off any row
				// (position -1), and flings that are more vertical than horizontal.
				if (homePageAdapter == null || position < 3 || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// A leftward fling shows the tag, and a rightward one hides it.
				swipe(position, e2.getX() < e1.getX());
				return true;
			}
		});
		homepage_second_Listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Unhandled touches return false, so the list still scrolls and gets item clicks.
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	private void swipe(int position, boolean show) {
		ArrayList<Order> list = homePageAdapter.getList();
		// Clears every row first, so at most one row shows the tag.
		for (Order order : list) {
			order.setDeleteBtn(0);
			order.setSwipeBtn(0);
			order.setAcount_read(0);
		}
		if (show) {
			list.get(position).setDeleteBtn(1);// 删除按钮显示
			list.get(position).setSwipeBtn(1);
			list.get(position).setAcount_read(1);// 未读数隐藏
		}
		homePageAdapter.SwipeList(list);
	}

	/**
	 * 打开某一订阅的文章列表
	 */
	private void initNotice(int typeID, int modeID, int itemID, String mTitle) {
		title = mTitle;
		typeId = typeID;
		modeId = modeID;
		itemId = itemID;
		showView(1);
		// The footer and list stay hidden until handler code 2 fills the list.
		homepage_third_Listview.updateLoadMoreViewState(RefreshListView.LOADMORE_HIDE);
		OrderHeadView.setVisibility(View.GONE);
		homepage_third_Listview.setVisibility(View.GONE);
		// timestampMode 0 sends an empty timestamp, asking for the full first page.
		initThread(0, itemID, modeID, typeID, 0);
	}

	/**
	 * 切换子页; 订阅列表显示离线、已读、提醒, 其它子页显示返回
	 */
	private void showView(int child) {
		homepage_viewFlipper.setDisplayedChild(child);
		int marks = child == 0 ? View.VISIBLE : View.INVISIBLE;
		homepage_back.setVisibility(child == 0 ? View.INVISIBLE : View.VISIBLE);
		homepage_mark_lixian.setVisibility(marks);
		homepage_mark_read.setVisibility(marks);
		homepage_mark_notice.setVisibility(marks);
		// Each page switch starts with the loading look; the handler's result branches swap the
		// refresh button back.
		homepage_mark_refresh.setVisibility(View.INVISIBLE);
		homepage_mark_top_progressBar.setVisibility(View.VISIBLE);
	}

	private void showCollect(View head, BaseAdapter adapter) {
		// Removes both possible heads first, so only the chosen head is shown.
		homepage_fourth_Listview.removeHeaderView(CollectHeadView);
		homepage_fourth_Listview.removeHeaderView(CollectItemHeadView);
		// On Android before 4.4 a header must be added before setAdapter, hence this order.
		homepage_fourth_Listview.addHeaderView(head);
		homepage_fourth_Listview.setAdapter(adapter);
	}

	private void initPageTitle(int position) {
		TextView[] titles = { f_page_title, sec_page_title, th_page_title };
		for (int i = 0; i < titles.length; i++) {
			titles[i].setTextColor(getResources().getColor(i == position ? R.color.blue : R.color.black));
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		// Moves the cursor under the chosen title: on a 1080 px screen cursorWidth is 360, so page
		// 2 gives a margin of 720.
		params.leftMargin = cursorWidth * position;
		cursor.setLayoutParams(params);
	}

	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same three prebuilt views are added and removed; pages are not rebuilt.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}
	}

	// 子页内返回上一层, 收藏文章回到收藏夹, 其它回到订阅列表
	private void goBack() {
		// Only the article view of the collection page steps back one level; the other pages
		// return to the subscription list.
		if (homepage_viewFlipper.getDisplayedChild() == 2 && collectState == 1) {
			collectState = 0;
			showCollect(CollectHeadView, new MyCollectAdapter(HomePageActivity.this, collectLists));
		} else {
			showView(0);
			// Reloads the subscription list on each return so the counts are current.
			initThread(2, 0, 0, 0, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (homepage_viewFlipper.getDisplayedChild() == 0) {
				// Two presses within 1500 ms exit: a press 1 s after the toast exits, while one
				// after 2 s shows the toast again.
				if ((System.currentTimeMillis() - exitTime) > 1500) {
					Toast.makeText(HomePageActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					// finish followed by System.exit ends the whole process, not just this screen.
					System.exit(0);
				}
			} else {
				goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 顶部刷新按钮: 重新取当前子页的数据
	 */
	class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			homepage_mark_refresh.setVisibility(View.INVISIBLE);
			homepage_mark_top_progressBar.setVisibility(View.VISIBLE);
			switch (homepage_viewFlipper.getDisplayedChild()) {
			case 0:
				initThread(2, 0, 0, 0, 0);
				break;
			case 1:
				// Repeats the open article list with the remembered values; initNotice shows the
				// loading look itself.
				initNotice(typeId, modeId, itemId, title);
				break;
			case 2:
				// Back to the folder view; code 5 also sets this.
				collectState = 0;
				initThread(5, 0, 0, 0, 0);
				break;
			case 3:
				initThread(6, 0, 0, 0, 0);
				break;
			}
		}
	}

	@Override
	public void OnRefresh() {
		// The task's background step only checks the network and starts initThread's own thread;
		// results come back through handler.
		new RefreshDataAsynTask().execute();
	}

	@Override
	public void OnLoadMore() {
		new LoadMoreDataAsynTask().execute();
	}

	// 下拉刷新
	class RefreshDataAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (!NetUtil.isNetworkAvailable(HomePageActivity.this)) {
				// Code 15 also closes the pull header, which would otherwise stay in its
				// refreshing state.
				handler.sendEmptyMessage(15);
			} else {
				// timestampMode 1 sends the stored timestamp, letting the server answer success
				// 100 when nothing has changed.
				initThread(0, itemId, modeId, typeId, 1);
			}
			return null;
		}
	}

	// 加载更多
	class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (!NetUtil.isNetworkAvailable(HomePageActivity.this)) {
				// Offline load-more reuses code 11, so it shows the same all-loaded toast and
				// resets the footer.
				handler.sendEmptyMessage(11);
			} else {
				initThread(1, itemId, modeId, typeId, 1);
			}
			return null;
		}
	}

	/**
	 * state 0 文章列表第一页(先显示缓存 HomePage_t_m_i), 1 文章列表下一页, 2 订阅列表, 3 取消订阅/关注/板块,
	 * 4 全部标为已读, 5 收藏, 6 导读. "全部订阅"(typeID 0) 的文章列表取自 AllInfoList.aspx.
	 */
	private void initThread(final int state, final int itemID, final int modeID, final int typeID, final int timestampMode) {
		new Thread() {
			public void run() {
				super.run();
				// Cache paths are kept per nickname.
				String userPath = "/sdcard/SRC_FP/" + sp.getString("nickName", "");
				// typeID 0 is the all-subscriptions row, which is served by its own page.
				String infoUrl = Cache.mainPath + (typeID == 0 ? "Mobil/AllInfoList.aspx" : "Mobil/InfoList.aspx");
				Map<String, String> params = new HashMap<String, String>();
				// Each request carries the stored session id; an empty one is sent if none is
				// stored.
				params.put("sessionid", sp.getString("sessionid", ""));
				switch (state) {
				case 0: {
					// The cache name comes from the three ids: type 2, mode 3, item 45 gives
					// HomePage_2_3_45.json.
					String cacheFile = userPath + "/Center/Order/HomePage_" + typeID + "_" + modeID + "_" + itemID + ".json";
					if (FileUtil.SdCard()) {
						if (FileUtil.fileIsExists(cacheFile)) {
							try {
								phomeList = JsonUtil.parseOrdersData2(new JSONArray(FileUtil.ReadFile(cacheFile)));
								// The cached list is shown at once through code 2; a later network
								// reply goes through code 2 again and replaces it.
								Message msg = handler.obtainMessage(2);
								msg.obj = phomeList;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// Without a card, code 13 toasts and the network fetch still runs.
						handler.sendEmptyMessage(13);
					}
					if (!NetUtil.isNetworkAvailable(HomePageActivity.this)) {
						// Offline, only the cached list is shown, if there is one.
						handler.sendEmptyMessage(14);
						break;
					}
					params.put("pageargs", "");
					params.put("typeid", typeID + "");
					params.put("modeid", modeID + "");
					params.put("itemid", itemID + "");
					params.put("timestamp", timestampMode == 0 ? "" : timeSP.getString("timeStamp", ""));
					try {
						byte[] data = NetService.sendPostRequest(infoUrl, params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						// success 0 and 2 carry a reason, 1 carries data, and 100 means nothing
						// changed since the timestamp.
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							if (jsonObject.has("pageargs")) {
								// Stored for the next load-more; a reply without it keeps the
								// previous token.
								orderPages = jsonObject.getString("pageargs");
							}
							if (jsonObject.has("timestamp")) {
								// Saves the server's timestamp for the next pull-to-refresh.
								SharedPreferences.Editor timeEdit = timeSP.edit();
								timeEdit.putString("timeStamp", jsonObject.getString("timestamp"));
								timeEdit.commit();
							}
							phomeList = JsonUtil.parseOrdersData(jsonObject.getJSONArray("data"));
							// Writes the fresh list as the cache for this type, mode and item.
							FileUtil.CreatJsonFile("HomePage_" + typeID + "_" + modeID + "_" + itemID, objectMapper.writeValueAsString(phomeList));
							Message msg = handler.obtainMessage(2);
							msg.obj = phomeList;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 100) {
							// 没有更新: 缓存的时间改为现在
							for (int i = 0; i < phomeList.size(); i++) {
								phomeList.get(i).setDate(TimeUtil.StockTime());
							}
							FileUtil.CreatJsonFile("HomePage_" + typeID + "_" + modeID + "_" + itemID, objectMapper.writeValueAsString(phomeList));
							handler.sendEmptyMessage(12);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				case 1:
					// Unlike the first page, no timestamp is sent.
					params.put("pageargs", orderPages);
					params.put("typeid", typeID + "");
					params.put("modeid", modeID + "");
					params.put("itemid", itemID + "");
					try {
						// 没有下一页时不再请求
						if (orderPages.length() > 0) {
							byte[] data = NetService.sendPostRequest(infoUrl, params, "utf-8");
							JSONObject jsonObject = new JSONObject(new String(data));
							if (jsonObject.getInt("success") == 0) {
								Message msg = handler.obtainMessage(0);
								msg.obj = new String(data);
								handler.sendMessage(msg);
							} else if (jsonObject.getInt("success") == 1) {
								// A reply without pageargs empties the token, so the next
								// load-more stops at code 11.
								orderPages = jsonObject.has("pageargs") ? jsonObject.getString("pageargs") : "";
								Message msg = handler.obtainMessage(3);
								msg.obj = JsonUtil.parseOrdersData(jsonObject.getJSONArray("data"));
								handler.sendMessage(msg);
							} else if (jsonObject.getInt("success") == 2) {
								Message msg = handler.obtainMessage(1);
								msg.obj = new String(data);
								handler.sendMessage(msg);
							}
						} else {
							handler.sendEmptyMessage(11);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// 离线时显示离线下载用的订阅列表 Cache/OfflineList.json
					if (!NetUtil.isNetworkAvailable(HomePageActivity.this)) {
						// The offline list comes from the file that offline download uses.
						String offlineFile = userPath + "/Cache/OfflineList.json";
						if (!FileUtil.SdCard()) {
							handler.sendEmptyMessage(13);
						} else if (FileUtil.fileIsExists(offlineFile)) {
							try {
								Message msg = handler.obtainMessage(4);
								msg.obj = JsonUtil.parseOrderData2(FileUtil.ReadFile(offlineFile));
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Code 14 follows even when the cached list was shown, so the user still
						// learns there is no network.
						handler.sendEmptyMessage(14);
						break;
					}
					try {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/GetHomePage.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							List<Order> list = JsonUtil.parseOrderData(new String(data));
							// Saves the list for offline use; the three synthetic rows are added
							// later, in the handler.
							FileUtil.CreatJsonFile3(objectMapper.writeValueAsString(list), 1);
							Message msg = handler.obtainMessage(4);
							msg.obj = list;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:
					// The caller removed the row from homeLists before starting this thread.
					params.put("itemid", itemID + "");
					params.put("typeid", typeID + "");
					try {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/CancelOrder.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						// On success, homeLists, already without the cancelled row, is written
						// back as the offline list.
						if (jsonObject.getInt("success") == 1) {
							// 离线下载的订阅列表也去掉这一行
							FileUtil.CreatJsonFile3(objectMapper.writeValueAsString(homeLists), 1);
						} else {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4:
					try {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/MarkRead.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						// Code 8 restores the mark-read button and reloads the list.
						if (jsonObject.getInt("success") == 1) {
							handler.sendEmptyMessage(8);
						} else {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5: {
					String collectFile = userPath + "/Center/Order/Collect.json";
					if (!NetUtil.isNetworkAvailable(HomePageActivity.this)) {
						// Cleared so folder clicks toast instead of parsing old articles.
						collectData = null;
						try {
							if (FileUtil.fileIsExists(collectFile)) {
								Message msg = handler.obtainMessage(5);
								msg.obj = JsonUtil.parseCollectData2(new JSONArray(FileUtil.ReadFile(collectFile)));
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(14);
						break;
					}
					try {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/GetFavorites.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						if (jsonObject.getInt("success") == 1) {
							// Kept for parsing a folder's articles when it is clicked.
							collectData = jsonObject.getJSONArray("data");
							List<Collect> list = JsonUtil.parseCollectData(collectData);
							// Saved as the offline copy that is read when there is no network.
							FileUtil.CreatJsonFile("Collect", objectMapper.writeValueAsString(list));
							Message msg = handler.obtainMessage(5);
							msg.obj = list;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				case 6:
					// The guide has no cache, so offline it only toasts.
					if (!NetUtil.isNetworkAvailable(HomePageActivity.this)) {
						handler.sendEmptyMessage(14);
						break;
					}
					try {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/GetGuide.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						if (jsonObject.getInt("success") == 1) {
							Message msg = handler.obtainMessage(7);
							msg.obj = JsonUtil.parseGuideData(jsonObject.getJSONArray("data"));
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}.start();
	}

	/**
	 * Builds one synthetic row from a string resource and an unread count, dated now.
	 */
	private Order headOrder(int name, int noReadNum) {
		Order order = new Order();
		order.setItemName(getString(name));
		order.setNoReadNum(noReadNum + "");
		order.setDate(TimeUtil.StockTime());
		return order;
	}

	/**
	 * 0 和 1 打印服务器的 reason, 2 显示文章列表, 3 追加一页, 4 显示订阅列表, 5 显示收藏夹, 7 显示导读, 8 已全部标为已读,
	 * 11 没有更多, 12 无更新, 13 存储卡不可用, 14 无网络, 15 无网络时结束下拉刷新; 46 和 47 来自 HomePageAdapter 的删除标签.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
			case 1:
				homepage_mark_top_progressBar.setVisibility(View.INVISIBLE);
				homepage_mark_refresh.setVisibility(View.VISIBLE);
				try {
					// Failure replies only print the server's reason; the screen just leaves the
					// loading look.
					System.out.println(new JSONObject((String) msg.obj).getString("reason"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				homepage_mark_top_progressBar.setVisibility(View.INVISIBLE);
				homepage_mark_refresh.setVisibility(View.VISIBLE);
				// Replaces the list that the article click handler reads.
				order_list = (List<Order>) msg.obj;
				order_head_title.setText(title);
				if (order_list.size() > 0) {
					// A date that is too short or that DateCompare cannot handle leaves the
					// previous update text.
					try {
						String dateCompares = TimeUtil.DateCompare(order_list.get(0).getDate(), TimeUtil.StockTime());
						order_head_update.setText("上次更新:" + dateCompares + " " + order_list.get(0).getDate().substring(12, 17));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					order_head_update.setText("上次更新:");
				}
				orderAdapter = new OrderAdapter(HomePageActivity.this, order_list);
				homepage_third_Listview.setVisibility(View.VISIBLE);
				OrderHeadView.setVisibility(View.VISIBLE);
				homepage_third_Listview.setAdapter(orderAdapter);
				// The footer is reset to idle on each new first page, whether cached or fresh.
				homepage_third_Listview.updateLoadMoreViewState(RefreshListView.LOADMORE_IDLE);
				// Ends any pull refresh; the update time is stamped only if one was running.
				homepage_third_Listview.onRefreshComplete();
				// Listeners are attached only after a list exists, so pull and load-more do
				// nothing before then.
				homepage_third_Listview.setOnRefreshListener(HomePageActivity.this);
				homepage_third_Listview.setOnLoadMoreListener(HomePageActivity.this);
				break;
			case 3:
				orderAdapter.refreshData((List<Order>) msg.obj);
				// Back to idle so the next page can be requested.
				homepage_third_Listview.onLoadMoreComplete(false);
				break;
			case 4: {
				homepage_mark_top_progressBar.setVisibility(View.INVISIBLE);
				homepage_mark_refresh.setVisibility(View.VISIBLE);
				// A copy, so removing a cancelled row later does not change the list passed in.
				homeLists = new ArrayList<Order>((List<Order>) msg.obj);
				// 前三行: 我的收藏, 今日导读, 全部订阅(未读数为各订阅之和)
				int all = 0;
				for (Order order : homeLists) {
					// Unread counts are strings: 3, 0 and 5 give 8 on the all-subscriptions row.
					all += Integer.parseInt(order.getNoReadNum());
				}
				ArrayList<Order> rows = new ArrayList<Order>();
				rows.add(headOrder(R.string.mycollect, 0));
				rows.add(headOrder(R.string.today_guideread, 0));
				rows.add(headOrder(R.string.allreaditem, all));
				rows.addAll(homeLists);
				// The handler is passed so the adapter's delete tag can post codes 46 and 47 here.
				homePageAdapter = new HomePageAdapter(HomePageActivity.this, rows, handler);
				homepage_second_Listview.setAdapter(homePageAdapter);
				// 隐藏首页标签上的新消息标记
				sendBroadcast(new Intent("0"));
			}
				break;
			case 5: {
				homepage_mark_top_progressBar.setVisibility(View.INVISIBLE);
				homepage_mark_refresh.setVisibility(View.VISIBLE);
				collectLists = (List<Collect>) msg.obj;
				collectState = 0;
				// Entry 0 is all collections; its count and date fill the head.
				collect_head_rel_all.setText(collectLists.get(0).getNoReadCount() + "");
				try {
					String str = TimeUtil.DateCompare(collectLists.get(0).getDate(), TimeUtil.StockTime());
					collect_head_rel_tv.setText("上次更新" + " " + str + " " + collectLists.get(0).getDate().substring(12, 17));
				} catch (Exception e) {
					e.printStackTrace();
				}
				showCollect(CollectHeadView, new MyCollectAdapter(HomePageActivity.this, collectLists));
			}
				break;
			case 7: {
				homepage_mark_top_progressBar.setVisibility(View.INVISIBLE);
				homepage_mark_refresh.setVisibility(View.VISIBLE);
				List<Guide> guides = (List<Guide>) msg.obj;
				TextView[] titles = { f_page_title, sec_page_title, th_page_title };
				// At most three pages are filled; with fewer guides, the remaining pages keep
				// their old title and content.
				for (int i = 0; i < guides.size() && i < pageWebViews.length; i++) {
					titles[i].setText(guides.get(i).getTitle());
					pageWebViews[i].loadUrl(guides.get(i).getLink());
				}
			}
				break;
			case 8:
				homepage_mark_read_progressBar.setVisibility(View.GONE);
				homepage_mark_read.setVisibility(View.VISIBLE);
				initThread(2, 0, 0, 0, 0);
				break;
			case 11:
				// The footer returns to idle, so a later tap asks again.
				homepage_third_Listview.onLoadMoreComplete(false);
				Toast.makeText(HomePageActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				homepage_mark_top_progressBar.setVisibility(View.INVISIBLE);
				homepage_mark_refresh.setVisibility(View.VISIBLE);
				homepage_third_Listview.onRefreshComplete();
				Toast.makeText(HomePageActivity.this, "无更新的数据", Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(HomePageActivity.this, "请检查您的存储卡是否安装正确", Toast.LENGTH_SHORT).show();
				break;
			case 15:
				homepage_third_Listview.onRefreshComplete();
				// 接着同 14
			case 14:
				homepage_mark_top_progressBar.setVisibility(View.INVISIBLE);
				homepage_mark_refresh.setVisibility(View.VISIBLE);
				// 接着同 47
			case 47:
				Toast.makeText(HomePageActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
				break;
			case 46: {
				// obj 为 "\"名称\"订阅已取消-itemId", 名称里可能有 "-", 所以按最后一个 "-" 拆
				String str = (String) msg.obj;
				// For "A-B"订阅已取消-42 the id is 42, and the toast shows "A-B"订阅已取消.
				int itemID = Integer.parseInt(str.substring(str.lastIndexOf("-") + 1));
				Toast.makeText(HomePageActivity.this, str.substring(0, str.lastIndexOf("-")), Toast.LENGTH_SHORT).show();
				for (int i = 0; i < homeLists.size(); i++) {
					// The row is removed before state 3 starts, so that thread writes the list
					// without it; only the first match is removed.
					if (homeLists.get(i).getItemId() == itemID) {
						Log.i("YUNCUNCHU", "cancel " + itemID);
						initThread(3, itemID, 0, homeLists.remove(i).getTypeId(), 0);
						break;
					}
				}
			}
				break;
			}
		}
	};
}
