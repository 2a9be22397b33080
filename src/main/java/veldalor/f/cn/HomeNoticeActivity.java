/*
 * Loads a list of notices from the server, lets the user toggle each notice's alert flag by
 * tapping it, and posts all the flags back when the over button is pressed. onCreate finds the
 * views, sets the listeners and starts initThread(0). A background thread posts the session id,
 * stored under UserData, reads the reply's success code and posts a message to the handler on the
 * UI thread. Message 2 fills the list, 3 marks Cache.home_notice and closes the screen, 0 and 1
 * print the reply's reason, and 4 shows a no-network toast.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.adapter.HomeNoticeAdapter;
import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.Notice;
import cn.meltatra.qimxsrcf.utils.JsonUtil;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNoticeActivity extends Activity implements View.OnClickListener {

	private ListView mListView;
	private ImageView back;
	private Button over;
	private ProgressBar progressbar,overProgressbar;
	private HomeNoticeAdapter noticeAdapter;
	/**
	 * Stays null until message 2 arrives. It is assigned on the UI thread and read by initCode on
	 * the save thread.
	 */
	private List<Notice> noticeLists;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_notice);
		initResources();
		initClickListener();
		initThread(0);
	}

	public void initResources() {
		sp = getSharedPreferences("UserData", MODE_PRIVATE);
		back = (ImageView) findViewById(R.id.notice_back);
		over = (Button) findViewById(R.id.notice_over);
		mListView = (ListView) findViewById(R.id.notice_listview);
		progressbar = (ProgressBar) findViewById(R.id.notice_progressbar);
		overProgressbar = (ProgressBar) findViewById(R.id.notice_over_progressBar);
	}

	public void initClickListener() {
		back.setOnClickListener(this);
		over.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_back:
			finish();
			break;
		case R.id.notice_over:
			// With no network, message 4 is sent directly and no thread starts, so only the toast
			// and the indicator reset take place.
			if(!NetUtil.isNetworkAvailable(this)) {
				handler.sendEmptyMessage(4);
			} else {
				// The button is hidden while the save runs so it cannot be pressed again. The
				// handler restores it when any reply message arrives.
				overProgressbar.setVisibility(View.VISIBLE);
				over.setVisibility(View.GONE);
				initThread(1);
			}
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Created as a field with the no-argument constructor, so it is bound to the looper of the
	 * thread that builds the activity. handleMessage therefore runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first resets both progress bars and the over button, whether it comes
			// from a load, a save or the network check.
			progressbar.setVisibility(View.INVISIBLE);
			overProgressbar.setVisibility(View.GONE);
			over.setVisibility(View.VISIBLE);
			switch (msg.what) {
			// For error replies only the reason field is printed. The list and its flags are left
			// unchanged, so the user can press over again.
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

			case 2:
				// The object is the List<Notice> built by JsonUtil.parseNotice in state 0 of
				// initThread.
				noticeLists = (List<Notice>) msg.obj;
				noticeAdapter = new HomeNoticeAdapter(HomeNoticeActivity.this,noticeLists);
				mListView.setAdapter(noticeAdapter);
				
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						
						// Any nonzero alert becomes 0, and 0 becomes 1. The change is local until
						// over posts it through initCode.
						if (noticeLists.get(position).getAlert() == 0) {
							noticeLists.get(position).setAlert(1);
						} else {
							noticeLists.get(position).setAlert(0);
						}
						noticeAdapter.notifyDataSetChanged();
						
					}
				});
				break;
				
			case 3:
				
				String data3 = (String) msg.obj;
				
				try {
					JSONObject jobj = new JSONObject(data3);
					System.out.println(jobj.getString("msg"));
					// The flag is set and the screen closes only if the reply parses and contains
					// msg. Otherwise the exception is printed and the activity stays open.
					Cache.home_notice = true;
					HomeNoticeActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
			case 4:
				Toast.makeText(HomeNoticeActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * The network call runs off the main thread. Results return through handler so that views are
	 * touched only on the UI thread. If the request or JSON parsing throws, the error is printed
	 * and message 4 is sent.
	 */
	private void initThread(final int state) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				// State 0 loads the notices and state 1 saves the alert flags. Any other value
				// starts a thread that does nothing.
				switch (state) {
				case 0:
					Map<String, String> params = new HashMap<String, String>();
					params.put("sessionid",sp.getString("sessionid", ""));
					try {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/GetRoamAlert.aspx", params,"utf-8");
						JSONObject jsonObject = new JSONObject(new String(data));
						// A success value other than 0, 1 or 2 sends no message, so the loading
						// indicator stays as it is.
						if (jsonObject.getInt("success") == 0) {// 出错
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {// 正确
							List<Notice> notices = JsonUtil.parseNotice(jsonObject.getJSONArray("data"));
							Message msg = handler.obtainMessage(2);
							msg.obj = notices;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {// 参数错误
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(4);
					}
					break;

				case 1:
					Map<String, String> param = new HashMap<String, String>();
					param.put("sessionid",sp.getString("sessionid", ""));
					// initCode runs on this background thread. If the list never loaded, alerts is
					// sent as the empty result described on initCode.
					param.put("alerts", initCode());
					
					try {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/PostRoamAlert.aspx", param,"utf-8");
					
						JSONObject jsonObject = new JSONObject(new String(data));
						
						Log.i("OFFLINE", "------>>>>>" + new String(data));
						
						if (jsonObject.getInt("success") == 0) {// 出错
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {// 正确
							// A successful save maps to message 3, not 2, so the list is not
							// rebuilt.
							Message msg = handler.obtainMessage(3);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {// 参数错误
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(data);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(4);
					}
					break;
				}
				
			}
		}.start();
	}
	
	/**
	 * Builds the alerts string as roamId|alert pairs joined by commas. For example, ids 5 and 7
	 * with alerts 1 and 0 give "5|1,7|0". An empty or not yet loaded list gives "".
	 */
	public String initCode(){
		String code = "";
		if(noticeLists!=null && noticeLists.size()>0){
			code = noticeLists.get(0).getRoamId()+"|"+noticeLists.get(0).getAlert();
			// The loop starts at index 1 because the first pair is written above without a leading
			// comma.
			for(int i=1;i<noticeLists.size();i++){
				code = code+","+noticeLists.get(i).getRoamId()+"|"+noticeLists.get(i).getAlert();
			}
			Log.i("YUNCUNCHU", "----"+code);
		}
		
		return code;
	}
}
