/*
 * Presents three tabs (home, stock and more), each backed by its own activity, and routes the
 * launch intent's fCode, tCode, mCode, iCode, cCode, mTitle and mURL extras to the first two tabs
 * or to DetailLinkActivity. Three layout buttons act as the tab bar: onClick calls initHome,
 * initStock or initMore to switch the TabHost and the buttons' selected state, then recolours the
 * three labels. Four broadcast receivers registered in onCreate show or hide two badge images and
 * are unregistered in onDestroy. When the running activity receives a new intent, onNewIntent
 * switches tab and sends the extras to the tab activities by broadcast instead.
 */
package veldalor.f.cn;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.utils.LogUtil;

public class HomeActivity extends TabActivity implements View.OnClickListener {
	private RelativeLayout btn0, btn1, btn2;
	private TabHost tabHost;
	private TextView main_tab_tv1,main_tab_tv2,main_tab_tv3;
	private ImageView order_has_new,more_has_new;
	/**
	 * Each receiver toggles one badge image; all four are registered in onCreate and must each be
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver orderReceiver,orderReceiver1;			//订单消息  接受1    接受0
	private BroadcastReceiver moreReceiver,moreReceiver1;				//更多消息  接受2    接受3

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);
		tabHost = getTabHost();		
		// 为TabHost添加标签
		// 新建一个newTabSpec(newTabSpec)
		// 设置其标签和图标(setIndicator)
		// 设置内容(setContent)
		Intent Home_intent = new Intent(this,HomePageActivity.class);
		
		// The extras are copied under new names for the child activity. Missing int extras arrive
		// as 0, and a missing mTitle arrives as null.
		Home_intent.putExtra("mFId", getIntent().getIntExtra("fCode", 0));
		Home_intent.putExtra("mTypeId", getIntent().getIntExtra("tCode", 0));
		Home_intent.putExtra("mModeId", getIntent().getIntExtra("mCode", 0));
		Home_intent.putExtra("mItemId", getIntent().getIntExtra("iCode", 0));
		Home_intent.putExtra("mTitle", getIntent().getStringExtra("mTitle"));
		
		LogUtil.showLogs("HomeActivity", "62",
				"mFId==" + getIntent().getIntExtra("fCode", 0) + "\n" +
				"mTypeId==" + getIntent().getIntExtra("tCode", 0) + "\n" +
				"mModeId==" + getIntent().getIntExtra("mCode", 0) + "\n" +
		        "mItemId==" + getIntent().getIntExtra("iCode", 0) + "\n" +
				"mTitle==" + getIntent().getStringExtra("mTitle"));
		
		// The tag passed to newTabSpec is the key initHome uses with setCurrentTabByTag, so the
		// two strings must stay identical.
		TabSpec home = tabHost.newTabSpec("首页")
				.setIndicator("首页").setContent(Home_intent);
		tabHost.addTab(home);

		// The stock tab receives only fCode, cCode and mTitle, and cCode is read as a string
		// rather than an int.
		Intent Stock_intent = new Intent(this,StockActivity.class);
		
		Stock_intent.putExtra("mFId", getIntent().getIntExtra("fCode", 0));
		Stock_intent.putExtra("mCodeId", getIntent().getStringExtra("cCode"));
		Stock_intent.putExtra("mTitle", getIntent().getStringExtra("mTitle"));
		
		LogUtil.showLogs("HomeActivity", "81",
				"mFId==" + getIntent().getIntExtra("fCode", 0) + "\n" +
				"mCodeId==" + getIntent().getStringExtra("cCode") + "\n" +
				"mTitle==" + getIntent().getStringExtra("mTitle"));
		
		TabSpec stock = tabHost.newTabSpec("股票")
				.setIndicator("股票").setContent(Stock_intent);
		tabHost.addTab(stock);

		// The more tab is started with no extras.
		TabSpec more = tabHost.newTabSpec("更多")
				.setIndicator("更多")
				.setContent(new Intent(this, MoreActivity.class));
		tabHost.addTab(more);
		
		// The buttons must be found before initHome runs on the next lines, because initHome sets
		// their selected state.
		btn0 = (RelativeLayout) findViewById(R.id.radio_button0);
		btn0.setOnClickListener(this);
		btn1 = (RelativeLayout) findViewById(R.id.radio_button1);
		btn1.setOnClickListener(this);
		btn2 = (RelativeLayout) findViewById(R.id.radio_button2);
		btn2.setOnClickListener(this);

		initHome();
		
		// The labels are looked up before the fCode switch below, because onClick(btn1) in case 2
		// recolours all three of them. Only the first label is highlighted here, to match the home
		// tab selected by initHome.
		main_tab_tv1 = (TextView) findViewById(R.id.main_tab_tv1);
		main_tab_tv1.setTextColor(getResources().getColor(R.color.itemclick));
		main_tab_tv2 = (TextView) findViewById(R.id.main_tab_tv2);
		main_tab_tv3 = (TextView) findViewById(R.id.main_tab_tv3);
		
		order_has_new = (ImageView) findViewById(R.id.order_has_new);
		more_has_new = (ImageView) findViewById(R.id.more_has_new);
		
		// fCode picks the starting tab once the tabs exist. Any value other than 1, 2 or 3 leaves
		// the home tab chosen by the earlier initHome call; value 2 picks the stock tab as its
		// button click does, label colours included.
		switch (getIntent().getIntExtra("fCode", 0)) {
		case 1:	//到达首页
			initHome();
			break;
		case 2:	//到达股票
			// onClick is reached directly by passing btn1, whose id is radio_button1, so it runs
			// the same branch as a real tap.
			onClick(btn1);	
			break;
		case 3:	//内部网站
			initHome();			
			// The home tab stays selected underneath, and the detail page opens on top with mURL
			// passed as fileUrl.
			Intent intent_detail = new Intent(this,DetailLinkActivity.class); 
			intent_detail.putExtra("mFId", getIntent().getIntExtra("fCode", 0));
			intent_detail.putExtra("fileUrl", getIntent().getStringExtra("mURL"));
			startActivity(intent_detail);
			break;
		}	
		
		orderReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				order_has_new.setVisibility(View.VISIBLE);
			}
		};
		// Each filter holds one action string, so each receiver reacts only to its own action.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("1");
		registerReceiver(orderReceiver, intentFilter);
		
		orderReceiver1 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				order_has_new.setVisibility(View.INVISIBLE);
			}
		};
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("0");
		registerReceiver(orderReceiver1, intentFilter1);
		
		moreReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				more_has_new.setVisibility(View.VISIBLE);
			}
		};
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("2");
		registerReceiver(moreReceiver, intentFilter2);
		
		moreReceiver1 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				more_has_new.setVisibility(View.INVISIBLE);
			}
		};
		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction("3");
		registerReceiver(moreReceiver1, intentFilter3);
}
	
	@Override
	public void onClick(View v) {
		// The view id picks the branch. The three cases differ only in which tab and label get
		// highlighted, and other views fall through to default unchanged.
		switch (v.getId()) {
		case R.id.radio_button0:
			initHome();
			main_tab_tv1.setTextColor(getResources().getColor(R.color.itemclick));
			main_tab_tv2.setTextColor(getResources().getColor(R.color.white));
			main_tab_tv3.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.radio_button1:
			initStock();
			main_tab_tv1.setTextColor(getResources().getColor(R.color.white));
			main_tab_tv2.setTextColor(getResources().getColor(R.color.itemclick));
			main_tab_tv3.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.radio_button2:
			initMore();
			main_tab_tv1.setTextColor(getResources().getColor(R.color.white));
			main_tab_tv2.setTextColor(getResources().getColor(R.color.white));
			main_tab_tv3.setTextColor(getResources().getColor(R.color.itemclick));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Each receiver is registered exactly once in onCreate, so each is unregistered exactly
		// once here.
		super.onDestroy();
		unregisterReceiver(moreReceiver);
		unregisterReceiver(moreReceiver1);
		unregisterReceiver(orderReceiver);
		unregisterReceiver(orderReceiver1);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
				
		// fCode 1 and 2 also switch tabs through onClick. Any fCode other than 1, 2 or 3 is
		// ignored.
		if (intent.getIntExtra("fCode", 0) == 1) {// 到达首页 发送 首页广播 跳转
			onClick(btn0);
			Intent intent_main = new Intent("myhomepage");
			intent_main.putExtra("mFId", intent.getIntExtra("fCode", 0));
			intent_main.putExtra("mTypeId", intent.getIntExtra("tCode", 0));
			intent_main.putExtra("mModeId", intent.getIntExtra("mCode", 0));
			intent_main.putExtra("mItemId", intent.getIntExtra("iCode", 0));
			intent_main.putExtra("mTitle", intent.getStringExtra("mTitle"));
			sendBroadcast(intent_main);
		} else if (intent.getIntExtra("fCode", 0) == 2) {// 到达股票 发送股票广播 跳转
			onClick(btn1);
			Intent intent_stock = new Intent("myStockActivity");
			intent_stock.putExtra("mFId", intent.getIntExtra("fCode", 0));
			intent_stock.putExtra("mCodeId", intent.getStringExtra("cCode"));
			intent_stock.putExtra("mTitle", intent.getStringExtra("mTitle"));
			sendBroadcast(intent_stock);
		} else if (intent.getIntExtra("fCode", 0) == 3) {// 内部网站 跳转
			// Unlike case 3 in onCreate, the current tab is left unchanged before the detail page
			// opens.
			Intent intent_detail = new Intent(this,DetailLinkActivity.class);
			intent_detail.putExtra("mFId", intent.getIntExtra("fCode", 0));
			intent_detail.putExtra("fileUrl", intent.getStringExtra("mURL"));
			
			Log.i("YUNCUNCHU", "FileUrl==" + intent.getStringExtra("mURL"));
			
			startActivity(intent_detail);
		}
	}

	/**
	 * The tag must match a tab spec's tag from onCreate. Label colours are not changed here;
	 * onClick sets them.
	 */
	private void initHome() {
		tabHost.setCurrentTabByTag("首页");
		btn0.setSelected(true);
		btn1.setSelected(false);
		btn2.setSelected(false);
	}

	private void initStock() {
		tabHost.setCurrentTabByTag("股票");
		btn0.setSelected(false);
		btn1.setSelected(true);
		btn2.setSelected(false);
	}
	
	private void initMore() {
		tabHost.setCurrentTabByTag("更多");
		btn0.setSelected(false);
		btn1.setSelected(false);
		btn2.setSelected(true);
	}
	
}
