/*
 * Shows market data on one screen whose ViewFlipper switches between a block's stock list (child
 * 0), one stock's info list (child 1) and a block's info list (child 2). initThread runs each
 * request on a new worker Thread, chosen by a state code: 0 stock list, 1 first page of a stock's
 * info, 2 more of it, 4 mode menu, 5 first page of block info, 6 more of it. Each request ends by
 * posting a Message, and the Handler turns its what-code into UI changes on the main thread.
 * Shared flags such as showingBlockInfo, singleStockSource, awaitingNetwork and the page cursors
 * decide what pull-to-refresh, load-more and the back key reissue. Info pages are written as JSON
 * cache files and read back first when offline or while a reply is pending, and a Timer started in
 * onStart re-requests the current block every 20 seconds.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.meltatra.qimxsrcf.adapter.SingleStockInfoAdapter;
import cn.meltatra.qimxsrcf.adapter.StockAdapter;
import cn.meltatra.qimxsrcf.adapter.StockInfoAdapter;
import cn.meltatra.qimxsrcf.adapter.StockMenuPopAdapter;
import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.domain.Stock;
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
import java.util.Timer;
import java.util.TimerTask;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         股票行情列表
 */
public class StockActivity extends Activity implements RefreshListView.IOnRefreshListener, RefreshListView.IOnLoadMoreListener {
	/**
	 * Set to the current time by handler cases 2 and 14.
	 */
	private TextView stock_update_time;// 自选股票最近更新时间
	/**
	 * Child 0 holds the block stock list, child 1 the single-stock list (stock_second_Listview,
	 * filled by case 6), child 2 the block info list (stock_third_Listview, filled by case 5);
	 * child 3 is reached only from back handling when checksinglestock is true.
	 */
	private ViewFlipper stock_viewFlipper;
	private ListView stock_frist_Listview;// 第一个listview
	/**
	 * Has single_StockinfoHeadView added as a header in onCreate; its click handler treats
	 * positions 0 and 1 as non-data rows.
	 */
	private RefreshListView stock_second_Listview;// 第二个listview
	/**
	 * Has StockinfoHeadView added as a header; data rows start at position 2, as in the second
	 * list.
	 */
	private RefreshListView stock_third_Listview;// 第三个listview
	private ListView stockMenuListView;// 股票交易模式菜单

	private PopupWindow stockMenuPopupWindow;
	private View stockMenuView;

	/**
	 * Replaced by case 2 on each full load and by case 13 after each poll; row taps and refresh
	 * index into it by pos.
	 */
	private List<Stock> stock_list;// 最初自选股票数据集合
	/**
	 * Holds the latest poll result; after case 13 it is the same list object as stock_list.
	 */
	private List<Stock> refresh_stock_list;// 自选股票最终更新数据集合
	/**
	 * Entries of the mode popup menu, replaced by handler case 4.
	 */
	private List<Stock> stockModeLists;
	/**
	 * Last block info page from a state 5 success reply; a later success-100 reply restamps and
	 * re-caches it.
	 */
	private List<Order> stockinfosList;// 交易模式数据
	/**
	 * Last single-stock page from a state 1 success reply, reused the same way on success 100.
	 */
	private List<Order> singleStockInfos;// 某一自选股票查看详情更新时新增的数据
	/**
	 * Rows behind stock_third_Listview; click position p maps to index p - 2.
	 */
	private List<Order> stockinfo_list;// 数据集合
	/**
	 * Rows behind stock_second_Listview; click position p maps to index p - 2.
	 */
	private List<Order> singleStockList;// 某一自选股票数据集合
	private TextView stock_check_text;
	private Button stock_news;// 资讯按钮
	private ImageView stock_back;// 资讯中股票行情返回按钮
	private Button stock_setting;// 设置按钮
	private ImageView stock_search;// 查找按钮
	private View stock_check_layout; // 点击切换交易模式
	private ImageView stock_mark_notice;
	private RefreshDataAsynTask mRefreshAsynTask;
	private LoadMoreDataAsynTask loadMoreDataAsynTask;
	private StockAdapter stockAdapter;
	private StockInfoAdapter stockInfoAdapter;
	private SingleStockInfoAdapter single_stockInfoAdapter;// 单个自选股票数据Adapter
	private ProgressBar stock_mark_top_progressBar; // 显示进度
	private ImageView stock_refresh;// 更新按钮
	private View stock_srel;
	private View stock_threl;
	private LinearLayout StockinfoHeadView;
	private LinearLayout single_StockinfoHeadView;
	private View stock_top_guide;// 最上面一层导航
	private TextView single_stockinfo_head_title;
	private TextView single_stockinfo_head_update;
	private TextView stockinfo_head_title;
	private TextView stockinfo_head_update;
	/**
	 * Supplies sessionid for every request and nickName for cache file paths.
	 */
	private SharedPreferences sp;
	/**
	 * Keeps the key timeStamp for block info requests and ptimeStamp for single-stock requests.
	 */
	private SharedPreferences timeSP;// 数据更新时所用
	private FileUtil fileUtil;
	private InputMethodManager imm;
	/**
	 * Serializes order lists into the JSON cache files.
	 */
	private ObjectMapper objectMapper;// 生成文件要用到
	/**
	 * Created anew in each onStart and cancelled in onStop.
	 */
	private Timer timer;// 轮询定时器
	/**
	 * Code of the last tapped stock row, reused by the refresh button when singleStockSource is 0.
	 */
	private String stockCode;
	/**
	 * Block info paging cursor sent by state 6; an empty value makes load-more post 11 (all
	 * loaded) without a request.
	 */
	private String orderPages = "";
	/**
	 * Single-stock paging cursor used the same way by state 2.
	 */
	private String porderPages = "";
	private String timeState = "";
	/**
	 * When true and child 1 is showing, back goes to child 3; every handled back key press resets
	 * it to false.
	 */
	private boolean checksinglestock = false;
	/**
	 * Once true, later first-page replies no longer overwrite orderPages, so refreshes keep the
	 * cursor that load-more advanced; reset when block info is opened or left.
	 */
	private boolean pageState = false;
	/**
	 * Same guard for porderPages.
	 */
	private boolean ppageState = false;
	/**
	 * When true, ShowHide also hides both info lists and their headers; only set to true here.
	 */
	private boolean sta = false;
	/**
	 * True while the block info view (child 2) is open; it makes refresh and load-more use states
	 * 5/6 instead of 1/2.
	 */
	private boolean showingBlockInfo = false;
	/**
	 * Index in stock_list of the tapped stock; refresh and load-more read the stock code back
	 * through it when singleStockSource is 0.
	 */
	private int pos = 0;
	/**
	 * Header title for the single-stock view unless a search restart supplies Cache.searcheName.
	 */
	private String itemTitle = "";
	private int vie = 0;
	/**
	 * 1 sends state 0 results as what 2 (new adapter), 2 as what 13 (append to the existing
	 * adapter); the timer sets 2, the menu and refresh button set 1.
	 */
	private int stockListLoadMode = 1;
	/**
	 * Index of the chosen mode menu row; reloaded menus colour it 0 and the others 1.
	 */
	private int currentItem = -1;
	/**
	 * 0 until the first menu load, so the first load keeps the colours as delivered.
	 */
	private int shouci = 0;
	/**
	 * Replaced by the reply's blockid when it is non-negative; used for polling, block info
	 * requests, cache names and the edit screen.
	 */
	private int blockID;
	private String blockname;
	/**
	 * While true the handler leaves the spinner showing; set when cached data is posted before the
	 * network reply, cleared just before that reply is posted.
	 */
	private boolean awaitingNetwork = false;
	/**
	 * Set by the timer when offline; only the refresh button on child 0 clears it, so polling
	 * stays off until then.
	 */
	private boolean pollingStopped = false;
	/**
	 * True until the first stock list arrives in case 2; the info and settings buttons do nothing
	 * while it holds.
	 */
	private boolean stockListPending = true;
	/**
	 * 0 when the single stock was opened from a list row, 1 when opened by initNotice; refresh and
	 * load-more pick the stock code from this.
	 */
	private int singleStockSource = 0;
	/**
	 * fId, codeId and title are filled from broadcast extras; a non-blank fId marks the view as
	 * opened by broadcast.
	 */
	String fId = "";
	String codeId = "";
	String title = "";

