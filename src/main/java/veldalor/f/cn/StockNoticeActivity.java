/*
 * Shows a user's list of stock alerts, each with three flag fields, lets them edit it, and posts
 * the edited list back to a server. onCreate finds the views, swaps the system keyboard for a
 * custom keyboard view, and starts a background load; the reply reaches the screen through the
 * shared handler. After startup, most UI changes go through that handler: it adds looked-up
 * stocks, flips alert flags, removes entries, toggles keyboard panels, and closes the screen when
 * loading fails or a submit succeeds. noticeLists and noticeAdapter are set by the first
 * successful load, and the add, flag, remove and submit messages all dereference them.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.adapter.StockNoticeAdapter;
import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.Notice;
import cn.meltatra.qimxsrcf.utils.JsonUtil;
import cn.meltatra.qimxsrcf.utils.KeyboardUtil;
import cn.meltatra.qimxsrcf.utils.MyKeyBoradView;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StockNoticeActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private Button over, add;
	private ProgressBar progressbar, addProgressbar, overProgressbar;
	private ListView mListView;
	private EditText code_input;
	private Editable editable;
	private ImageView clear;
	/**
	 * Stays null until what 2 delivers the loaded list; what 0, 1 and 8 test for null to tell
	 * whether loading ever succeeded.
	 */
	private List<Notice> noticeLists;
	/**
	 * Built over noticeLists in what 2; each later edit to the list is followed by
	 * notifyDataSetChanged so the rows redraw.
	 */
	private StockNoticeAdapter noticeAdapter;
	private SharedPreferences sp;
	private MyKeyBoradView mKeyBoradView;
	/**
	 * Two keyboard panels: touching the input shows the numeric one, and what 20, 21 and 22 switch
	 * between them or hide both.
	 */
	private LinearLayout num_keyboard, eng_keyboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_notice);
		// initResources must run first because the listener setup and the text watcher use the
		// views it finds; the load starts last so every view the handler touches already exists
		// when the reply arrives.
		initResources();
		initClickListener();
		AddTextChangeListener();
		initThread(0);
	}

	public void initResources() {
		// The sessionid kept in this preference file is sent with every request in initThread.
		sp = getSharedPreferences("UserData", Context.MODE_PRIVATE);
		mKeyBoradView = (MyKeyBoradView) findViewById(R.id.stock_notice_keyboardview);
		back = (ImageView) findViewById(R.id._notice_back);
		clear = (ImageView) findViewById(R.id.stock_notice_clear_code);// 清除按钮
		over = (Button) findViewById(R.id._notice_over);
		add = (Button) findViewById(R.id.stock_notice_add_btn);
		mListView = (ListView) findViewById(R.id._notice_listview);
		code_input = (EditText) findViewById(R.id.stock_notice_code_input);
		editable = code_input.getText();
		// 将软键盘去除
		if (Build.VERSION.SDK_INT <= 10) {
			code_input.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(code_input, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		progressbar = (ProgressBar) findViewById(R.id._notice_progressbar);
		addProgressbar = (ProgressBar) findViewById(R.id.stock_notice_add_progressBar);
		overProgressbar = (ProgressBar) findViewById(R.id._notice_over_progressBar);
		
		// These panels are shown and hidden by the touch listener and by handler what 20 to 22;
		// the KeyboardUtil created below gets the same handler and input field.
		num_keyboard = (LinearLayout) findViewById(R.id.num_keyboard);
		eng_keyboard = (LinearLayout) findViewById(R.id.eng_keyboard);
		// 自定义键盘
		new KeyboardUtil(StockNoticeActivity.this,
				StockNoticeActivity.this, code_input, handler, mKeyBoradView, 6,"添加股票");
	}

	public void initClickListener() {
		back.setOnClickListener(this);
		over.setOnClickListener(this);
		add.setOnClickListener(this);
		clear.setOnClickListener(this);
		// 输入框触摸时显示数字键盘
		code_input.setOnTouchListener(new KeyBoardClickListener());
	}

	private void AddTextChangeListener() {
		code_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is shown only while the input holds text.
				if (s.length() > 0) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id._notice_back:
			// 返回
			StockNoticeActivity.this.finish();
			break;
		case R.id._notice_over:
			// 完成
			if (!NetUtil.isNetworkAvailable(StockNoticeActivity.this)) {
				// Reporting no network through what 8 gives the same toast and also closes the
				// screen if the list never loaded.
				handler.sendEmptyMessage(8);
			} else {
				// The button is hidden and its spinner shown; whatever reply the handler receives
				// restores both.
				over.setVisibility(View.INVISIBLE);
				overProgressbar.setVisibility(View.VISIBLE);
				initThread(2);
			}

			break;
		case R.id.stock_notice_clear_code:
			// 清除EditText
			code_input.getText().clear();
			break;
		case R.id.stock_notice_add_btn:
			// 添加股票代码到ListView
			add.setVisibility(View.INVISIBLE);
			addProgressbar.setVisibility(View.VISIBLE);
			// The emptiness and network checks run in handler what 6. Because the handler first
			// resets every button and spinner, an empty code leaves add visible again.
			handler.sendEmptyMessage(6);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs the network call for the given state off the UI thread and reports back only through
	 * handler. 0 loads the alert list, 1 looks up the typed code, and 2 submits the list. An
	 * exception sends what 8, as no network does. If success is not 0, 1 or 2, no message is sent,
	 * so the spinner shown for that request stays visible.
	 */
	private void initThread(final int state) {

		new Thread() {
			@Override
			public void run() {
				super.run();
				// The server's success value maps to what: 0 is a failure with a reason, 1 is the
				// result, and 2 goes to what 1, which prints the reason.
				switch (state) {
				case 0:
					Map<String, String> params = new HashMap<String, String>();
					params.put("sessionid", sp.getString("sessionid", ""));
					try {
						byte[] response = NetService.sendPostRequest(Cache.mainPath
								+ "Mobil/GetStockAlert.aspx", params,
								"utf-8");
						// Logs the raw reply body before parsing.
						Log.i("PUSH", new String(response));
						JSONObject jsonObject = new JSONObject(new String(response));
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(response);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							// The data array is parsed into Notice objects and passed whole to
							// what 2.
							List<Notice> notices = JsonUtil
									.parseNotice2(jsonObject.getJSONArray("data"));
							Message msg = handler.obtainMessage(2);
							msg.obj = notices;
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(response);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(8);
					}
					break;
				case 1:
					Map<String, String> param = new HashMap<String, String>();
					param.put("sessionid", sp.getString("sessionid", ""));
					// The typed code is read from the EditText on this worker thread; count is
					// sent as "0".
					param.put("stockcode", code_input.getText().toString());
					param.put("count", "0");
					try {
						byte[] response = NetService.sendPostRequest(
								Cache.mainPath + "Mobil/GetStockInfo.aspx", param,
								"utf-8");
						JSONObject jsonObject = new JSONObject(new String(response));
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(11);
							msg.obj = new String(response);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							Message msg = handler.obtainMessage(9);
							// Only the nested stock object is passed on; what 9 reads its code and
							// name.
							msg.obj = jsonObject.getJSONObject("stock");
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(response);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(8);
					}
					break;
				case 2:
					Map<String, String> params_ = new HashMap<String, String>();
					params_.put("sessionid", sp.getString("sessionid", ""));
					// alerts carries the whole current list, serialized by initCode.
					params_.put("alerts", initCode());
					try {
						byte[] response = NetService.sendPostRequest(Cache.mainPath
								+ "Mobil/PostStockAlert.aspx", params_,
								"utf-8");
						JSONObject jsonObject = new JSONObject(
								new String(response));
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(response);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							Message msg = handler.obtainMessage(10);
							msg.obj = new String(response);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(response);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(8);
					}
					break;
				default:
					break;
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply starts by hiding all spinners and showing add and over, so each case
			// needs only to hide what it starts itself.
			progressbar.setVisibility(View.INVISIBLE);
			overProgressbar.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
			addProgressbar.setVisibility(View.GONE);// 添加股票进度条
			over.setVisibility(View.VISIBLE);
			switch (msg.what) {
			case 0:
				// The reply's reason is written to standard output only; a body without reason
				// just prints the JSONException.
				String data_0 = (String) msg.obj;
				try {
					JSONObject jobj_0 = new JSONObject(data_0);
					System.out.println(jobj_0.getString("reason"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If the list failed to load, nothing can be added or submitted: the screen closes,
				// here and in 1 and 8.
				if (noticeLists == null) {
					finish();
				}
				break;
			case 1:
				String data_1 = (String) msg.obj;
				try {
					JSONObject jobj_0 = new JSONObject(data_1);
					System.out.println(jobj_0.getString("reason"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (noticeLists == null) {
					finish();
				}
				break;
			case 2:
				// 加载股票数据
				noticeLists = (List<Notice>) msg.obj;
				noticeAdapter = new StockNoticeAdapter(StockNoticeActivity.this,
						noticeLists, handler);
				mListView.setAdapter(noticeAdapter);
				break;
			case 3:
				// 点击Icon的股票数据
				String info = (String) msg.obj;
				// obj must be "index-value"; for example "2-1" sets alerta of the item at position
				// 2 to "1". A non-numeric index makes parseInt throw.
				String[] split = info.split("-");
				Log.i("OFF", "IR活动==" + info);
				noticeLists.get(Integer.parseInt(split[0])).setAlerta(split[1]);
				noticeAdapter.notifyDataSetChanged();
				break;
			case 4:
				// 点击Icon的股票数据
				String info2 = (String) msg.obj;
				String[] split2 = info2.split("-");
				Log.i("OFF", "公告==" + info2);
				noticeLists.get(Integer.parseInt(split2[0])).setAlertb(split2[1]);
				noticeAdapter.notifyDataSetChanged();
				break;
			case 5:
				// 点击Icon的股票数据
				String info3 = (String) msg.obj;
				Log.i("OFF", "研报==" + info3);
				String[] split3 = info3.split("-");
				noticeLists.get(Integer.parseInt(split3[0])).setAlertc(split3[1]);
				noticeAdapter.notifyDataSetChanged();
				break;
			case 6:
				// 添加股票代码
				if ("".equals(code_input.getText().toString())) {
					// An empty code shows a toast and no request is made.
					Toast.makeText(StockNoticeActivity.this, "股票代码不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (!NetUtil.isNetworkAvailable(StockNoticeActivity.this)) {
					handler.sendEmptyMessage(8);
				} else {
					// Both keyboard panels are closed before the lookup starts.
					num_keyboard.setVisibility(View.GONE);// 收缩软键盘
					eng_keyboard.setVisibility(View.GONE);
					add.setVisibility(View.INVISIBLE);
					addProgressbar.setVisibility(View.VISIBLE);
					initThread(1);
				}

				break;
			case 7:
				// 删除股票代码
				int pos = (Integer) msg.obj;
				noticeLists.remove(pos);
				noticeAdapter.notifyDataSetChanged();
				break;
			case 8:
				// 网络连接失败
				Toast.makeText(StockNoticeActivity.this, "无可用网络连接",
						Toast.LENGTH_SHORT).show();
				if (noticeLists == null) {
					finish();
				}
				break;
			case 9:
				// 添加股票到列表
				JSONObject stockJsonObject = (JSONObject) msg.obj;
				Notice newNotice = new Notice();
				// 添加到列表
				try {
					// 获取股票名
					String code = "";
					// org.json's getString throws JSONException when the key is missing; that is
					// caught below, so a reply lacking code or name adds nothing.
					if (stockJsonObject.getString("code") != null) {
						code = stockJsonObject.getString("code");
						newNotice.setStkCode(code);
					}
					if (stockJsonObject.getString("name") != null) {
						String name = stockJsonObject.getString("name");
						newNotice.setStkName(name);
					}

					// A new entry starts with all three flags "0"; once inserted at the head of
					// the list, alertb is switched to "1".
					newNotice.setAlerta("0");
					newNotice.setAlertb("0");
					newNotice.setAlertc("0");
					// 判断是否有重复股票
					if (hasCode(code) == false) {
						// 添加到观察列表
						noticeLists.add(0, newNotice);
						// 将公告的新标签显示
						noticeLists.get(0).setAlertb("1");
						// 清空EditText代码栏
						code_input.getText().clear();
						// The input is cleared only after a successful add; on a duplicate it
						// keeps the typed code.
						noticeAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(StockNoticeActivity.this, "股票代码有重复",
								Toast.LENGTH_SHORT).show();
						// Returning here leaves handleMessage directly and has the same effect as
						// break.
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 10:
				// 提交成功，关闭页面
				StockNoticeActivity.this.finish();
				break;
			case 11:
				// what 11 is a failed lookup; the server's reason is shown as a toast and the list
				// stays unchanged.
				String datas = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(datas);
					Toast.makeText(StockNoticeActivity.this,
							jobj.getString("reason"), Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 20:
				// what 20 shows the numeric panel, 21 the letter panel, and 22 hides both.
				eng_keyboard.setVisibility(View.GONE);
				num_keyboard.setVisibility(View.VISIBLE);
				break;
			case 21:
				num_keyboard.setVisibility(View.GONE);
				eng_keyboard.setVisibility(View.VISIBLE);
				break;
			case 22:
				num_keyboard.setVisibility(View.GONE);
				eng_keyboard.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	// 判断是否有重复股票
	private boolean hasCode(String code) {
		String stockCode;
		boolean statu = false;
		// Linear scan comparing stock codes with equals; it stops at the first match. For example,
		// with codes A, B, C and input B, it returns true at i = 1.
		for (int i = 0; i < noticeLists.size(); i++) {
			stockCode = noticeLists.get(i).getStkCode();
			if (code.equals(stockCode)) {
				statu = true;
				break;
			}
		}
		return statu;
	}

	/**
	 * 初使化发送到服务器交易码
	 */
	public String initCode() {
		// Each entry becomes code|name|, then alertc, alertb and alerta joined with no separator;
		// entries are joined by commas. Two entries (X, N, c=0, b=1, a=0) and (Y, M, 1, 0, 0) give
		// "X|N|010,Y|M|100". An empty list gives an empty string.
		String code = "";
		if (noticeLists.size() > 0) {
			code = noticeLists.get(0).getStkCode() + "|"
					+ noticeLists.get(0).getStkName() + "|"
					+ noticeLists.get(0).getAlertc()
					+ noticeLists.get(0).getAlertb()
					+ noticeLists.get(0).getAlerta();

			// The loop starts at 1 because the first entry is written above without a leading
			// comma.
			for (int i = 1; i < noticeLists.size(); i++) {
				code += "," + noticeLists.get(i).getStkCode() + "|"
						+ noticeLists.get(i).getStkName() + "|"
						+ noticeLists.get(i).getAlertc()
						+ noticeLists.get(i).getAlertb()
						+ noticeLists.get(i).getAlerta();

			}
			Log.i("YUNCUNCHU", "----" + code);
		}
		return code;
	}

	/**
	 * 加载键盘
	 * */
	class KeyBoardClickListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch unconsumed, so the EditText still takes focus and
			// places the cursor.
			num_keyboard.setVisibility(View.VISIBLE);
			return false;
		}
	}

	/**
	 * 监听股票输入框
	 * */
	class Stock_code_ForcusListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button shows only while the field has focus and holds text, and it is
			// hidden whenever focus leaves.
			if (hasFocus) {
				if (code_input.getText().toString().length() > 0) {
					// 股票代码输入不为空显示清除按钮，否则隐藏清除按钮
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.INVISIBLE);
				}
			} else {
				clear.setVisibility(View.INVISIBLE);
			}
		}

	}

}
