/*
 * Login screen: it checks the typed account and password, sends them from a background thread and
 * turns the server's JSON reply into either a saved session plus a jump to HomeActivity, or an
 * error toast. All work from the background thread and from the layout size callback reaches the
 * views through one Handler, keyed by msg.what. initLogin copies the field text into loginName and
 * password; the login thread and the reply handler then read those fields. The UserData
 * preferences written on success are read back in onResume to refill the inputs, and the
 * UpdateData flag written there decides whether onCreate starts an UpdateManager thread.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.Base64Util;
import cn.meltatra.qimxsrcf.utils.MyRelativelView;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;
import cn.meltatra.qimxsrcf.utils.OwnTextWatcher;
import cn.meltatra.qimxsrcf.utils.UpdateManager;
import cn.meltatra.qimxsrcf.utils.VersionUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//用户登录页面
public class MainActivity extends Activity{
	private Button login_in;//登录按钮
	private EditText input_yourAcount;//输入用户账号
	private EditText input_yourScrect;//输入用户密码
	private TextView main_newacount;//注册新账号
	private TextView main_getpassord;//找回密码
	private ImageView image_Loginlogo;//登陆界面 列明星logo
	private TextView versionTV;//版本号
	private View regist_newAcount;//注册新账户的View
	private MyRelativelView scrollchanege;//关于自定义的子View此处是说当键盘弹出时,图标变更只显示两个一个输入框 两个按钮否则就全部显示的View
	/**
	 * These two codes share the Handler's msg.what space with the literal 3 (login reply) and 4
	 * (no network, or the login request threw).
	 */
	private final int SCROLLSIZECHANGE=0;//scroll滚动 变小
	private final int SCROLL_NO_CHANGE=1;//scroll滚动 不变
	private SharedPreferences se;//用户数据
	private SharedPreferences up;//更新数据
	private SharedPreferences uuidPrefs; //设备UUID数据
	private ImageView clear_Acount;
	private ImageView clear_password;
	/**
	 * Set by initLogin before the thread starts; login() sends them and case 3 stores them, so
	 * both read the values captured at click time.
	 */
	private String loginName;//用户账户
	private String password;//用户密码
	private JSONObject jsonObject;
	private ProgressBar login_progress;
	
	/**
	 * Created while the activity is built on the main thread, so it runs there; this is how the
	 * login thread and the size callback update the views.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLLSIZECHANGE:
				// The isShown guard makes repeated shrink callbacks harmless, because only the
				// first one hides the views and resets the scroll.
				if(image_Loginlogo.isShown()){
					scrollchanege.setSelected(true);
					scrollchanege.scrollTo(0, 0);
					image_Loginlogo.setVisibility(View.GONE);
					
					regist_newAcount.setVisibility(View.GONE);
					versionTV.setVisibility(View.GONE);
				}
				break;
			case SCROLL_NO_CHANGE:
				// Mirrors case 0: the views are restored only if the logo is currently hidden.
				if(!image_Loginlogo.isShown()){
					image_Loginlogo.setVisibility(View.VISIBLE);
					regist_newAcount.setVisibility(View.VISIBLE);
					versionTV.setVisibility(View.VISIBLE);
				}
				break;
				//登录请求返回结果
			case 3:
				// The reply body is parsed here; success 1 saves the session and opens the home
				// screen, success 0 shows the server's "reason", and any other value only hides
				// the progress bar.
				login_progress.setVisibility(View.GONE);
				String data=(String)msg.obj;
				try {
					jsonObject=new JSONObject(data);
					if(jsonObject.getInt("success")==1){
						SharedPreferences.Editor ed=se.edit();
						SharedPreferences.Editor upEdit=up.edit();
						try {
							ed.putString("loginName", loginName);
							ed.putString("sessionid", jsonObject.getString("sessionid"));
							ed.putInt("authentication", jsonObject.getInt("authentication"));
							ed.putInt("pay", jsonObject.getInt("pay"));
							ed.putString("nickName", input_yourAcount.getText().toString());
							ed.putString("Email", jsonObject.getString("email"));
							// The password is stored as Base64 of its UTF-8 bytes, the same
							// encoding login() sends; onResume decodes it back into the password
							// box.
							ed.putString("password", Base64Util.encode(password.getBytes("UTF-8")));
							ed.putBoolean("AutoLogin", true);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						// Storing "check" makes the next onCreate start the UpdateManager thread.
						upEdit.putString("Updates", "check");
						Cache.update=true;
						// commit() writes synchronously, so both preference files are saved before
						// the activity switch below.
						ed.commit();
						upEdit.commit();
						
						Intent intent=new Intent();
						intent.setClass(MainActivity.this, HomeActivity.class);
						startActivity(intent);
						// Finishing removes the login screen, so Back from the home screen does
						// not return here.
						MainActivity.this.finish();
					}else if(jsonObject.getInt("success")==0){
						login_in.setText("登 入");
						Toast.makeText(MainActivity.this, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Reached when the body is not valid JSON or a required key such as "success"
					// or "sessionid" is missing; the button label is reset so the user can retry.
					login_in.setText("登 入");
					Toast.makeText(MainActivity.this, "登录超时,请重新登录", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			// Sent both when no network is found before a request and when login() throws, so it
			// also resets the button and spinner.
			case 4:
				login_in.setText("登 入");
				login_progress.setVisibility(View.GONE);
				Toast.makeText(MainActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Starting at 0 means the first Back press always shows the toast, since the current time
	 * minus 0 is far above 1500.
	 */
	private long exitTime=0;//记录第一次按返回键的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		uuidPrefs=getSharedPreferences("UserUUID", Context.MODE_PRIVATE);
		se=getSharedPreferences("UserData",Context.MODE_PRIVATE);
		up=getSharedPreferences("UpdateData",Context.MODE_PRIVATE);
		// The update check runs only when a successful login has left the "check" flag; an empty
		// or missing value skips it.
		if(up.getString("Updates", "").equals("check")){
			UpdateManager mgr = new UpdateManager(MainActivity.this);
        	mgr.initThread(0, "", "aa");
		}
		
		
		MainActivity.px2dip(MainActivity.this,1184f);
		login_progress=(ProgressBar) findViewById(R.id.login_progress);
		input_yourAcount=(EditText)findViewById(R.id.main_input_yourAcount);
		input_yourScrect=(EditText)findViewById(R.id.main_input_yourScrect);
		//监听用户名最大输入字符数为20
		input_yourAcount.addTextChangedListener(new OwnTextWatcher(20,MainActivity.this,input_yourAcount));
		input_yourAcount.setOnFocusChangeListener(new input_yourAcount_ForcusListener());
		//监听密码最大输入字符为20
		input_yourScrect.addTextChangedListener(new OwnTextWatcher(20, MainActivity.this, input_yourScrect));
		input_yourScrect.setOnFocusChangeListener(new input_yourScrect_ForcusListener());
		image_Loginlogo=(ImageView) findViewById(R.id.main_image_Loginlogo);
		scrollchanege=(MyRelativelView) findViewById(R.id.main_scrollchanege);
		main_newacount=(TextView)findViewById(R.id.main_newacount);
		main_getpassord=(TextView)findViewById(R.id.main_getpassord);
		clear_Acount=(ImageView) findViewById(R.id.login_edit_clear_yourAcount);
		clear_Acount.setOnClickListener(new ClearAcounClickListener());
		clear_password=(ImageView) findViewById(R.id.login_edit_clear_yourScrect);
		clear_password.setOnClickListener(new ClearPwdClickListener());
		login_in=(Button) findViewById(R.id.main_login_in);
		regist_newAcount=findViewById(R.id.main_regist_newAcount);
		versionTV=(TextView) findViewById(R.id.main_version_tv);
		versionTV.setText("版本 V"+VersionUtil.getVersionName(this));
		login_in.setOnClickListener(new LoginClickListener());
		main_newacount.setOnClickListener(new RegistClickListener());
		main_getpassord.setOnClickListener(new ForgetPWDClickListener());
		initScrollChange();
		//监听输入框是否有字符
		AddTextChangeListener();
	}
	
	//自定义dip转px
	public static int dip2px(Context context, float dipValue)
    { 
    // Rounds to the nearest pixel, e.g. 10 dip at density 2.0 gives 10*2+0.5=20.5, cast to 20.
    float scale = context.getResources().getDisplayMetrics().density; 
    Log.i("OFF", "dipValue=="+(int)(dipValue * scale + 0.5f));
    return (int)(dipValue * scale + 0.5f); 
    } 
	//自定义px转dip
    public static  int px2dip(Context context, float pxValue)
    { 
    // Divides by density and rounds, e.g. 1184 px at density 2.0 gives 592+0.5=592.5, cast to 592.
    float scale = context.getResources().getDisplayMetrics().density; 
    Log.i("OFF", "pxValue=="+(int)(pxValue * scale + 0.5f));
    return (int)(pxValue / scale + 0.5f); 
    } 
	
	@Override
	protected void onResume() {
		super.onResume();
		// AutoLogin is set only by a successful login, so both boxes are refilled then; otherwise
		// just the last account name is shown.
		if(se.getBoolean("AutoLogin", false)){
			input_yourAcount.setText(se.getString("loginName", ""));
			input_yourScrect.setText(new String(Base64Util.decode(se.getString("password", ""))));
		}else{
			input_yourAcount.setText(se.getString("loginName", ""));
			input_yourScrect.setText("");
		}
		
	}
	
	
	//软键盘弹出 改变LOGO大小
	public void initScrollChange(){
			scrollchanege.setChange(new MyRelativelView.mySizeChange() {
				
				@Override
				public void onChange(int w, int h, int oldw, int oldh) {
					// A smaller new height means the layout shrank, which case 0 treats as the
					// keyboard opening; any other change restores the full screen.
					if(h<oldh){
						// View changes go through the handler rather than being made here
						// directly.
						Message msg=new Message();
						msg.what=SCROLLSIZECHANGE;
						handler.sendMessage(msg);
					}else{
						Message msg=new Message();
						msg.what=SCROLL_NO_CHANGE;
						handler.sendMessage(msg);
					}
				}
			});
	}

	//给两个输入框添加监听器
	private void AddTextChangeListener() {
		input_yourAcount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The account clear icon needs both text and focus; the password watcher below
				// checks only length, and the focus listeners cover the focus side.
				if(s.length()>0&&input_yourAcount.hasFocus()){
					clear_Acount.setVisibility(View.VISIBLE);
				}else{
					clear_Acount.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		input_yourScrect.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length()>0){
					clear_password.setVisibility(View.VISIBLE);
				}else{
					clear_password.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {	
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	//获取输入框的输入内容
	public void initLogin(){
		loginName=input_yourAcount.getText().toString();
		password=input_yourScrect.getText().toString();
		// An empty account or password stops here with a toast; a value of only spaces passes
		// these tests but is stopped by the trim test below without a message.
		if(loginName.equals("")){
			login_in.setText("登 入");
			login_progress.setVisibility(View.GONE);
			Toast.makeText(MainActivity.this, "用户名或密码不正确", Toast.LENGTH_SHORT).show();
		}else if(password.equals("")){
			login_in.setText("登 入");
			login_progress.setVisibility(View.GONE);
			Toast.makeText(MainActivity.this, "用户名或密码不正确", Toast.LENGTH_SHORT).show();
		}else if(loginName!=null&&password!=null){
			if(!loginName.trim().equals("")&&!password.trim().equals("")){
				// The network check runs on the main thread before any thread is started, so no
				// request is made offline.
				if(!NetUtil.isNetworkAvailable(MainActivity.this)){
					handler.sendEmptyMessage(4);
				}else{
					login_in.setText("正在登入...");
					login_progress.setVisibility(View.VISIBLE);
					// The network call runs off the main thread; any exception becomes message 4,
					// which resets the button and spinner.
					new Thread(){
						public void run() {
							super.run();
							try {
								// The device id comes from the UserUUID preferences under "UUIDS",
								// with an empty string when it is absent.
								login(uuidPrefs.getString("UUIDS", ""));
								Log.i("OFF", uuidPrefs.getString("UUIDS", "")+"----");
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4);
							}
						};
					}.start();
					
				}
			}
		}
	}
	//监听登录连网操作
	private void login(String UUID) throws Exception {
		// The form fields are username, the Base64 UTF-8 password, deviceid and devicetype "2",
		// posted to Cache.mainPath plus the login page.
		Map<String, String> params=new HashMap<String, String>();
		params.put("username", loginName);
		params.put("password", Base64Util.encode(password.getBytes("UTF-8")));
		params.put("deviceid", UUID);
		params.put("devicetype", "2");
		byte[] result= NetService.sendPostRequest(Cache.mainPath+"Mobil/UserLoginOn.aspx", params, "utf-8");
		
		// obtainMessage takes a pooled Message already bound to this handler; new String(result)
		// decodes the reply with the platform's default charset.
		Message msg=handler.obtainMessage();
		msg.what=3;
		msg.obj=new String(result);
		handler.sendMessage(msg);
	}
	
	//清空用户名输入框数据
	class ClearAcounClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			input_yourAcount.setText("");
		}
	}
	//清空密码框数据
	class ClearPwdClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			input_yourScrect.setText("");
		}
	}
	//监听用户名输入框得到的焦点和失去的焦点
	class input_yourAcount_ForcusListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear icon shows only while this box is focused and holds text, so leaving the
			// field hides it.
			if(hasFocus&&(input_yourAcount.getText().toString().length()>0)){
				clear_Acount.setVisibility(View.VISIBLE);
			}else{
				clear_Acount.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	//监听密码输入框得到和失去的焦点
	class input_yourScrect_ForcusListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Same rule for the password box and its clear icon.
			if(hasFocus&&(input_yourScrect.getText().toString().length()>0)){
				clear_password.setVisibility(View.VISIBLE);
			}else{
				clear_password.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	//监听登入按钮点击事件
	class LoginClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(input_yourAcount.getText().toString().equals(se.getString("loginName", ""))){
				initLogin();
			}else{
				initLogin();
			}
			
		}
	}
	//监听注册按钮点击事件
	class RegistClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Without a network, message 4 shows the toast and the registration screen is not
			// opened.
			if(!NetUtil.isNetworkAvailable(MainActivity.this)){
				handler.sendEmptyMessage(4);
			}else{
				Intent loginIntent=new Intent();
				loginIntent.setClass(MainActivity.this, RegistActivity.class);
				startActivity(loginIntent);
			}
		}
		
	}
	//监听忘记密码按钮点击事件
	class ForgetPWDClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Same network gate as registration; when online, UserInfoActivity opens with the
			// "info" and "title" extras.
			if(!NetUtil.isNetworkAvailable(MainActivity.this)){
				handler.sendEmptyMessage(4);
			}else{
				Intent getpwdIntent=new Intent();
				getpwdIntent.setClass(MainActivity.this, UserInfoActivity.class);
				getpwdIntent.putExtra("info", "7");
				getpwdIntent.putExtra("title", "找回密码");
				startActivity(getpwdIntent);
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean endEvent;
		// Two Back presses within 1500 ms exit: a press at t=10000 shows the toast and records
		// 10000, and a press at 11200 (difference 1200) finishes.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			if(System.currentTimeMillis()-exitTime>1500){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime=System.currentTimeMillis();
			}else{
				MainActivity.this.finish();
				// After finish(), System.exit(0) ends the whole process, not just this activity.
				System.exit(0);
			}
			endEvent=true;
		}else{
			// Other keys get the default handling, and its result is returned.
			endEvent=super.onKeyDown(keyCode, event);
		}
		return endEvent;
	}
}