	/**
	 * Builds all views and listeners, starts the first load (a given stock when mFId is 2,
	 * otherwise block 0's stock list) and registers the broadcast receiver that onDestroy removes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock);

		sp = getSharedPreferences("UserData", Context.MODE_PRIVATE);
		fileUtil = new FileUtil(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		objectMapper = new ObjectMapper();
		// 定位初始化控件
		stock_top_guide = findViewById(R.id.stock_top_guide);
		// Data lists start empty so size checks and clears in handler cases work before any reply.
		stockinfo_list = new ArrayList<Order>();
		singleStockList = new ArrayList<Order>();
		refresh_stock_list = new ArrayList<Stock>();
		timeSP = getSharedPreferences("stocktimeStampData", Context.MODE_PRIVATE);
		stockinfo_list = new ArrayList<Order>();
		stock_list = new ArrayList<Stock>();
		// 初始化popupwindow
		stockMenuView = LayoutInflater.from(this).inflate(R.layout.stock_menu_popupwindow, null);
		// The menu popup spans the full screen width; the final true makes it focusable.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		stockMenuPopupWindow = new PopupWindow(stockMenuView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the focusable popup dismiss it.
		stockMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		stockMenuPopupWindow.setAnimationStyle(R.style.StockPopupAnimation);
		// 定位交易模式Listview
		stockMenuListView = (ListView) stockMenuView.findViewById(R.id.stock_menu_pop_list);
		// 定位资讯中的股票行情头布局返回按钮
		stock_back = (ImageView) findViewById(R.id.stock_news_back);
		// 定位交易模式控件
		stock_check_layout = findViewById(R.id.stock_check_layout);
		// Tapping the mode label toggles the popup and fetches the mode list.
		stock_check_layout.setOnClickListener(new StockModeClickListener());
		// 定位自选股票listview上的头部布局
		StockinfoHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.stockinfo_head, null);
		stockinfo_head_title = (TextView) StockinfoHeadView.findViewById(R.id.stockinfo_head_title);
		stockinfo_head_update = (TextView) StockinfoHeadView.findViewById(R.id.stockinfo_head_update);
		// 某一股票详情头部布局定位
		single_StockinfoHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.single_stockinfo_head, null);
		single_stockinfo_head_title = (TextView) single_StockinfoHeadView.findViewById(R.id.single_stockinfo_head_title);
		single_stockinfo_head_update = (TextView) single_StockinfoHeadView.findViewById(R.id.single_stockinfo_head_update);

		stock_srel = findViewById(R.id.stock_srel);
		stock_threl = findViewById(R.id.stock_threl);
		stock_check_text = (TextView) findViewById(R.id.stock_check_text);
		stock_refresh = (ImageView) findViewById(R.id.stock_mark_refresh);
		// Hidden until the first reply; the spinner shows progress instead.
		stock_refresh.setVisibility(View.INVISIBLE);
		stock_mark_notice = (ImageView) findViewById(R.id.stock_mark_notice);
		stock_mark_notice.setOnClickListener(new StockNoticeClickListener());
		stock_setting = (Button) findViewById(R.id.stock_mark_setting);
		stock_search = (ImageView) findViewById(R.id.stock_search);
		stock_update_time = (TextView) findViewById(R.id.stock_me_update_time);
		stock_news = (Button) findViewById(R.id.stock_zixun_news);
		stock_viewFlipper = (ViewFlipper) findViewById(R.id.stock_viewFlipper);
		stock_frist_Listview = (ListView) findViewById(R.id.stock_frist_Listview);
		stock_second_Listview = (RefreshListView) findViewById(R.id.stock_second_Listview);
		// Headers are added here, before any adapter is set in cases 5 and 6, as ListView requires
		// on older platforms.
		stock_second_Listview.addHeaderView(single_StockinfoHeadView);
		stock_third_Listview = (RefreshListView) findViewById(R.id.stock_third_Listview);
		stock_third_Listview.addHeaderView(StockinfoHeadView);
		stock_mark_top_progressBar = (ProgressBar) findViewById(R.id.stock_mark_top_progressBar);
		stock_news.setOnClickListener(new StockInfoClickListener());
		stock_back.setOnClickListener(new BackClickListener());
		stock_search.setOnClickListener(new StockSearchClickListener());
		stock_setting.setOnClickListener(new SettingClickListener());
		stock_refresh.setOnClickListener(new RefreshClickListener());
		// Opens DetailActivity with the row's modeId and ID.
		stock_second_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 2 maps to singleStockList index 0; lower positions are header rows and
				// are only logged.
				if (position > 1) {
					Intent intent = new Intent();
					intent.setClass(StockActivity.this, DetailActivity.class);
					intent.putExtra("modeId", singleStockList.get(position - 2).getModeId());
					intent.putExtra("ID", singleStockList.get(position - 2).getId());
					startActivity(intent);
				} else {
					Log.i("YUNCUNCHU", "pos==>>>>>>>>>>>" + position);
				}
			}
		});
		stock_third_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.i("YUNCUNCHU", "pos==>>" + position);
				// Same mapping into stockinfo_list: position 3 opens index 1.
				if (position > 1) {
					Intent intent = new Intent();
					intent.setClass(StockActivity.this, DetailActivity.class);
					intent.putExtra("modeId", stockinfo_list.get(position - 2).getModeId());
					intent.putExtra("ID", stockinfo_list.get(position - 2).getId());
					startActivity(intent);
				} else {
					Log.i("YUNCUNCHU", "pos==>>>>>>>>>>>" + position);
				}
			}
		});
		// Chooses the start indicator: the refresh button when offline, the spinner when online.
		if (!NetUtil.isNetworkAvailable(this)) {
			stock_mark_top_progressBar.setVisibility(View.INVISIBLE);
			stock_refresh.setVisibility(View.VISIBLE);
		} else {
			stock_mark_top_progressBar.setVisibility(View.VISIBLE);
			stock_refresh.setVisibility(View.INVISIBLE);
		}

		Log.i("YUNCUNCHU", "mFId=" + (getIntent().getIntExtra("mFId", 0)) + "\n"+"mCodeId=" + getIntent().getStringExtra("mCodeId")+"\n"+"mTitle=" + getIntent().getStringExtra("mTitle"));
		stockModeLists = new ArrayList<Stock>();
		// A launch with mFId 2 opens the single-stock view for mCodeId and mTitle at once; mCodeId
		// must parse as an int.
		if (getIntent().getIntExtra("mFId", 0) == 2) {
			initNotice(getIntent().getIntExtra("mFId", 0), getIntent().getStringExtra("mCodeId"), getIntent().getStringExtra("mTitle"));
			Log.i("YUNCUNCHU", "1234567890------============-----");
		}else {
			if (!NetUtil.isNetworkAvailable(StockActivity.this)){
				// Offline start shows only the no-network toast; nothing is loaded.
				handler.sendEmptyMessage(22);
			}
			else{
				// Loads the stock list of block 0; the reply's blockid then sets blockID.
				initThread(0, 0, 0);
			}
			Log.i("YUNCUNCHU", "1234567890---+++++++++++++--------");
		}
		
		// Handles the "myStockActivity" broadcast; it needs extras with mFId and a numeric
		// mCodeId, since both are parsed as integers.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle b = intent.getExtras();
				Object lstName[] = b.keySet().toArray();
				// Only the three known keys are copied; others are ignored, and keys that are
				// absent keep the values from earlier broadcasts.
				for (int i = 0; i < lstName.length; i++) {
					String keyName = lstName[i].toString();
					if (keyName.equals("mFId")) {
						fId = String.valueOf(b.get(keyName));
					} else if (keyName.equals("mCodeId")) {
						codeId = String.valueOf(b.get(keyName));
					} else if (keyName.equals("mTitle")) {
						title = String.valueOf(b.get(keyName));
					}
				}
				// The non-blank fId left behind makes refresh, load-more and back treat the view
				// as broadcast-opened.
				initNotice(new Integer(fId), codeId, title);
				Log.i("YUNCUNCHU", "1234567890-----|||||||||||------");
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("myStockActivity");
		// Registered for the activity's lifetime and removed in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private BroadcastReceiver broadcastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 显示指定股票的详情并请求其数据
	 */
	private void initNotice(int fCode, String mStockCode, String mTitle) {
		// Clears block mode so refresh and load-more target this stock, and clears Search_restart
		// so requests use mStockCode instead of the search code.
		showingBlockInfo = false;
		Cache.Search_restart=false;
		ShowHide();
		itemTitle = mTitle;
		stock_viewFlipper.setDisplayedChild(1);
		// Marks the view as opened by notice or broadcast for later refresh and load-more.
		singleStockSource = 1;
		// Throws NumberFormatException if mStockCode is not numeric.
		initThread(1, Integer.parseInt(mStockCode), 0);
	}

