/*
 * Lets the user type a stock code on an in-app keyboard and look it up on the server. A tap on the
 * info button, or message 3 on the handler, first checks the input and the network. It then shows
 * the top progress bar and starts a background POST. The worker thread posts the outcome back to
 * the handler, which hides the bar. The handler then either reports the server's reason or, on a
 * match, stores the code and name in Cache and closes the screen.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.KeyboardUtil;
import cn.meltatra.qimxsrcf.utils.MyKeyBoradView;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;
import cn.meltatra.qimxsrcf.utils.OwnTextWatcher;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 股票查询界面
 * 
 */
public class StockSearchActivity extends Activity implements View.OnClickListener {
	private Editable editable;
	private ImageView back, clear_code;
	private EditText code_input;
	private Button checkinfo_btn;
	private String code, title;
	private SharedPreferences se;
	private LinearLayout num_keyboard, eng_keyboard;// 数字键盘与英文键盘
	private MyKeyBoradView mKeyBoradView;
	private ProgressBar top_progressBar;
	/**
	 * Runs on the main thread. Every message first hides the progress bar, including messages 20
	 * to 22, which show the number keyboard, the letter keyboard or neither.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			top_progressBar.setVisibility(View.GONE);

			switch (msg.what) {
			case 0:
				String sdata = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(sdata);

					// Reply with success 0: the server's reason text is shown to the user as a
					// toast.
					Toast.makeText(StockSearchActivity.this,
							jobj.getString("reason"), Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 1:
				String data1 = (String) msg.obj;
				try {
					JSONObject jobj1 = new JSONObject(data1);
					// Reply with success 2: the reason goes only to standard output, so the user
					// sees nothing but the bar disappearing.
					System.out.println(jobj1.getString("reason"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				JSONObject stockJsonObject = (JSONObject) msg.obj;
				try {
					// getString throws when a key is absent, so a missing code also skips the
					// name. Both fields then keep their earlier values, possibly null, and those
					// values are cached below.
					if (stockJsonObject.getString("code") != null) {
						code = stockJsonObject.getString("code");
					}
					if (stockJsonObject.getString("name") != null) {
						title = stockJsonObject.getString("name");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The cached code is the "code" field from the server reply, which may differ
				// from the text as typed.
				Cache.searcheCode = code;
				Cache.searcheName = title;
				// Set only here, after a match; the back button in onClick sets it to false.
				Cache.Search_restart = true;
				finish();
				break;
			case 3:
				// Same checks as the info button in onClick, for a lookup requested through
				// message 3.
				if ("".equals(code_input.getText().toString())) {
					Toast.makeText(StockSearchActivity.this, "股票代码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!NetUtil.isNetworkAvailable(StockSearchActivity.this)) {
						Toast.makeText(StockSearchActivity.this, "无可用网络连接",
								Toast.LENGTH_SHORT).show();
						return;
					}

					top_progressBar.setVisibility(View.VISIBLE);
					initThread(0, 0);
				}

				break;
			// A network or parse failure of the lookup.
			case 4:
				Toast.makeText(StockSearchActivity.this, "无可用网络连接",
						Toast.LENGTH_SHORT).show();
				break;
			case 20:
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_search);

		se = getSharedPreferences("UserData", Context.MODE_PRIVATE);

		initResource();
		initClearIcon();
		AddClickListener();
		AddTextChangeListener();
	}

	private void initResource() {
		back = (ImageView) findViewById(R.id.stock_search_backbtn);
		mKeyBoradView = (MyKeyBoradView) findViewById(R.id.stock_search_keyboardview);

		top_progressBar = (ProgressBar) findViewById(R.id.stock_search_top_progressBar);

		code_input = (EditText) findViewById(R.id.stock_search_input);
		editable = code_input.getText();

		// API level 10 and below: the field gets no input type at all, so no system keyboard opens
		// for it.
		if (Build.VERSION.SDK_INT <= 10) {
			// 屏蔽系统软键盘，防止自定义键盘盖住光标
			code_input.setInputType(InputType.TYPE_NULL);
		} else {
			// 3.0以上系统通过反射关闭获取焦点时弹出的系统软键盘
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				// getMethod finds only public methods. If the lookup or the call fails, the error
				// is printed and the hidden soft-input mode set above still applies.
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(code_input, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		clear_code = (ImageView) findViewById(R.id.stock_search_clear);

		checkinfo_btn = (Button) findViewById(R.id.stock_search_info_btn);

		num_keyboard = (LinearLayout) findViewById(R.id.num_keyboard);
		// The number keyboard shows from the start; the letter keyboard keeps its layout
		// visibility until message 21 switches to it.
		num_keyboard.setVisibility(View.VISIBLE);
		eng_keyboard = (LinearLayout) findViewById(R.id.eng_keyboard);
		// The helper receives the input field, the handler and the keyboard view; the created
		// object is not kept in a field.
		new KeyboardUtil(this, this, code_input, handler,
				mKeyBoradView, 3, "查看资讯");
	}

	private void AddClickListener() {
		back.setOnClickListener(this);
		clear_code.setOnClickListener(this);
		checkinfo_btn.setOnClickListener(this);
		code_input.setOnTouchListener(new KeyBoardClickListener());
		code_input.addTextChangedListener(new OwnTextWatcher(12, this,
				code_input));
	}

	/**
	 * 对文本按钮做出相应的调整
	 * */
	private void initClearIcon() {
		// Sets the icon only once, at creation; afterwards the watcher in AddTextChangeListener
		// keeps it in step with the text.
		if (code_input.getText().toString().length() > 0) {
			clear_code.setVisibility(View.VISIBLE);
		} else {
			clear_code.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 文本框变动事件
	 * */
	private void AddTextChangeListener() {
		code_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// INVISIBLE rather than GONE keeps the icon's space in the layout, so the row does
				// not shift as text comes and goes.
				if (s.length() > 0) {
					clear_code.setVisibility(View.VISIBLE);
				} else {
					clear_code.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stock_search_backbtn:
			// Leaving without a match sets to false the flag that case 2 of the handler sets to
			// true.
			Cache.Search_restart = false;
			finish();
			break;
		case R.id.stock_search_clear:
			// editable is the buffer taken from code_input in initResource, so this empties the
			// field itself, and the text watcher then hides the clear icon.
			editable.clear();
			break;
		case R.id.stock_search_info_btn:
			// An empty field gets a toast and no request; only a non-empty code with a network
			// connection reaches initThread.
			if ("".equals(code_input.getText().toString())) {
				Toast.makeText(this, "股票代码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				
				if (!NetUtil.isNetworkAvailable(this)) {
					Toast.makeText(this, "无可用网络连接", Toast.LENGTH_SHORT).show();
					return;
				}
				top_progressBar.setVisibility(View.VISIBLE);
				initThread(0, 0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only state 0, a stock lookup, is handled; stockid is never read. A network or parse failure
	 * sends message 4.
	 */
	private void initThread(final int state, final int stockid) {

		new Thread() {
			public void run() {
				super.run();

				switch (state) {
				case 0:
					Map<String, String> params = new HashMap<String, String>();
					// Uses the session id saved in UserData, or an empty string when none is
					// stored. The stock code is the field text as read when the thread runs, not
					// when the button was tapped.
					params.put("sessionid", se.getString("sessionid", ""));
					params.put("stockcode", code_input.getText().toString()
							+ "");
					params.put("count", 0 + "");
					try {
						byte[] buff = NetService.sendPostRequest(Cache.mainPath
								+ "Mobil/GetStockInfo.aspx", params, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(buff));
						Log.i("YUNCUNCHU", "===" + new String(buff));
						// Maps success to handler messages: 0 goes to 0 with the raw reply, 1 goes
						// to 2 with the stock object, and 2 goes to 1 with the raw reply. Any
						// other value sends nothing, so the progress bar stays visible.
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(buff);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							Message msg = handler.obtainMessage(2);
							msg.obj = jsonObject.getJSONObject("stock");
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg = handler.obtainMessage(1);
							msg.obj = new String(buff);
							handler.sendMessage(msg);

						}
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(4);
					}
					break;

				default:
					break;
				}

			}
		}.start();

	}

	/**
	 * Every touch on the input shows the number keyboard. Returning false lets the field still
	 * handle the touch, for example to place the cursor.
	 */
	class KeyBoardClickListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			num_keyboard.setVisibility(View.VISIBLE);
			return false;
		}
	}
}
