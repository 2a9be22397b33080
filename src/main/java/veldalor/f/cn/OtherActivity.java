/*
 * Shows a list of orders for a push message that the activity was started with, along with
 * pull-to-refresh and load-more. onStart hands the message JSON to parseJsonValue, which starts a
 * background thread in initThread when the message's f field is 1. That thread reads the cached
 * JSON list from the SD card and posts to the server's InfoList page. It passes every result to
 * the main-thread handler as a numbered message, and the handler alone updates the list, header
 * and toasts. The fields orderPages (paging cursor), phomeList (last first-page list) and the
 * stored timeStamp preference carry state from one request to the next.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.meltatra.qimxsrcf.adapter.OrderAdapter;
import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.utils.FileUtil;
import cn.meltatra.qimxsrcf.utils.JsonUtil;
import cn.meltatra.qimxsrcf.utils.LogUtil;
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
 * Implements the list's refresh and load-more callbacks, but handler case 2 registers this
 * activity as their listener, so neither fires until a first list has been shown.
 */
public class OtherActivity extends Activity implements View.OnClickListener,RefreshListView.IOnRefreshListener,RefreshListView.IOnLoadMoreListener{

	private ProgressBar progressBar;
	private ImageView refresh,back;
	private RelativeLayout btn0,btn1,btn2,guide;
	private RefreshListView listView;
	private ViewFlipper viewFlipper;
	
	private SharedPreferences sp,timeSP;
    