	/**
	 * Starts polling, with the first run 20 s after start and then every 20 s; onStop cancels it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// A cancelled Timer cannot be rescheduled, so each start needs a new one.
		timer = new Timer();
		// Runs on the timer thread; initThread starts another worker and message 14 updates the
		// time label on the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!NetUtil.isNetworkAvailable(StockActivity.this))
				{
					// Once set, later ticks skip polling even after the network returns.
					pollingStopped=true;
					Log.i("Teshu", "onStart无可用网络连接");
				}
				else{
				if (!pollingStopped) {
					if (blockID >= 0 && vie == 0) {
						// Makes the reply append through case 13 instead of rebuilding the list.
						stockListLoadMode = 2;
						initThread(0, blockID, 0);
						handler.sendEmptyMessage(14);
					}
				}
			}}
		}, 20000, 20000);

	}

	/*
	 * 当活动不可见的时候停止计时器
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Null check covers onStop arriving without a matching onStart timer.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * On return, reopens the searched stock when Cache.Search_restart is set, otherwise reloads
	 * the current block; offline it only logs.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!NetUtil.isNetworkAvailable(StockActivity.this))
		{
			Log.i("YUNCUNCHU", "onRestart()");	
		}
		else{
		if (Cache.Search_restart) {
			ShowHide();
			stock_viewFlipper.setDisplayedChild(1);
			initThread(1, Integer.parseInt(Cache.searcheCode), 0);
		} else {
			initThread(0, blockID, 0);
		}}
	}

	/**
	 * Starts one unsynchronised worker thread per call; state picks the request, blockid carries a
	 * block id or stock code, and withTimestamp 1 sends the saved timestamp so the server can
	 * answer 100 for no new data.
	 */
	private void initThread(final int state, final int blockid, final int withTimestamp) {
		new Thread() {

			@Override
			public void run() {
				super.run();
				switch (state) {
				/*
				 * 股票行情数据请求
				 */
				case 0:
					// State 0 loads the stock list of a block.
					Map<String, String> params = new HashMap<String, String>();
					params.put("sessionid", sp.getString("sessionid", ""));
					params.put("blockid", blockid + "");
					try {
						// Blocking POST, allowed here because it runs on the worker thread.
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/StkListInBlock.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						// Reply codes: 0 and 2 post their raw text as what 0 and 1 (reason
						// printed), 1 carries data; any other code posts nothing.
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							// blockID changes only for a non-negative blockid, so a missing or
							// negative one keeps the previous block.
							if (jsonObject.has("blockid") && jsonObject.getInt("blockid") >= 0) {
								blockID = jsonObject.getInt("blockid");
							}
							if (jsonObject.has("blockname") && (jsonObject.getString("blockname") != null)) {
								blockname = jsonObject.getString("blockname");
								// What 18 shows the block name on the mode label.
								Message message = handler.obtainMessage(18, blockname);
								handler.sendMessage(message);
							}
							if (jsonObject.has("data") && (jsonObject.getJSONArray("data") != null)) {
								List<Stock> stockList = JsonUtil.parseStockData(jsonObject.getJSONArray("data"));
								Message msg = handler.obtainMessage();
								msg.obj = stockList;
								// Full load (mode 1) rebuilds the adapter in case 2; a poll (mode
								// 2) appends in case 13.
								if (stockListLoadMode == 1) {
									msg.what = 2;
								} else if (stockListLoadMode == 2) {
									msg.what = 13;
								}
								handler.sendMessage(msg);
							}
							

						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(22);
					}
					break;
				case 1:

					/*
					 * 单个自选股票详情第一次请求
					 */
					if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
						String filename;
						if (FileUtil.SdCard()) {
						// E.g. nickName "a" and blockid 600000 give
						// /sdcard/SRC_FP/a/Center/Stock/Stock_100_0_600000.json; a search restart
						// uses Cache.searcheCode instead.
						if (Cache.Search_restart) {
							filename = "/sdcard/SRC_FP/" + sp.getString("nickName", "") + "/Center/Stock/Stock_100_0_" + Cache.searcheCode + ".json";
						
						} else {
							filename = "/sdcard/SRC_FP/" + sp.getString("nickName", "") + "/Center/Stock/Stock_100_0_" + blockid + ".json";
						}
						if (FileUtil.fileIsExists(filename)) {
							try {
								// Cached files hold the list written by objectMapper below and are
								// parsed with parseOrdersData2.
								List<Order> cachedOrders = JsonUtil.parseOrdersData2(new JSONArray(FileUtil.ReadFile(filename)));
								Message msg = handler.obtainMessage(6);
								msg.obj = cachedOrders;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							handler.sendEmptyMessage(22);
						}
					}else{
						// No storage card: only the storage toast is shown.
						handler.sendEmptyMessage(20);
					}
				} else {
					// Online: posts the cache first with awaitingNetwork set so the spinner stays
					// until the network reply.
					if (FileUtil.SdCard()) {
						String filename;
					if (Cache.Search_restart) {
						filename = "/sdcard/SRC_FP/" + sp.getString("nickName", "") + "/Center/Stock/Stock_100_0_" + Cache.searcheCode + ".json";	
					} else {
						filename = "/sdcard/SRC_FP/" + sp.getString("nickName", "") + "/Center/Stock/Stock_100_0_" + blockid + ".json";
					}
					if (FileUtil.fileIsExists(filename)) {
						try {
							List<Order> cachedOrders = JsonUtil.parseOrdersData2(new JSONArray(FileUtil.ReadFile(filename)));
							Message msg = handler.obtainMessage(6);
							msg.obj = cachedOrders;
							awaitingNetwork = true;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						awaitingNetwork = true;
					}
					}else{
						// Without a card the request still runs; only the cache step is skipped.
						awaitingNetwork = true;
						handler.sendEmptyMessage(20);
					}
					// First page: empty pageargs, typeid 100, modeid 0.
					params = new HashMap<String, String>();
					params.put("sessionid", sp.getString("sessionid", ""));
					params.put("pageargs", "");
					params.put("typeid", 100 + "");
					params.put("modeid", 0 + "");
					// With Search_restart set, itemid is the search code whatever blockid was
					// passed.
					if (Cache.Search_restart) {
						params.put("itemid", Cache.searcheCode);
					} else {
						params.put("itemid", blockid + "");
					}

					// withTimestamp 0 asks for a full page; 1 sends ptimeStamp from the last
					// success.
					if (withTimestamp == 0) {
						params.put("timestamp", "");
					} else {
						params.put("timestamp", timeSP.getString("ptimeStamp", ""));
					}
					try {
						byte[] response = NetService.sendPostRequest(Cache.mainPath + "Mobil/InfoList.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(response));
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(response);
							awaitingNetwork = false;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							// Takes the cursor only from the first success after ppageState was
							// reset, so refreshes do not rewind paging.
							if (jsonObject.has("pageargs") && jsonObject.getString("pageargs") != null && !ppageState) {
								porderPages = jsonObject.getString("pageargs");
								Log.i("YUNCUNCHU", "porderPages==" + porderPages);
								ppageState = true;
							}
							// commit writes the timestamp synchronously before the message is
							// posted.
							if (jsonObject.has("timestamp") && (jsonObject.getString("timestamp") != null)) {
								SharedPreferences.Editor timeEdit = timeSP.edit();
								timeEdit.putString("ptimeStamp", jsonObject.getString("timestamp"));
								timeEdit.commit();
							}
							// Kept in a field so a later success-100 reply can restamp it.
							singleStockInfos = JsonUtil.parseOrdersData(jsonObject.getJSONArray("data"));
							if (Cache.Search_restart) {
								// Refreshes the cache under the same Stock_100_0_ prefix and id
								// the reads above use.
								FileUtil.CreatJsonFile2("Stock_100_0_" + Cache.searcheCode, objectMapper.writeValueAsString(singleStockInfos));
							} else {
								FileUtil.CreatJsonFile2("Stock_100_0_" + blockid, objectMapper.writeValueAsString(singleStockInfos));
							}

							Message msg = handler.obtainMessage(6);
							msg.obj = singleStockInfos;
							awaitingNetwork = false;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(response);
							awaitingNetwork = false;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 100) {
							for (int i = 0; i < singleStockInfos.size(); i++) {
								singleStockInfos.get(i).setDate(TimeUtil.StockTime());

							}
							if (Cache.Search_restart) {
								FileUtil.CreatJsonFile2("Stock_100_0_" + Cache.searcheCode, objectMapper.writeValueAsString(singleStockInfos));
							} else {
								FileUtil.CreatJsonFile2("Stock_100_0_" + blockid, objectMapper.writeValueAsString(singleStockInfos));
							}
							awaitingNetwork = false;
							handler.sendEmptyMessage(16);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
				break;

				/*
				 * 加载某一股票详情更多数据
				 */
			case 2:
				// State 2 fetches the next single-stock page using the porderPages cursor.
				params = new HashMap<String, String>();
				params.put("sessionid", sp.getString("sessionid", ""));
				params.put("pageargs", porderPages);
				params.put("typeid", 100 + "");
				params.put("modeid", 0 + "");
				if (Cache.Search_restart) {
					params.put("itemid", Cache.searcheCode);
				} else {
					params.put("itemid", blockid + "");
				}
				try {
					// An empty cursor means every page is loaded: posts 11 without a request.
					if (porderPages.length() > 0) {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/InfoList.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							// Stores the next cursor, or empty when the reply has none, so the
							// next load-more ends.
							if (jsonObject.has("pageargs") && jsonObject.getString("pageargs").length() > 0) {
								porderPages = jsonObject.getString("pageargs");
							} else {
								porderPages = "";
							}
							List<Order> moreOrders = JsonUtil.parseOrdersData(jsonObject.getJSONArray("data"));
							// What 15 appends the rows to the single-stock adapter.
							Message msg = handler.obtainMessage(15);
							msg.obj = moreOrders;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 100) {
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(11);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			/*
			 * 获取交易模式选择集合
			 */
			case 4:
				// State 4 fetches the mode menu entries.
				params = new HashMap<String, String>();
				params.put("sessionid", sp.getString("sessionid", ""));
				try {
					byte[] response = NetService.sendPostRequest(Cache.mainPath + "Mobil/BlockItemList.aspx", params, "utf-8");
					JSONObject jsonObject = new JSONObject(new String(response));
					if (jsonObject.getInt("success") == 0) {
						Message msg = handler.obtainMessage(0);
						msg.obj = new String(response);
						handler.sendMessage(msg);
					} else if (jsonObject.getInt("success") == 1) {
						// Parses the whole response text, not just a data array.
						List<Stock> stockModeList = JsonUtil.parseStockModedata(new String(response));
						Message msg = handler.obtainMessage(4);
						msg.obj = stockModeList;
						handler.sendMessage(msg);
					} else if (jsonObject.getInt("success") == 2) {
						Message msg = handler.obtainMessage(1);
						msg.obj = new String(response);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			/*
			 * 交易模式数据第一次请求
			 */
			case 5:
				// State 5 is the block info first page: same flow as state 1 with typeid 7, the
				// Stock_7_0_ cache, orderPages/pageState and the timeStamp key.
				if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
					if (FileUtil.SdCard()) {
					String filename = "/sdcard/SRC_FP/" + sp.getString("nickName", "") + "/Center/Stock/Stock_7_0_" + blockid + ".json";
					// When offline with no cache file, nothing is posted.
					if (FileUtil.fileIsExists(filename)) {
						try {
							List<Order> cachedOrders = JsonUtil.parseOrdersData2(new JSONArray(FileUtil.ReadFile(filename)));
							Message msg = handler.obtainMessage(5);
							msg.obj = cachedOrders;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else{
					handler.sendEmptyMessage(20);
				}
				} else {
					if (FileUtil.SdCard()) {
					String filename = "/sdcard/SRC_FP/" + sp.getString("nickName", "") + "/Center/Stock/Stock_7_0_" + blockid + ".json";
					if (FileUtil.fileIsExists(filename)) {
						try {
							List<Order> cachedOrders = JsonUtil.parseOrdersData2(new JSONArray(FileUtil.ReadFile(filename)));
							Message msg = handler.obtainMessage(5);
							msg.obj = cachedOrders;
							awaitingNetwork = true;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						awaitingNetwork = true;
					}
				}else{
					awaitingNetwork = true;
					handler.sendEmptyMessage(20);
				}
					params = new HashMap<String, String>();
					params.put("sessionid", sp.getString("sessionid", ""));
					params.put("pageargs", "");
					// typeid 7 marks block info; state 1 sends 100 for a single stock.
					params.put("typeid", 7 + "");
					params.put("modeid", 0 + "");
					params.put("itemid", blockid + "");
					if (withTimestamp == 0) {
						params.put("timestamp", "");
					} else {
						params.put("timestamp", timeSP.getString("timeStamp", ""));
					}
					try {
						byte[] response = NetService.sendPostRequest(Cache.mainPath + "Mobil/InfoList.aspx", params, "utf-8");
						Log.i("Teshu", new String(response));
						JSONObject jsonObject = new JSONObject(new String(response));
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(response);
							awaitingNetwork = false;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							// Guarded by pageState so only the first reply after a reset sets
							// orderPages.
							if (jsonObject.has("pageargs") && jsonObject.getString("pageargs") != null && !pageState) {
								orderPages = jsonObject.getString("pageargs");
								pageState = true;
							}
							if (jsonObject.has("timestamp") && (jsonObject.getString("timestamp") != null)) {
								SharedPreferences.Editor timeEdit = timeSP.edit();
								timeEdit.putString("timeStamp", jsonObject.getString("timestamp"));
								timeEdit.commit();
							}
							stockinfosList = JsonUtil.parseOrdersData(jsonObject.getJSONArray("data"));
							FileUtil.CreatJsonFile2("Stock_7_0_" + blockid, objectMapper.writeValueAsString(stockinfosList));
							Message msg = handler.obtainMessage(5);
							msg.obj = stockinfosList;
							awaitingNetwork = false;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(response);
							awaitingNetwork = false;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 100) {
							// No new data: restamps the last block page, re-caches it and posts 3
							// (header update and no-update toast).
							for (int i = 0; i < stockinfosList.size(); i++) {
								stockinfosList.get(i).setDate(TimeUtil.StockTime());
							}
							FileUtil.CreatJsonFile2("Stock_7_0_" + blockid, objectMapper.writeValueAsString(stockinfosList));
							awaitingNetwork = false;
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			/*
			 * 交易模式数据更多请求
			 */
			case 6:
				// State 6 fetches the next block info page with orderPages; it mirrors state 2 but
				// posts 7.
				params = new HashMap<String, String>();
				params.put("sessionid", sp.getString("sessionid", ""));
				params.put("pageargs", orderPages);
				params.put("typeid", 7 + "");
				params.put("modeid", 0 + "");
				params.put("itemid", blockid + "");
				try {
					if (orderPages.length() > 0) {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/InfoList.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							// Clears the cursor when the reply has no further page, so the next
							// call posts 11.
							if (jsonObject.has("pageargs") && jsonObject.getString("pageargs").length() > 0) {
								orderPages = jsonObject.getString("pageargs");
							} else {
								orderPages = "";
							}
							List<Order> moreOrders = JsonUtil.parseOrdersData(jsonObject.getJSONArray("data"));
							Message msg = handler.obtainMessage(7);
							msg.obj = moreOrders;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 100) {
							handler.sendEmptyMessage(3);
						}
					} else {
						handler.sendEmptyMessage(11);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}.start();
}

/**
 * Created while the activity is constructed, so messages are handled on the main thread, where
 * views may be touched.
 */
private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Every message first swaps the spinner for the refresh button unless a cached-first load
		// is still waiting for its network reply.
		if (!awaitingNetwork) {
			stock_refresh.setVisibility(View.VISIBLE);
			stock_mark_top_progressBar.setVisibility(View.INVISIBLE);
		}

		switch (msg.what) {

		// Cases 0 and 1 only print the server's reason text.
		case 0:
			String data = (String) msg.obj;
			try {
				JSONObject jobj = new JSONObject(data);
				System.out.println(jobj.getString("reason"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			String data1 = (String) msg.obj;
			try {
				JSONObject jobj = new JSONObject(data1);
				System.out.println(jobj.getString("reason"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		/*
		 * 自选股票数据列表成功刷新
		 */
		case 2:
			// First list arrival enables the info and settings buttons.
			stockListPending = false;
			stock_list = (List<Stock>) msg.obj;
			stock_update_time.setText(" 今天" + TimeUtil.StockTimes());
			// A new adapter on each full load discards any rows appended by polling.
			stockAdapter = new StockAdapter(StockActivity.this, stock_list);
			stock_frist_Listview.setAdapter(stockAdapter);
			stock_frist_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Row tap opens the single-stock view for that stock's code, which must parse
					// as an int.
					showingBlockInfo = false;
					Cache.Search_restart = false;
					pos = position;
					ShowHide();
					itemTitle = stock_list.get(pos).getStockName();
					stock_viewFlipper.setDisplayedChild(1);
					stockCode = stock_list.get(position).getStockCode();
					initThread(1, Integer.parseInt(stockCode), 0);
				}
			});
			break;
		// Case 3 ends a block info refresh that found no new data and refreshes the header time.
		case 3:
			if (stockinfo_list.size() > 0) {
				try {
					// Header shows DateCompare's result plus characters 12 to 16 of the first
					// row's date; a date shorter than 17 characters throws and is caught, leaving
					// the header unchanged.
					String dateCompare = TimeUtil.DateCompare(stockinfo_list.get(0).getDate(), TimeUtil.StockTime());
					stockinfo_head_update.setText("上次更新:" + dateCompare + " " + stockinfo_list.get(0).getDate().substring(12, 17));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// An empty list leaves only the label with no time.
				stockinfo_head_update.setText("上次更新:");
			}
			stock_third_Listview.onRefreshComplete();
			Toast.makeText(StockActivity.this, "无更新的数据", Toast.LENGTH_SHORT).show();
			break;

		/*
		 * 获取交易模式选择集合成功
		 */
		case 4:
			stockModeLists = (List<Stock>) msg.obj;
			if (stockModeLists.size() > 0) {
				// After the first load, recolours rows so the remembered currentItem stays marked.
				if (shouci == 1) {
					for (int i = 0; i < stockModeLists.size(); i++) {
						if (i == currentItem) {
							stockModeLists.get(i).setItemcolor(0);
						} else {
							stockModeLists.get(i).setItemcolor(1);
						}
					}
				}
			}
			StockMenuPopAdapter stockMenuPopAdapter = new StockMenuPopAdapter(StockActivity.this, stockModeLists);
			stockMenuListView.setAdapter(stockMenuPopAdapter);
			shouci = 1;
			stockMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Marks the tapped row, shows its block name, closes the menu, clears the
					// shown list and loads the chosen block as a full load.
					currentItem = position;
					if (stockModeLists.size() > 0) {
						for (int i = 0; i < stockModeLists.size(); i++) {
							if (i == position) {
								stockModeLists.get(i).setItemcolor(0);
							} else {
								stockModeLists.get(i).setItemcolor(1);
							}
						}
					}
					stockListLoadMode = 1;
					stock_check_text.setText(stockModeLists.get(position).getBlockName());
					stockMenuPopupWindow.dismiss();
					if (stock_list != null && stockAdapter != null) {
						stock_list.clear();
						stockAdapter.notifyDataSetChanged();
					}
					stock_refresh.setVisibility(View.INVISIBLE);
					stock_mark_top_progressBar.setVisibility(View.VISIBLE);
					initThread(0, stockModeLists.get(position).getBlockId(), 0);
				}
			});
			break;

		/*
		 * 交易模式数据加载成功
		 */
		case 5:
			// Case 5 shows block info: sets the header, broadcasts "mystock" and rebuilds the
			// third list.
			stockinfo_list = (List<Order>) msg.obj;
			stockinfo_head_title.setText(blockname);
			sendBroadcast(new Intent("mystock"));
			if (stockinfo_list.size() > 0) {
				try {
					String dateCompare = TimeUtil.DateCompare(stockinfo_list.get(0).getDate(), TimeUtil.StockTime());
					stockinfo_head_update.setText("上次更新:" + dateCompare + " " + stockinfo_list.get(0).getDate().substring(12, 17));
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				stockinfo_head_update.setText("上次更新:");
			}
			stockInfoAdapter = new StockInfoAdapter(StockActivity.this, stockinfo_list);
			// Re-shows the list and header that ShowHide may have hidden when sta is true.
			stock_third_Listview.setVisibility(View.VISIBLE);
			StockinfoHeadView.setVisibility(View.VISIBLE);
			stock_third_Listview.setAdapter(stockInfoAdapter);
			// Resets the footer and ends any pull-refresh before listeners are attached again.
			stock_third_Listview.updateLoadMoreViewState(RefreshListView.LOADMORE_IDLE);
			stock_third_Listview.onRefreshComplete();
			stock_third_Listview.setOnRefreshListener(StockActivity.this);
			stock_third_Listview.setOnLoadMoreListener(StockActivity.this);
			break;

		case 6:
			// Case 6 is the single-stock version of case 5 and can run twice per open: first from
			// the cache, then with the network reply.
			singleStockList = (List<Order>) msg.obj;
			if (Cache.Search_restart) {
				single_stockinfo_head_title.setText(Cache.searcheName);
			} else {
				single_stockinfo_head_title.setText(itemTitle);
			}
			if (singleStockList.size() > 0) {
				try {
					String dateCompare = TimeUtil.DateCompare(singleStockList.get(0).getDate(), TimeUtil.StockTime());
					single_stockinfo_head_update.setText("上次更新:" + dateCompare + " " + singleStockList.get(0).getDate().substring(12, 17));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				single_stockinfo_head_update.setText("上次更新:");
			}
			single_stockInfoAdapter = new SingleStockInfoAdapter(StockActivity.this, singleStockList);
			stock_second_Listview.setVisibility(View.VISIBLE);
			single_StockinfoHeadView.setVisibility(View.VISIBLE);
			stock_second_Listview.setAdapter(single_stockInfoAdapter);
			stock_second_Listview.updateLoadMoreViewState(RefreshListView.LOADMORE_IDLE);
			stock_second_Listview.onRefreshComplete();
			stock_second_Listview.setOnRefreshListener(StockActivity.this);
			stock_second_Listview.setOnLoadMoreListener(StockActivity.this);
			break;

		case 7:
			// Appends the next block info page and releases the load-more footer.
			stockInfoAdapter.refreshData((List<Order>) msg.obj);
			stock_third_Listview.onLoadMoreComplete(false);
			break;

		case 11:
			// Ends load-more on both lists, because the message does not say which list asked.
			stock_second_Listview.onLoadMoreComplete(false);
			stock_third_Listview.onLoadMoreComplete(false);
			Toast.makeText(StockActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
			break;

		/*
		 * 显示返回的提示后刷新股票列表
		 */
		case 12:
			// Shows a non-blank msg from the reply, then reloads the current block's stock list.
			String datas = (String) msg.obj;
			try {
				JSONObject jobj = new JSONObject(datas);
				if (jobj.getString("msg") != null && !jobj.getString("msg").trim().equals("")) {
					Toast.makeText(StockActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
				initThread(0, blockID, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		/*
		 * 轮询刷新后追加新增数据
		 */
		case 13:
			// Poll result: appended through the adapter's AddNew, and stock_list now points to the
			// same list, so row taps and the refresh button's clear use it.
			refresh_stock_list = (List<Stock>) msg.obj;
			// Skipped until case 2 has built the first adapter.
			if (stockAdapter != null && stock_frist_Listview != null) {
				StockAdapter adapter = (StockAdapter) stock_frist_Listview.getAdapter();
				adapter.AddNew(refresh_stock_list);
				stock_list = refresh_stock_list;
			}
			break;

		case 14:
			// Timer tick: updates the time label without new data.
			stock_update_time.setText(" 今天" + TimeUtil.StockTimes());
			break;

		/*
		 * 加载某一股票详情更多数据成功
		 */
		case 15:
			// Appends the next single-stock page and releases the footer.
			single_stockInfoAdapter.refreshData((List<Order>) msg.obj);
			stock_second_Listview.onLoadMoreComplete(false);
			break;

		case 16:
			// Single-stock counterpart of case 3, posted by state 1 on success 100.
			if (singleStockList.size() > 0) {
				try {
					String dateCompare = TimeUtil.DateCompare(singleStockList.get(0).getDate(), TimeUtil.StockTime());
					single_stockinfo_head_update.setText("上次更新:" + dateCompare + " " + singleStockList.get(0).getDate().substring(12, 17));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				single_stockinfo_head_update.setText("上次更新:");
			}
			stock_second_Listview.onRefreshComplete();
			Toast.makeText(StockActivity.this, "无更新的数据", Toast.LENGTH_SHORT).show();
			break;
			
		case 17:
			String sdata = (String) msg.obj;
			try {
				JSONObject jobj = new JSONObject(sdata);
				Toast.makeText(StockActivity.this, jobj.getString("reason"), Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
		/*
		 * 显示此页面的数据类型
		 */
		case 18:
			// Shows the block name sent by state 0.
			stock_check_text.setText((String) msg.obj);
			break;
			
		case 20:
			Toast.makeText(StockActivity.this, "请检查您的存储卡是否安装正确", Toast.LENGTH_SHORT).show();
			
			break;
			
		case 22:
			Toast.makeText(StockActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
			
			break;
			
		case 23:
			// Offline refresh: ends the pull on both lists and shows the no-update toast.
			stock_second_Listview.onRefreshComplete();
			stock_third_Listview.onRefreshComplete();
			Toast.makeText(StockActivity.this, "无更新的数据", Toast.LENGTH_SHORT).show();

			break;
		}

	}
};

/**
 * Pull-to-refresh callback from either RefreshListView; the work runs in RefreshDataAsynTask.
 */
@Override
public void OnRefresh() {
	// A new task each time, since an AsyncTask instance runs only once.
	mRefreshAsynTask = new RefreshDataAsynTask();
	mRefreshAsynTask.execute();
}

@Override
public void OnLoadMore() {
	// Load-more callback, handled the same way by LoadMoreDataAsynTask.
	loadMoreDataAsynTask = new LoadMoreDataAsynTask();
	loadMoreDataAsynTask.execute();
}

//下拉刷新
class RefreshDataAsynTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		// Only starts initThread, so it returns at once and results come back through the handler;
		// block info refreshes with state 5 and its timestamp.
		if (showingBlockInfo) {
			if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
				handler.sendEmptyMessage(23);
			}else{
				initThread(5, blockID, 1);
			}
			}else{
		// Source 0 refreshes the stock at pos in stock_list.
		if (singleStockSource == 0) {
			if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
				handler.sendEmptyMessage(23);
			}else{
			initThread(1, Integer.parseInt(stock_list.get(pos).getStockCode()), 1);
		}} else if (singleStockSource == 1) {
			// Source 1 uses the broadcast codeId when one arrived, else the launch mCodeId when
			// mFId is 2; if neither applies nothing is requested.
			if (!fId.trim().equals("")) {
				if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
					handler.sendEmptyMessage(23);
				}else{
				initThread(1, Integer.parseInt(codeId), 1);
			}} else {
				if (getIntent().getIntExtra("mFId", 0) == 2) {
					if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
						handler.sendEmptyMessage(23);
					}else{
					initThread(1, Integer.parseInt(getIntent().getStringExtra("mCodeId")), 1);
				}}
			}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	}
}

/*
 * 加载更多数据
 */
class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void> {
	@Override
	protected Void doInBackground(Void... params) {
		// Offline posts 11 to end the footer; online picks state 6 for block info or state 2 for a
		// stock, with the stock code chosen as in refresh.
		if (showingBlockInfo) {
			if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
				handler.sendEmptyMessage(11);
			}else{
			initThread(6, blockID, 1);
		}} else {

			if (singleStockSource == 0) {
				if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
					handler.sendEmptyMessage(11);
				}else{
				initThread(2, Integer.parseInt(stock_list.get(pos).getStockCode()), 1);
			}} else if (singleStockSource == 1) {
				if (!fId.trim().equals("")) {
					if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
						handler.sendEmptyMessage(11);
					}else{
					initThread(2, Integer.parseInt(codeId), 1);
				}} else {
					if (getIntent().getIntExtra("mFId", 0) == 2) {
						if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
							handler.sendEmptyMessage(11);
						}else{
						initThread(2, Integer.parseInt(getIntent().getStringExtra("mCodeId")), 1);
					}}
				}
			}
			if (getIntent().getIntExtra("mFId", 0) == 2) {
			}

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
	}
}

/*
 * 交易模式选择选项
 */

class StockModeClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// The popup toggles even offline; only the mode fetch needs the network.
		showPopupWindow();
		if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
			handler.sendEmptyMessage(22);
		}else{
		stock_refresh.setVisibility(View.INVISIBLE);
		stock_mark_top_progressBar.setVisibility(View.VISIBLE);
		// Case 4 rebuilds the menu adapter when the list arrives.
		initThread(4, 0, 0);
	}}
}

class StockInfoClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
			handler.sendEmptyMessage(22);
		}else{
		// Ignored until the first stock list has loaded and blockID is known.
		if (stockListPending)
		{
				
		}
		else{
			// Resets both cursor guards so the first reply sets fresh paging state.
			pageState = false;
			ppageState = false;
			showingBlockInfo = true;
			ShowHide();
			stock_viewFlipper.setDisplayedChild(2);
			Cache.mystock_code=blockID;
			// First block info page without a timestamp, so a full page comes back.
			initThread(5, blockID, 0);
		}}
	}
}

class StockNoticeClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		 // Opens the notice screen only when online.
		 if (!NetUtil.isNetworkAvailable(StockActivity.this))
			{
				handler.sendEmptyMessage(22);
			}
			else{
		Intent noticeIntent = new Intent(StockActivity.this, StockNoticeActivity.class);
		startActivity(noticeIntent);
	}}
}

/*
 * 设置跟踪
 */
class SettingClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
			handler.sendEmptyMessage(22);
		}else{
		// Opens the edit screen for the current block only after the first list has loaded,
		// clearing Search_restart first.
		if (!stockListPending)
		{
		Cache.Search_restart=false;
		Intent stock_edit_intent = new Intent(StockActivity.this, StockEditActivity.class);
		stock_edit_intent.putExtra("blockid", blockID);
		stock_edit_intent.putExtra("blockName", blockname);
		startActivity(stock_edit_intent);}}
	}
}

/*
 * 资讯中股票行情搜索
 */
class StockSearchClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Opens the search screen without any network check.
		Intent searchIntent = new Intent(StockActivity.this, StockSearchActivity.class);
		startActivity(searchIntent);
}}

/*
 * 资讯中头部返回按钮点击事件
 */
class BackClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Clears the wait flag so the next message restores the refresh button.
		awaitingNetwork = false;
		if (stock_viewFlipper.getDisplayedChild() == 1 && checksinglestock) {
			stock_top_guide.setVisibility(View.GONE);
			stock_viewFlipper.setDisplayedChild(3);
		} else {
			// Leaving the detail view resets the source to row-opened.
			singleStockSource = 0;
			// Views opened by broadcast or by an mFId 2 launch reload block 0's list on return; a
			// view opened from a list row returns without reloading.
			if (!fId.trim().equals("")) {
				pageState = false;
				ppageState = false;
				stock_check_layout.setVisibility(View.VISIBLE);
				stock_mark_notice.setVisibility(View.VISIBLE);
				stock_setting.setVisibility(View.VISIBLE);
				stock_srel.setVisibility(View.VISIBLE);
				stock_threl.setVisibility(View.VISIBLE);
				stock_back.setVisibility(View.INVISIBLE);
				stock_viewFlipper.setDisplayedChild(0);
				awaitingNetwork = true;
				if (!NetUtil.isNetworkAvailable(StockActivity.this)){
					handler.sendEmptyMessage(22);
				}
				else{
				initThread(0, 0, 0);}
				// Makes later ShowHide calls hide both info lists until data fills them again.
				sta = true;
			} else {
				if (getIntent().getIntExtra("mFId", 0) == 2) {
					pageState = false;
					ppageState = false;
					stock_check_layout.setVisibility(View.VISIBLE);
					stock_mark_notice.setVisibility(View.VISIBLE);
					stock_setting.setVisibility(View.VISIBLE);
					stock_srel.setVisibility(View.VISIBLE);
					stock_threl.setVisibility(View.VISIBLE);
					stock_back.setVisibility(View.INVISIBLE);
					stock_viewFlipper.setDisplayedChild(0);
					awaitingNetwork = true;
					if (!NetUtil.isNetworkAvailable(StockActivity.this)){
						handler.sendEmptyMessage(22);
					}
					else{
					initThread(0, 0, 0);}
					sta = true;
				} else {
					pageState = false;
					ppageState = false;
					stock_check_layout.setVisibility(View.VISIBLE);
					stock_mark_notice.setVisibility(View.VISIBLE);
					stock_setting.setVisibility(View.VISIBLE);
					stock_srel.setVisibility(View.VISIBLE);
					stock_threl.setVisibility(View.VISIBLE);
					stock_back.setVisibility(View.INVISIBLE);
					stock_viewFlipper.setDisplayedChild(0);
					sta = true;
				}
			}

		}
	}
}

/*
 * 顶部刷新按钮点击事件
 */
class RefreshClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Reloads whatever the flipper currently shows; offline it only toasts.
		if (!NetUtil.isNetworkAvailable(StockActivity.this)) {
			handler.sendEmptyMessage(22);
		}else{
		switch (stock_viewFlipper.getDisplayedChild()) {
		case 0:
			// Child 0: re-enables polling, blocks the info and settings buttons until case 2 and
			// requests a full load.
			pollingStopped=false;
			stockListPending=true;
			stockListLoadMode = 1;
			if (refresh_stock_list != null && stockAdapter != null) {
				// After a poll this is the same object as stock_list, so this clears the shown
				// rows.
				refresh_stock_list.clear();
				stockAdapter.notifyDataSetChanged();
			}
			stock_refresh.setVisibility(View.INVISIBLE);
			stock_mark_top_progressBar.setVisibility(View.VISIBLE);
			initThread(0, blockID, 0);
			break;
		case 1:
			// Child 1: reloads the first page of the current stock, taking the code as refresh
			// does but with no timestamp, so a full page returns.
			if (singleStockSource == 0) {
				sta = true;
				ShowHide();
				if (Cache.Search_restart) {
					initThread(1, Integer.parseInt(Cache.searcheCode), 0);
				} else {
					initThread(1, Integer.parseInt(stockCode), 0);
				}
			} else if (singleStockSource == 1) {
				if (!fId.trim().equals("")) {
					sta = true;
					ShowHide();
					if (Cache.Search_restart) {
						initThread(1, Integer.parseInt(Cache.searcheCode), 0);
					} else {
						initThread(1, Integer.parseInt(codeId), 0);
					}
				} else {
					if (getIntent().getIntExtra("mFId", 0) == 2) {
						sta = true;
						ShowHide();
						if (Cache.Search_restart) {
							initThread(1, Integer.parseInt(Cache.searcheCode), 0);
						} else {
							initThread(1, Integer.parseInt(getIntent().getStringExtra("mCodeId")), 0);
						}
					}
				}
			}
			break;
		case 2:
			// Child 2: reloads block info from the first page.
			sta = true;
			ShowHide();
			initThread(5, blockID, 0);
			break;
		}
	}}
}

/**
 * Time of the last back press on child 0, for the double-press exit.
 */
private long exitTime = 0;// 退出标记时间
/**
 * Back key: exits on a double press on child 0, otherwise leaves the detail view like
 * BackClickListener, also showing the top guide and search.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
		awaitingNetwork = false;
		if(stock_viewFlipper.getDisplayedChild() == 0){	
		// E.g. a press at 10000 ms and another at 11200 ms (1200 ≤ 1500) exits; a second press at
		// 11600 ms only toasts again.
		if ((System.currentTimeMillis() - exitTime) > 1500) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			// Ends the whole process after finish.
			System.exit(0);
		}}
		else if ((stock_viewFlipper.getDisplayedChild() == 1) && checksinglestock) {
			stock_top_guide.setVisibility(View.GONE);
			stock_viewFlipper.setDisplayedChild(3);
		} else {
			singleStockSource = 0;
			if (!fId.trim().equals("")) {
				stock_top_guide.setVisibility(View.VISIBLE);
				stock_check_layout.setVisibility(View.VISIBLE);
				stock_mark_notice.setVisibility(View.VISIBLE);
				stock_setting.setVisibility(View.VISIBLE);
				stock_search.setVisibility(View.VISIBLE);
				stock_srel.setVisibility(View.VISIBLE);
				stock_threl.setVisibility(View.VISIBLE);
				stock_back.setVisibility(View.INVISIBLE);
				stock_viewFlipper.setDisplayedChild(0);
				awaitingNetwork = true;
				if (!NetUtil.isNetworkAvailable(StockActivity.this)){
					handler.sendEmptyMessage(22);
				}
				else{
				initThread(0, 0, 0);}
			} else {
				if (getIntent().getIntExtra("mFId", 0) == 2) {
					stock_top_guide.setVisibility(View.VISIBLE);
					stock_check_layout.setVisibility(View.VISIBLE);
					stock_mark_notice.setVisibility(View.VISIBLE);
					stock_setting.setVisibility(View.VISIBLE);
					stock_search.setVisibility(View.VISIBLE);
					stock_srel.setVisibility(View.VISIBLE);
					stock_threl.setVisibility(View.VISIBLE);
					stock_back.setVisibility(View.INVISIBLE);
					stock_viewFlipper.setDisplayedChild(0);
					awaitingNetwork = true;
					if (!NetUtil.isNetworkAvailable(StockActivity.this)){
						handler.sendEmptyMessage(22);
					}
					else{
					initThread(0, 0, 0);}
				} else {
					stock_top_guide.setVisibility(View.VISIBLE);
					stock_check_layout.setVisibility(View.VISIBLE);
					stock_mark_notice.setVisibility(View.VISIBLE);
					stock_setting.setVisibility(View.VISIBLE);
					stock_search.setVisibility(View.VISIBLE);
					stock_srel.setVisibility(View.VISIBLE);
					stock_threl.setVisibility(View.VISIBLE);
					stock_back.setVisibility(View.INVISIBLE);
					stock_viewFlipper.setDisplayedChild(0);
				}
			}

		}
		// Any handled back press clears checksinglestock.
		checksinglestock = false;
		// Returns true so the system does not finish the activity on its own.
		return true;
	} else {
		return super.onKeyDown(keyCode, event);
	}
}

/**
 * 显示或隐藏交易模式菜单
 */
private void showPopupWindow() {
	// Builds a half-width popup only when none exists; onCreate already sets a full-width one.
	if (stockMenuPopupWindow == null) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		stockMenuPopupWindow = new PopupWindow(stockMenuView, width / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		stockMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		stockMenuPopupWindow.setAnimationStyle(R.style.StockPopupAnimation);
	}
	// Toggles: a second tap on the mode label closes the menu.
	if (stockMenuPopupWindow.isShowing()) {
		stockMenuPopupWindow.dismiss();
	} else {
		stockMenuPopupWindow.showAsDropDown(stock_check_layout, 0, 0);
	}
}

/**
 * Switches the toolbar into detail mode: spinner on, mode, notice and settings hidden, the
 * srel/threl rows collapsed, back shown.
 */
public void ShowHide() {
	stock_mark_top_progressBar.setVisibility(View.VISIBLE);
	stock_refresh.setVisibility(View.INVISIBLE);
	stock_check_layout.setVisibility(View.INVISIBLE);
	stock_mark_notice.setVisibility(View.INVISIBLE);
	stock_setting.setVisibility(View.INVISIBLE);
	stock_srel.setVisibility(View.GONE);
	stock_threl.setVisibility(View.GONE);
	stock_back.setVisibility(View.VISIBLE);
	// Before the first back or refresh press sta is false, so the info lists keep their state;
	// afterwards they stay hidden until case 5 or 6 shows them.
	if (sta) {
		stock_third_Listview.updateLoadMoreViewState(RefreshListView.LOADMORE_HIDE);
		StockinfoHeadView.setVisibility(View.GONE);
		stock_third_Listview.setVisibility(View.GONE);
		stock_second_Listview.updateLoadMoreViewState(RefreshListView.LOADMORE_HIDE);
		single_StockinfoHeadView.setVisibility(View.GONE);
		stock_second_Listview.setVisibility(View.GONE);
	}

}
}
