/*
 * Edits one stock block: it loads the block's stocks from the server, lets the user add stocks by
 * code with an in-app keyboard, reorder or delete them in a draggable list and rename the block,
 * then posts the result back. Network work runs on threads started by initThread with a state
 * number. Each outcome returns as a Message code to handler on the UI thread, which also drives
 * the keyboard panels. setStockLists is shared by these paths: message 2 fills it, message 4 grows
 * it, and the adapter wraps that same list, so initCode serializes the order currently on screen.
 */
package veldalor.f.cn;

import android.app.ListActivity;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.Stock;
import cn.meltatra.qimxsrcf.utils.KeyboardUtil;
import cn.meltatra.qimxsrcf.utils.MyKeyBoradView;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;
import cn.meltatra.qimxsrcf.utils.OwnTextWatcher;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockEditActivity extends ListActivity implements OnClickListener{
	private MyKeyBoradView mKeyBoradView;
	private Button wanCheng_btn,add_btn;
	private EditText code_inputs,modeName_ed;
	private IconicAdapter iconicAdapter;
	/**
	 * Null until the first load answers or a stock is added. Message 23 closes the screen only
	 * while it is still null. ArrayAdapter keeps this exact list, so drags and deletes through the
	 * adapter change it too.
	 */
	private List<Stock> setStockLists;
	private ProgressBar progressBar,wancheng_progressBar,add_progressBar;
	private ImageView clear_code,clear_modeName;
	private Editable editable;
	private SharedPreferences se;
	private LinearLayout num_keyboard,eng_keyboard;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_edit);
		// Every request sends the "sessionid" stored here, or an empty string when none is saved.
		se = getSharedPreferences("UserData", MODE_PRIVATE);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		initResource();
		// The name is set before AddTextChangeListener registers its watchers, so the preset text
		// does not change the clear icon; the focus listener decides it later.
		showBlockName();
		AddClickListener();
		AddTextChangeListener();

		// State 0 loads the block's stocks, and the list stays empty until message 2 arrives.
		initThread(0);
	}

	private void initResource(){
		modeName_ed=(EditText)findViewById(R.id.stock_edit_modename_input);
		mKeyBoradView=(MyKeyBoradView)findViewById(R.id.stock_edit_keyboardview);
		wanCheng_btn=(Button)findViewById(R.id.stock_edit_wancheng);
		clear_modeName=(ImageView)findViewById(R.id.stock_edit_clear_modename);
		code_inputs=(EditText)findViewById(R.id.stock_edit_code_input);
		editable=code_inputs.getText();
		//初始化输入法
		if (Build.VERSION.SDK_INT<=10) {
			code_inputs.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        try {
	            Class<EditText> cls = EditText.class;
	            Method setShowSoftInputOnFocus;
	            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
	                    boolean.class);
	            setShowSoftInputOnFocus.setAccessible(true);
	            setShowSoftInputOnFocus.invoke(code_inputs, false);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
		add_btn=(Button)findViewById(R.id.stock_edit_add_btn);
		clear_code=(ImageView)findViewById(R.id.stock_edit_clear_code);
		progressBar=(ProgressBar)findViewById(R.id.stock_edit_progressBar);
		wancheng_progressBar=(ProgressBar)findViewById(R.id.stock_edit_wancheng_progressBar);
		add_progressBar=(ProgressBar)findViewById(R.id.stock_edit_add_progressBar);
		num_keyboard=(LinearLayout)findViewById(R.id.num_keyboard);
		eng_keyboard=(LinearLayout)findViewById(R.id.eng_keyboard);
		// The KeyboardUtil instance is not kept; it receives the code field, the handler and the
		// keyboard view.
		new KeyboardUtil(this,this, code_inputs, handler, mKeyBoradView, 9 ,"添加股票");

	}
	
	private void AddClickListener() {
		//完成
		wanCheng_btn.setOnClickListener(this);
		//添加
		add_btn.setOnClickListener(this);
		//清除修改后的板块名称
		clear_modeName.setOnClickListener(this);
		//清除股票代码
		clear_code.setOnClickListener(this);
		//键盘点击事件监听
		code_inputs.setOnTouchListener(new KeyBoardClickListener());
		//限制股票代码和板块名称的字符
		code_inputs.addTextChangedListener(new OwnTextWatcher(12, this, code_inputs));
		modeName_ed.addTextChangedListener(new OwnTextWatcher(20, this, modeName_ed));
		modeName_ed.setOnTouchListener(new Stock_mode_TouchListener());
		modeName_ed.setOnFocusChangeListener(new Stock_mode_ForcusListener());
		code_inputs.setOnFocusChangeListener(new Stock_code_ForcusListener());
	}
	
	/**
	 * 为输入框显示已有文字
	 */
	private void showBlockName() {
		// getStringExtra returns null when "blockName" is absent, and setText(null) leaves the
		// field empty.
		modeName_ed.setText(getIntent().getStringExtra("blockName"));
	}
	/**
	 * 监听输入框文字变化，达到显示右边去除图片的目的
	 */
	private void AddTextChangeListener(){
		modeName_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This watcher ignores focus, so the icon follows the text on every change, while
				// the focus listener shows it only when focused.
				if (s.length()>0) {
					clear_modeName.setVisibility(View.VISIBLE);
				}else {
					clear_modeName.setVisibility(View.INVISIBLE);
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
		
		code_inputs.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()>0) {
					clear_code.setVisibility(View.VISIBLE);
				}else {
					clear_code.setVisibility(View.INVISIBLE);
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
		case R.id.stock_edit_clear_modename:
			modeName_ed.setText("");
			break;
		case R.id.stock_edit_wancheng:
			// Without a network, message 23 shows a toast and closes the screen only if nothing
			// has loaded yet. Otherwise the spinner replaces the button, and the handler restores
			// both when any message arrives.
			if (!NetUtil.isNetworkAvailable(StockEditActivity.this)) {
				handler.sendEmptyMessage(23);
			}else {
				wanCheng_btn.setVisibility(View.INVISIBLE);
				wancheng_progressBar.setVisibility(View.VISIBLE);
				initThread(2);
			}
			break;
		case R.id.stock_edit_clear_code:
			code_inputs.getText().clear();
			break;
		case R.id.stock_edit_add_btn:
			// Validation happens in message 9 on the UI thread. That message's reset brings the
			// button back first, and the request branch hides it again.
			add_btn.setVisibility(View.INVISIBLE);
			add_progressBar.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(9);
			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * @param state：
	 * 0初始化listView;
	 * 1查询是否有这只股票
	 * 2完成修改
	 * 3延迟后显示数字键盘
	 */
	private void initThread(final int state) {
		// Each call starts a fresh thread. Results reach the views only through handler messages,
		// because views must be touched on the UI thread.
		new Thread(){
			public void run() {
				super.run();
				switch (state) {
				case 0:
					
					Map<String, String> params=new HashMap<String, String>();
					params.put("sessionid", se.getString("sessionid", ""));
					// A missing "blockid" extra is sent as "0".
					params.put("blockid", getIntent().getIntExtra("blockid", 0)+"");
					try {
						// new String(response) decodes the reply with the platform default
						// charset, not the "utf-8" passed for the request.
						byte[] response=NetService.sendPostRequest(Cache.mainPath+"Mobil/GetBlockInfo.aspx", params,"utf-8");
						JSONObject jsonObject=new JSONObject(new String(response));
						// The server answers with a "success" code. 0 carries a "reason" sent to
						// message 0, 1 carries data, and 2 goes to message 1, which prints its
						// "reason". Any other code, or a parse or network exception, sends message
						// 23, which closes the screen, since a save without the block would empty it.
						if (jsonObject.getInt("success")==0) {
							Message msg=handler.obtainMessage(0);
							msg.obj=new String(response);
							handler.sendMessage(msg);
						}else if (jsonObject.getInt("success")==1) {
							// If success is 1 but "block" or "stocks" is absent, no message is
							// sent: the spinner stays up and setStockLists stays null.
							if (jsonObject.has("block")&&jsonObject.getJSONObject("block")!=null) {
								JSONObject block=jsonObject.getJSONObject("block");
								if (block.has("stocks")&&block.getJSONArray("stocks")!=null) {
									JSONArray jsonArray=block.getJSONArray("stocks");
									List<Stock> stockSetList=new ArrayList<Stock>();
									// Stocks keep the server's order. An entry without "code" or
									// "name" leaves that field unset.
									for (int i = 0; i < jsonArray.length(); i++) {
										Stock stock=new Stock();
										JSONObject jobj=jsonArray.getJSONObject(i);
										if (jobj.has("code")&&jobj.getString("code")!=null) {
											stock.setStockCode(jobj.getString("code"));
										}
										if (jobj.has("name")&&jobj.getString("name")!=null) {
											stock.setStockName(jobj.getString("name"));
										}
										stockSetList.add(stock);
									}
									Message msg=handler.obtainMessage(2);
									msg.obj=stockSetList;
									handler.sendMessage(msg);
								}
							}
						}else if (jsonObject.getInt("success")==2) {
							Message msg=handler.obtainMessage(1);
							msg.obj=new String(response);
							handler.sendMessage(msg);
						}else {
							handler.sendEmptyMessage(23);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(23);
					}
					
					break;
				case 1:
					Map<String, String> params1=new HashMap<String, String>();
					params1.put("sessionid", se.getString("sessionid", "") );
					params1.put("stockcode",code_inputs.getText().toString() );
					if (setStockLists!=null) {
						// "count" is the current list size, or 0 before anything has loaded.
						params1.put("count",setStockLists.size()+"" );
					}else {
						params1.put("count","0" );
					}
					
					try {
						byte[] response=NetService.sendPostRequest(Cache.mainPath+"Mobil/GetStockInfo.aspx", params1, "utf-8");
						JSONObject jsonObject1=new JSONObject(new String(response));
						// Code 0 becomes a reason toast (message 3), code 1 passes the "stock"
						// object to message 4, and code 2 goes to message 1. Any other code or
						// exception sends nothing, so the add button stays hidden behind its
						// spinner until some other message arrives.
						if (jsonObject1.getInt("success")==0) 
						{
							Message msg=handler.obtainMessage(3);
							msg.obj=new String(response);
							handler.sendMessage(msg);
						}else if (jsonObject1.getInt("success")==1) 
						{
							Message msg=handler.obtainMessage(4);
							msg.obj=jsonObject1.getJSONObject("stock");
							handler.sendMessage(msg);
						}else if(jsonObject1.getInt("success")==2) {
							Message msg=handler.obtainMessage(1);
							msg.obj=new String(response);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					break;
				case 2:
					Map<String, String> params2=new HashMap<String, String>();
					params2.put("sessionid", se.getString("sessionid", "") );
					params2.put("blockid", getIntent().getIntExtra("blockid", 0)+"" );
					params2.put("blockname",modeName_ed.getText().toString() );
					// The codes are comma-joined in the adapter's current order, so drag
					// reordering decides the saved order.
					params2.put("stockcodes",initCode());
					try {
						byte[] response=NetService.sendPostRequest(Cache.mainPath+"Mobil/SetBlockInfo.aspx", params2, "utf-8");
						JSONObject jsonObject2=new JSONObject(new String(response));
						// Code 1 goes to message 5, which closes the screen after showing the
						// server's "msg". Codes 0 and 2 only print the reason. Other codes or
						// exceptions send nothing.
						if (jsonObject2.getInt("success")==0) {
							Message msg=handler.obtainMessage(0);
							msg.obj=new String(response);
							handler.sendMessage(msg);
						}else if (jsonObject2.getInt("success")==1) {
							Message msg=handler.obtainMessage(5);
							msg.obj=new String(response);
							handler.sendMessage(msg);
						}else if(jsonObject2.getInt("success")==2) {
							Message msg=handler.obtainMessage(1);
							msg.obj=new String(response);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case 3:
					try {
						// Message 7 is posted about 50 ms after the touch, after the touch
						// listener has returned.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(7);
					break;

				default:
					break;
				}
				
			}
		}.start();
	}
	
	
	/**
	 * 处理网络结果及界面更新
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first hides all three spinners and shows both buttons, so any network
			// outcome restores the controls. Branches that start new work hide them again.
			progressBar.setVisibility(View.GONE);
			wancheng_progressBar.setVisibility(View.GONE);
			add_progressBar.setVisibility(View.GONE);
			add_btn.setVisibility(View.VISIBLE);
			wanCheng_btn.setVisibility(View.VISIBLE);
			switch (msg.what) {
			
			case 0:
				String data=(String) msg.obj;
				try {
					JSONObject jobj=new JSONObject(data);
					// The reason only goes to standard output; nothing is shown to the user.
					System.out.println(jobj.getString("reason"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				String data1=(String) msg.obj;
				try {
					JSONObject jobj1=new JSONObject(data1);
					System.out.println(jobj1.getString("reason"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// The server's list replaces any local one. The cast below requires the layout's
				// list view to be a DraggableListView.
				setStockLists=(List<Stock>) msg.obj;
				iconicAdapter=new IconicAdapter(StockEditActivity.this,setStockLists );
				setListAdapter(iconicAdapter);
				DraggableListView listView=(DraggableListView) getListView();
				listView.setDropListener(onDrop);
				listView.setRemoveListener(onRemove);
				listView.getAdapter();
				break;
			case 3:
				String sdata=(String) msg.obj;
				try {
					JSONObject jobj=new JSONObject(sdata);
					Toast.makeText(StockEditActivity.this, jobj.getString("reason"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				JSONObject stockJsonObject=(JSONObject) msg.obj;
				Stock newStock=new Stock();
				try {
					String code = "";
					// getString throws JSONException when "code" or "name" is missing; the catch
					// below then skips adding the stock.
					if (stockJsonObject.getString("code")!=null) {
						code=stockJsonObject.getString("code");
						newStock.setStockCode(code);
					}
					if (stockJsonObject.getString("name")!=null) {
						String name=stockJsonObject.getString("name");
						newStock.setStockName(name);
					}
					// The list may still be null if the initial load has not answered, so it is
					// created here before hasCode iterates it.
					if (setStockLists==null) {
						setStockLists=new ArrayList<Stock>();
					}
					// Duplicates are matched by exact string equality against the code the server
					// returned. For example, with "600000" already listed, a reply with code
					// "600000" only shows the toast and keeps the input. A new stock goes to index
					// 0, so it appears on top.
					if (!hasCode(code)) {
						setStockLists.add(0, newStock);
						code_inputs.getText().clear();
						// Message 6 rebuilds the adapter around the grown list.
						handler.sendEmptyMessage(6);
					}else {
						Toast.makeText(StockEditActivity.this, "股票代码有重复", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				String datas=(String) msg.obj;
				Log.i("OFFLINE", "datas=="+datas);
				try {
					JSONObject jobj=new JSONObject(datas);
					// When "msg" is blank nothing is shown and the screen stays open. Success is
					// checked again, although this message is sent only for code 1.
					if (jobj.getString("msg")!=null&&!jobj.getString("msg").trim().equals("")) {
						if(jobj.getInt("success")==1) {
							Toast.makeText(StockEditActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
							finish();
						}else {
							Toast.makeText(StockEditActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 6:
				// A new adapter and new listeners are built around the same list instead of
				// calling notifyDataSetChanged.
				iconicAdapter=new IconicAdapter(StockEditActivity.this,setStockLists );
				setListAdapter(iconicAdapter);
				DraggableListView listView2=(DraggableListView) getListView();
				listView2.setDropListener(onDrop);
				listView2.setRemoveListener(onRemove);
				listView2.getAdapter();
				break;
			case 7:
				num_keyboard.setVisibility(View.VISIBLE);
				break;
			case 9:
				// An empty code never reaches the network. Otherwise both keyboard panels are
				// hidden and state 1 looks up the code.
				if ("".equals(code_inputs.getText().toString())) {
					Toast.makeText(StockEditActivity.this, "股票代码不能为空", Toast.LENGTH_SHORT).show();
				}else {
					if (!NetUtil.isNetworkAvailable(StockEditActivity.this)) {
						handler.sendEmptyMessage(23);
					}else {
						num_keyboard.setVisibility(View.GONE);
						eng_keyboard.setVisibility(View.GONE);
						add_btn.setVisibility(View.INVISIBLE);
						add_progressBar.setVisibility(View.VISIBLE);
						initThread(1);
					}
				}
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
			case 23:
				Toast.makeText(StockEditActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
				// Once a list exists, a lost connection only shows the toast and editing
				// continues.
				if (setStockLists==null) {
					finish();
				}
				break;
			default:
				break;
			}
		};
	};
	
	class IconicAdapter extends ArrayAdapter<Stock>{
		private List<Stock> lists;
		
		/**
		 * The context argument is not used; the outer activity is passed to super together with
		 * the same list reference that lists keeps.
		 */
		IconicAdapter(Context context,List<Stock> list) {
			super(StockEditActivity.this, R.layout.row, list);
			this.lists=list;
		}
		
		/**
		 * The cast holds because message 2 and message 4 both supply an ArrayList.
		 */
		public ArrayList<Stock> getList(){
			return (ArrayList<Stock>)lists;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row	= convertView;
			if (row==null) {
				LayoutInflater inflater = getLayoutInflater();  
		        row=inflater.inflate(R.layout.row, parent, false);  
			}
			TextView label=(TextView) row.findViewById(R.id.label);
			TextView codeText=(TextView) row.findViewById(R.id.gupiaoshanchudaima);
			TextView shanchu=(TextView) row.findViewById(R.id.gpshanchu);
			label.setText(lists.get(position).getStockName());
			codeText.setText(lists.get(position).getStockCode());
			// position is captured when the row is bound. notifyDataSetChanged rebinds the visible
			// rows, so later taps use current indices.
			shanchu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IconicAdapter.this.lists.remove(position);
					IconicAdapter.this.notifyDataSetChanged();
				}
			});
			return row;
		}
	}
	
	private DraggableListView.DropListener onDrop =
			new DraggableListView.DropListener() {
				public void drop(int from, int to) {
					// Removing before inserting shifts indices. For example, with [A,B,C] and a
					// drop from 0 to 2, removing A gives [B,C], and inserting at 2 gives [B,C,A].
					Stock item=iconicAdapter.getItem(from);
					
					iconicAdapter.remove(item);
					iconicAdapter.insert(item, to);
				}
			};

	private DraggableListView.RemoveListener onRemove =
			new DraggableListView.RemoveListener() {
				public void remove(int which) {

					// The removal goes through the adapter, so the list view refreshes, and the
					// change reaches setStockLists because both share one list.
					iconicAdapter.remove(iconicAdapter.getItem(which));
				}
			};
			
	/**
	 * 判断用户输入的股票代码是否重复
	 * @param code
	 * @return
	 */
	private boolean hasCode(String code) {
		// A linear scan that requires setStockLists to be non-null, which message 4 ensures. A
		// stock with a null code never matches.
		boolean status=false;
		for (int i = 0; i < setStockLists.size(); i++) {
			String stockCode=setStockLists.get(i).getStockCode();
			if (code.equals(stockCode)) {
				status=true;
				break;
			}
		}
		return status;
	}
	/**
	 * 初始化stockcodes，以逗号分隔
	 * @return
	 */
	public String initCode(){
		// For example, a list of "600000" then "000001" gives "600000,000001". No adapter or an
		// empty list gives "", which saves the block with no codes.
		String stockCode="";
		if (iconicAdapter!=null) {
			if (iconicAdapter.getList().size()>0) {
				stockCode=iconicAdapter.getList().get(0).getStockCode();
				for (int i = 1; i < iconicAdapter.getList().size(); i++) {
					stockCode+=","+iconicAdapter.getList().get(i).getStockCode();
				}
				Log.i("YUNCUNCHU", "----"+stockCode);
				return stockCode;
			}else {
				return "";
			}
		}else {
			return "";
		}
	}
	/**
	 * 点击键盘响应事件，监听器
	 */
	class KeyBoardClickListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The system keyboard is hidden using the name field's window token. Each touch event,
			// whether down, move or up, starts its own state 3 thread.
			imm.hideSoftInputFromWindow(modeName_ed.getWindowToken(), 0);
			//延迟后显示数字键盘
			initThread(3);
			// Returning false lets the EditText still take focus and place the cursor.
			return false;
		}

	}
	
	/**
	 * 股票代码焦点变化监听器
	 */
	class Stock_code_ForcusListener implements OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear icon appears only while the field is focused and non-empty.
			if (hasFocus&&code_inputs.getText().toString().length()>0) {
				clear_code.setVisibility(View.VISIBLE);
			}else {
				clear_code.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	/**
	 * 股票板块名称焦点变化监听器
	 */
	class Stock_mode_ForcusListener implements OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus&&modeName_ed.getText().toString().length()>0) {
				clear_modeName.setVisibility(View.VISIBLE);
			}else {
				clear_modeName.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	/**
	 * 触摸板块名称输入框时隐藏自定义键盘
	 */
	class Stock_mode_TouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Message 22 hides both in-app keyboard panels. Returning false lets the name field
			// take focus normally.
			handler.sendEmptyMessage(22);
			return false;
		}
		
	}
}