	private TextView main_tab_tv1,main_tab_tv2,main_tab_tv3,order_head_title,order_head_update;
	private ImageView order_has_new,more_has_new;
	/**
	 * Serializes the fetched order list back to JSON text for the cache file.
	 */
	private ObjectMapper objectMapper;
	/**
	 * Holds the last first-page list from the server; a "no change" reply (success 100) restamps
	 * and rewrites it instead of fetching a new one.
	 */
	private List<Order> phomeList;
	/**
	 * Paging cursor returned by the server and sent back on load-more; while it is empty,
	 * load-more sends no request and ends with message 11.
	 */
	private String orderPages = "";
    /**
     * Replaced wholesale by each message 2, so it always matches the adapter that case builds.
     */
    private List<Order> order_list;
    private LoadMoreDataAsynTask loadMoreDataAsynTask;
    private RefreshDataAsynTask mRefreshAsynTask;
	private FileUtil fileUtil;
	/**
	 * Filled from the push message by parseJsonValue and shown in the list header when message 2
	 * arrives.
	 */
	private String title = "";
	private OrderAdapter orderAdapter;
	private LinearLayout OrderHeadView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_activity);
		initResource();//初始化控件
		initClickListener();//初始化按钮点击监听器
        initSelect(0);
        initItemClick();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Requests the first page with timestamp mode 0, which sends an empty timestamp so the
		// server returns the full list.
		parseJsonValue(0, 0);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The activity ends whenever it stops being visible, so leaving and coming back builds a
		// fresh instance that fetches again.
		finish();
	}
	private void initResource(){
		sp = getSharedPreferences("UserData", Context.MODE_PRIVATE);
		fileUtil = new FileUtil(this);
		objectMapper = new ObjectMapper();
		order_list = new ArrayList<Order>();
		timeSP = getSharedPreferences("timeStampData",Context.MODE_PRIVATE);
		back = (ImageView) findViewById(R.id.other_activity_back);
		refresh = (ImageView) findViewById(R.id.other_activity_refresh);
		progressBar = (ProgressBar) findViewById(R.id.other_activity_progressBar);
		// Inflated without a parent and added as a list header before any adapter is set; it stays
		// in place across the adapters that message 2 creates.
		OrderHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_head, null);
		order_head_title = (TextView) OrderHeadView.findViewById(R.id.order_head_title);
		order_head_update = (TextView) OrderHeadView.findViewById(R.id.order_head_update);
		listView = (RefreshListView) findViewById(R.id.other_activity_Listview);
		listView.addHeaderView(OrderHeadView);
		btn0 = (RelativeLayout) findViewById(R.id.other_activity_button0);
		main_tab_tv1 = (TextView) findViewById(R.id.other_activity_tv1);
		order_has_new = (ImageView) findViewById(R.id.other_activity_new);
		btn1 = (RelativeLayout) findViewById(R.id.other_activity_button1);
		main_tab_tv2 = (TextView) findViewById(R.id.other_activity_tv2);
		btn2 = (RelativeLayout) findViewById(R.id.other_activity_button2);
		main_tab_tv3 = (TextView) findViewById(R.id.other_activity_tv3);
		more_has_new = (ImageView) findViewById(R.id.other_activity_new1);
		viewFlipper = (ViewFlipper) findViewById(R.id.other_activity_viewFlipper);
		guide = (RelativeLayout) findViewById(R.id.other_activity_guide);
		
		
	}
	private void initClickListener() {
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		back.setOnClickListener(this);
	}
    /**
     * Highlights the first tab and clears the selection on the other two; initStock and the third
     * onClick case do the same for their own tab.
     */
    private void initOrder(){
    	main_tab_tv1.setTextColor(getResources().getColor(R.color.itemclick));
    	main_tab_tv2.setTextColor(getResources().getColor(R.color.white));
    	main_tab_tv3.setTextColor(getResources().getColor(R.color.white));
    	btn0.setSelected(true);
    	btn1.setSelected(false);
    	btn2.setSelected(false);
    }
    private void initStock(){
    	main_tab_tv1.setTextColor(getResources().getColor(R.color.white));
    	main_tab_tv2.setTextColor(getResources().getColor(R.color.itemclick));
    	main_tab_tv3.setTextColor(getResources().getColor(R.color.white));
    	btn1.setSelected(true);
    	btn0.setSelected(false);
    	btn2.setSelected(false);
    }
	/**
	 * Values other than 0 or 1 leave the tabs unchanged.
	 */
	private void initSelect(int state) {
		if (state == 0) {
			initOrder();
		} else if (state == 1) {
			initStock();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_activity_button0:
			initOrder();
			break;
		case R.id.other_activity_button1:
			initStock();
			break;
		case R.id.other_activity_button2:{
			main_tab_tv1.setTextColor(getResources().getColor(R.color.white));
	    	main_tab_tv2.setTextColor(getResources().getColor(R.color.white));
	    	main_tab_tv3.setTextColor(getResources().getColor(R.color.itemclick));
	    	btn2.setSelected(true);
	    	btn0.setSelected(false);
	    	btn1.setSelected(false);
			}
			break;
		// Child 1 of the flipper is the page opened by tapping a list item; back returns to the
		// list first and only leaves for the home screen from the list.
		case R.id.other_activity_back:
			if (viewFlipper.getDisplayedChild() == 1) {
				viewFlipper.setDisplayedChild(0);
			} else{
				toHome();
			}
			break;
		default:
			break;
		}
	}
    /**
     * Creates a new task on each call because an AsyncTask instance can run only once.
     */
    @Override
    public void OnLoadMore() {
        loadMoreDataAsynTask = new LoadMoreDataAsynTask();
        loadMoreDataAsynTask.execute();
    }

    /**
     * doInBackground returns as soon as parseJsonValue has started its own thread, so the empty
     * onPostExecute runs before any data arrives; the handler ends the load-more state instead.
     */
    class LoadMoreDataAsynTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            if (!NetUtil.isNetworkAvailable(OtherActivity.this)) {
            	handler.sendEmptyMessage(11);
			}else{
				 parseJsonValue(1, 1);
					}
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        }
    }
    @Override
    public void OnRefresh() {
        mRefreshAsynTask = new RefreshDataAsynTask();
        mRefreshAsynTask.execute();
    }
    /**
     * Refresh asks for the first page again (state 0) but sends the stored timestamp (mode 1), so
     * the server can answer "no change" with success 100.
     */
    class RefreshDataAsynTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
        	 if (!NetUtil.isNetworkAvailable(OtherActivity.this)) {
              	handler.sendEmptyMessage(12);
  			}else{
  				parseJsonValue(0, 1);
            }  
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
        }
    }
  	/**
  	 * state 0 loads the first page and state 1 the next page. typeID, modeID and itemID both form
  	 * the request and name the cache file. timestampMode 0 sends an empty timestamp and any other
  	 * value sends the stored one.
  	 */
  	private void initThread(final int state, final int itemID, final int modeID, final int typeID,
			final int timestampMode) {
		new Thread() {
			public void run() {
				super.run();
				switch (state) {
				case 0:
					// Offline, only the cached file can be shown: message 2 with its orders if the
					// file exists, 14 if it doesn't, and 13 if the storage card check fails.
					if (!NetUtil.isNetworkAvailable(OtherActivity.this)) {
						if (FileUtil.SdCard()) {
							// The name joins type, mode and item ids; for example typeID 3, modeID
							// 2, itemID 7 give HomePage_3_2_7.json under the user's nickname
							// folder, the same base name the server branch passes to
							// CreatJsonFile.
							String cacheFile = "/sdcard/SRC_FP/" + sp.getString("nickName", "") + "/Center/Order/" + "HomePage_" + typeID
									+ "_" + modeID + "_" + itemID + ".json";
							if (FileUtil.fileIsExists(cacheFile)) {
								try {
									List<Order> cachedOrders = JsonUtil.parseOrdersData2(new JSONArray(FileUtil.ReadFile(cacheFile)));
									Message msg = handler.obtainMessage(2);
									msg.obj = cachedOrders;
									handler.sendMessage(msg);

								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								handler.sendEmptyMessage(14);
							}
						} else {
							handler.sendEmptyMessage(13);
						}
						break;
					}
					// Online, the cached list is shown right away and the request still follows,
					// so message 2 can reach the handler twice, first from the cache and then from
					// the server.
					if (FileUtil.SdCard()) {
						String cacheFile = "/sdcard/SRC_FP/" + sp.getString("nickName", "") + "/Center/Order/" + "HomePage_" + typeID
								+ "_" + modeID + "_" + itemID + ".json";
						if (FileUtil.fileIsExists(cacheFile)) {
							try {
								List<Order> cachedOrders = JsonUtil.parseOrdersData2(new JSONArray(FileUtil.ReadFile(cacheFile)));
								Message msg = handler.obtainMessage(2);
								msg.obj = cachedOrders;
								handler.sendMessage(msg);

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else
							System.out.println("文件不存在");
					} else
						handler.sendEmptyMessage(13);
					Map<String, String> params = new HashMap<String, String>();
			    	params.put("sessionid",sp.getString("sessionid", ""));
			    	params.put("pageargs", "");
			    	params.put("typeid", typeID+"");
			    	params.put("modeid", modeID+"");
			    	params.put("itemid", itemID+"");
			    	if(timestampMode==0){
			    		params.put("timestamp", "");
			    	}else{
			    	params.put("timestamp", timeSP.getString("timeStamp",""));
			    	}
			        try {
			            byte[] data = NetService.sendPostRequest(Cache.mainPath+"Mobil/InfoList.aspx",params,"utf-8");
			            final JSONObject jsonObject = new JSONObject(new String(data));
			            LogUtil.showLog(">>-->>-->>--->-->"+new String(data)+"====>>>>>>"+timeSP.getString("timeStamp",""));
			            // Reply codes map to handler messages: 0 goes to message 0, 1 delivers a
			            // new list as message 2, 2 goes to message 1, and 100 means no change. Any
			            // other value sends no message, so the progress bar stays visible.
			            if (jsonObject.getInt("success")== 0) {
			            	Message msg=handler.obtainMessage(0);
			            	msg.obj = new String(data);
			            	handler.sendMessage(msg);
						}else if (jsonObject.getInt("success")== 1) {
							if (jsonObject.has("pageargs")&&jsonObject.getString("pageargs")!=null) {
								orderPages = jsonObject.getString("pageargs");
						        Log.i("YUNCUNCHU", "orderPages = "+orderPages);
							}
							// The stored timestamp is what later refreshes send, letting the
							// server answer with success 100 when nothing has changed.
							if (jsonObject.has("timestamp")&&jsonObject.getString("timestamp")!=null) {
				                SharedPreferences.Editor timeEdit = timeSP.edit();
				                timeEdit.putString("timeStamp", jsonObject.getString("timestamp"));
				                timeEdit.commit();
							}
			            	  // The list is cached before it is posted, so a later offline start
			            	  // can show it.
			            	  phomeList = JsonUtil.parseOrdersData(jsonObject.getJSONArray("data"));
			            	  FileUtil.CreatJsonFile("HomePage_" + typeID + "_" + modeID + "_" + itemID,
					            		  objectMapper.writeValueAsString(phomeList));
						            	Message msg=handler.obtainMessage(2);
						            	msg.obj = phomeList;
						            	handler.sendMessage(msg);
			              	}else if (jsonObject.getInt("success")== 2) {
			            	Message msg=handler.obtainMessage(1);
			            	msg.obj = new String(data);
			            	handler.sendMessage(msg);
			            }else if (jsonObject.getInt("success")== 100) {
			            	// On "no change", each cached order's date is reset to the current
			            	// time so the header reports a fresh update, and the cache file is
			            	// rewritten to match; with no list fetched yet there is nothing to rewrite.
			            	if(phomeList!=null){
			            	for(int i=0;i<phomeList.size();i++){
			            		phomeList.get(i).setDate(TimeUtil.StockTime());
			            	}
		            	  FileUtil.CreatJsonFile("HomePage_" + typeID + "_" + modeID + "_" + itemID,
			            		  objectMapper.writeValueAsString(phomeList));
			            	}
			            	handler.sendEmptyMessage(12);
			            }
			        } catch (Exception e) {
			            e.printStackTrace();
			            handler.sendEmptyMessage(14);
			        }
					break;
				// Next page: uses the cursor saved by the last successful reply and never reads
				// the cache or sends a timestamp.
				case 1:
					
					Map<String, String> params0 = new HashMap<String, String>();
			    	params0.put("sessionid",sp.getString("sessionid", ""));
			    	params0.put("pageargs", orderPages);
			        Log.i("YUNCUNCHU", "orderPages == "+orderPages);
			    	params0.put("typeid", typeID+"");
			    	params0.put("modeid", modeID+"");
			    	params0.put("itemid", itemID+"");
			        try {
			        	if (orderPages.length()>0) {			        		
			            byte[] data = NetService.sendPostRequest(Cache.mainPath+"Mobil/InfoList.aspx",params0,"utf-8");
			            final JSONObject jsonObject = new JSONObject(new String(data));
			            if (jsonObject.getInt("success")== 0) {
			            	Message msg=handler.obtainMessage(0);
			            	msg.obj = new String(data);
			            	handler.sendMessage(msg);
						}else if (jsonObject.getInt("success")== 1) {
							// A missing or empty pageargs clears the cursor, so the next load-more
							// stops at message 11 without a request.
							if (jsonObject.has("pageargs")&&jsonObject.getString("pageargs").length()>0) {
								orderPages = jsonObject.getString("pageargs");
								Log.i("YUNCUNCHU", "orderPages === "+orderPages);
							}else{
								orderPages = "";
							}
			            	  List<Order> moreOrders = JsonUtil.parseOrdersData(jsonObject.getJSONArray("data"));
			            	Message msg=handler.obtainMessage(3);
			            	msg.obj = moreOrders;
			            	handler.sendMessage(msg);
			              	}else if (jsonObject.getInt("success")== 2) {
			            	Message msg=handler.obtainMessage(1);
			            	msg.obj = new String(data);
			            	handler.sendMessage(msg);
			            }
			        	}else{
			        		handler.sendEmptyMessage(11);
			        	}
			        } catch (Exception e) {
			            e.printStackTrace();
			            // An empty list is appended first so that message 3 closes the load-more
			            // footer, then message 14 shows the toast.
			            handler.sendMessage(handler.obtainMessage(3, new ArrayList<Order>()));
			            handler.sendEmptyMessage(14);
			        }
					break;
				default:
					break;
				}

			}
		}.start();

	}

	/**
	 * Only starts the home screen; this activity is closed by its own onStop once it is hidden.
	 */
	private void toHome() {
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
	}
 
	/**
	 * Runs on the main thread and is the only place the fetch threads touch views. Message codes:
	 * 0 and 1 log the reply's reason, 2 shows a full list, 3 appends a page, 11 ends load-more, 12
	 * ends refresh, 13 reports a storage problem, and 14 reports a missing cache or failed fetch
	 * and ends the loading.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0: {
				progressBar.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				String data = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(data);
					System.out.println(jobj.getString("reason"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
				break;
			case 1:{
				progressBar.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
			String data = (String) msg.obj;
			try {
				JSONObject jobj = new JSONObject(data);
				System.out.println(jobj.getString("reason"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			}
				break;
			// Each list builds a new adapter, resets the load-more footer, closes any running
			// refresh and registers the refresh and load-more listeners.
			case 2:
				progressBar.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				order_list = (List<Order>) msg.obj;
				order_head_title.setText(title);
				if (order_list.size()>0) {
					try {
										// The header takes the first order's date: DateCompare
										// against the current time plus characters 12 to 16 of
										// that date string. A date too short for the substring
										// throws, which is caught and leaves the header text
										// unchanged.
										String dateCompares = TimeUtil.DateCompare(order_list.get(0).getDate(),TimeUtil.StockTime());
										order_head_update.setText("上次更新:"+dateCompares+" "+order_list.get(0).getDate().substring(12, 17));
									} catch (Exception e) {
										e.printStackTrace();
									}
				}else{
					order_head_update.setText("上次更新:");
				}
				orderAdapter=new OrderAdapter(OtherActivity.this, order_list);
				listView.setVisibility(View.VISIBLE);
				OrderHeadView.setVisibility(View.VISIBLE);
				listView.setAdapter(orderAdapter);  
				listView.updateLoadMoreViewState(RefreshListView.LOADMORE_IDLE);
	            listView.onRefreshComplete();
	            listView.setOnRefreshListener(OtherActivity.this);
	            listView.setOnLoadMoreListener(OtherActivity.this);
				break;
			case 3:
				// Appends to the adapter built by message 2; load-more can only start after the
				// listeners set there are registered.
				orderAdapter.refreshData((List<Order>) msg.obj);
				listView.onLoadMoreComplete(false);
				break;
			 case 11:
		            listView.onLoadMoreComplete(false);
		            Toast.makeText(OtherActivity.this,"数据已加载完毕",Toast.LENGTH_SHORT).show();
		            break;
		        case 12:
		            listView.onRefreshComplete();
		            Toast.makeText(OtherActivity.this,"无更新的数据",Toast.LENGTH_SHORT).show();
		            break;
			case 13:
				Toast.makeText(OtherActivity.this, "请检查您的存储卡是否安装正确",
						Toast.LENGTH_SHORT).show();
				break;
			// Also used for a missing cache file, so the toast text does not always match the
			// cause.
			case 14:
				progressBar.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				listView.onRefreshComplete();
				Toast.makeText(OtherActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Reads the f, i, m, t and title fields from the push message JSON the activity was started with
	 * (extra "message"); only f equal to 1 starts a fetch.
	 * The state value chooses first page (0) or next page (1), and timestampMode is passed on as the
	 * timestamp mode. A JSON error is logged and no fetch starts.
	 */
	private void parseJsonValue(int state ,int timestampMode) {
		 try {
             JSONObject jsonObject;
			jsonObject = new JSONObject(getIntent().getStringExtra("message"));
			// These fields are parsed with new Integer, so a non-numeric value throws
			// NumberFormatException, which the JSONException catch below does not handle.
			int fState = new Integer(jsonObject.getString("f"));
			int itemId = new Integer(jsonObject.getString("i"));
			int modeId = new Integer(jsonObject.getString("m"));
			int typeId = new Integer(jsonObject.getString("t"));
			    title = jsonObject.getString("title");
             switch (fState) {
				case 1:
					initThread(state,itemId, modeId, typeId, timestampMode);
					break;
				default:
					break;
				}
         } catch (JSONException e) {
             e.printStackTrace();
         }
	}
	/**
	 * Every row click, the header row included since it counts as a list position, switches the
	 * flipper to child 1 whatever the position.
	 */
	private void initItemClick(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				viewFlipper.setDisplayedChild(1);
			}
		});	
	
}
	/**
	 * Mirrors the back button. The key-down event is always consumed, either to return from child
	 * 1 or to open the home screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (viewFlipper.getDisplayedChild() == 1) {
				viewFlipper.setDisplayedChild(0);
			} else{
				toHome();
			}
			result = true;
		} else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	}
