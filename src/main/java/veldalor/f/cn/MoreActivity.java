/*
 * Shows the account settings screen: nickname and email from UserData preferences, the cache size,
 * the version, and buttons for password change, real-name verification, logout, cache clearing and
 * update checks. Each slow job runs on a new thread started by initThread, and those threads
 * report back only by sending codes to handler, which changes views on the UI thread. The cache
 * size is recomputed repeatedly between onResume and onPause, under the control of GET_SIZE and
 * sizeRun. Two broadcast receivers, registered in onCreate and removed in onDestroy, show or hide
 * the new-update icon.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.FileUtil;
import cn.meltatra.qimxsrcf.utils.GetFileSize;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;
import cn.meltatra.qimxsrcf.utils.Notifications;
import cn.meltatra.qimxsrcf.utils.UpdateManager;
import cn.meltatra.qimxsrcf.utils.VersionUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MoreActivity extends Activity
{
	/**
	 * UserData preferences: nickName, Email, sessionid, password and AutoLogin are read or written
	 * here, and nickName also names the per-user cache folder.
	 */
	private SharedPreferences se;

	private Button users, abouts, login_out;
	private TextView nickName, account, cache_count, version_tv;
	private RelativeLayout clear_cache;
	private Button check_update;
	private ImageView updateIcon;
	private FileUtil fileUtil;
	/**
	 * UpdateData preferences: both logout paths set Updates to uncheck, and the update button
	 * removes UpdatesTime before a check.
	 */
	private SharedPreferences up;
	/**
	 * One editor is shared by the logout threads and the update button, and each change is
	 * committed right away.
	 */
	private SharedPreferences.Editor upEdit;
	private UpdateManager manager;
	/**
	 * Kept in fields so that onDestroy unregisters the same instances that onCreate registered.
	 */
	private BroadcastReceiver moreReceiver = null, moreReceiver1 = null;
	private ProgressBar clear_cache_progressBar;
	private ProgressBar loginout_progress;// 登出进度条

	/**
	 * Volatile because the UI thread writes it while the polling thread reads it in its loop
	 * condition on every pass.
	 */
	private volatile boolean GET_SIZE = false;// 是否计算文件夹大小
	/**
	 * Example: the first resume starts loop 1; after a pause and a second resume, sizeRun is 2, so
	 * loop 1 sees 1 != 2 and exits even though GET_SIZE is true again.
	 */
	private volatile int sizeRun = 0;// the newest size loop; an older one ends
	/**
	 * Written both by the polling thread and by the clear-cache click.
	 */
	private long cacheSize = 0;
	/**
	 * Dividing by this twice turns bytes into megabytes: 3145728 / 1024 / 1024 = 3.0, which "0.0#"
	 * formats as "3.0", and 1.234 becomes "1.23".
	 */
	int size = 1024;
	/**
	 * The last formatted size text; it is set to "0" once the clear finishes.
	 */
	String value = "";

	/**
	 * Created on the UI thread, so every case here may touch views. Codes: 0 logout refused or failed, 1 new
	 * size text, 2 cache cleared, 3 logout ok, 4 session timed out, 5 offline logout done, 6 no
	 * network.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// obj is either the server's reason or the fixed no-network text; the label and
				// spinner are reset so logout can be tried again.
				String data = (String) msg.obj;
				System.out.println(data);
				login_out.setText("登 出");
				loginout_progress.setVisibility(ProgressBar.GONE);
				Toast.makeText(MoreActivity.this, data, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// obj is the megabyte string from the polling loop, for example "3.0".
				cache_count.setText("清除缓存" + "(" + msg.obj + "M)");
				break;
			case 2:
				clear_cache_progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), "清理完毕", Toast.LENGTH_SHORT).show();
				// The label is reset directly rather than measured again, because the delete has
				// just finished.
				value = "0";
				cache_count.setText("清除缓存(0.0M)");
				break;
			case 3:
				// 注销成功，提示并返回主界面
				String resmsg = (String) msg.obj;
				Toast.makeText(getParent(), resmsg, Toast.LENGTH_SHORT).show();
				toMainActivity();
				break;
			case 4:
				// 登录超时，提示重新登录
				login_out.setText("登 出");
				loginout_progress.setVisibility(ProgressBar.GONE);
				// The label is restored before the dialog appears; pressing OK opens MainActivity
				// and closes this screen.
				new AlertDialog.Builder(MoreActivity.this).setTitle("温馨提示").setMessage("登录超时,请重新登录")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								Intent cIntent = new Intent();
								cIntent.setClass(MoreActivity.this, MainActivity.class);
								startActivity(cIntent);
								finish();
							}
						}).show();
				break;
			case 5:
				// 用户自己点击注销，自动登出程序
				login_out.setText("登 出");
				loginout_progress.setVisibility(ProgressBar.GONE);
				Toast.makeText(getParent(), "谢谢使用，欢迎下次继续使用", Toast.LENGTH_SHORT).show();
				toMainActivity();
				break;
			case 6:
				Toast.makeText(MoreActivity.this, "无可用的网络连接", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		se = this.getSharedPreferences("UserData", Context.MODE_PRIVATE);
		fileUtil = new FileUtil(MoreActivity.this);
		up = this.getSharedPreferences("UpdateData", Context.MODE_PRIVATE);
		upEdit = up.edit();
		manager = new UpdateManager(MoreActivity.this);
		loginout_progress = (ProgressBar) findViewById(R.id.loginout_progress);
		nickName = (TextView) findViewById(R.id.more_nickName);
		nickName.setText(se.getString("nickName", ""));
		account = (TextView) findViewById(R.id.more_account);
		account.setText(se.getString("Email", ""));
		cache_count = (TextView) findViewById(R.id.more_cache_count);
		updateIcon = (ImageView) findViewById(R.id.more_check_newUpdate_icon);
		// Sets the icon's first state from Cache.updates; after that only the two broadcasts
		// change it.
		if (Cache.updates) {
			updateIcon.setVisibility(View.VISIBLE);
		} else {
			updateIcon.setVisibility(View.INVISIBLE);
		}
		version_tv = (TextView) findViewById(R.id.more_version_tv);
		version_tv.setText("当前版本 V" + VersionUtil.getVersionName(this));
		abouts = (Button) findViewById(R.id.more_abouts);
		users = (Button) findViewById(R.id.more_users);
		login_out = (Button) findViewById(R.id.more_login_out);
		clear_cache = (RelativeLayout) findViewById(R.id.more_clear_cache);
		check_update = (Button) findViewById(R.id.more_check_your_update);
		users.setOnClickListener(new UserClickListener());
		abouts.setOnClickListener(new AboutClickListener());
		login_out.setOnClickListener(new LoginOutClickListener());
		this.clear_cache_progressBar = (ProgressBar) findViewById(R.id.clear_cache_progressBar);
		clear_cache.setOnClickListener(new ClearCacheClickListener());
		check_update.setOnClickListener(new CheckUpdateClickListener());

		// 注册广播
		moreReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent)
			{
				updateIcon.setVisibility(View.VISIBLE);
			}
		};
		IntentFilter moreFilter = new IntentFilter();
		moreFilter.addAction("2");
		registerReceiver(moreReceiver, moreFilter);
		moreReceiver1 = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent)
			{
				updateIcon.setVisibility(View.INVISIBLE);
			}
		};
		IntentFilter moreFilter1 = new IntentFilter();
		moreFilter1.addAction("3");
		registerReceiver(moreReceiver1, moreFilter1);
		// 注册结束
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts the size polling loop. It keeps recomputing for as long as GET_SIZE stays true and
		// no newer loop has started; the clear-cache click and onPause set it false.
		GET_SIZE = true;
		// Incrementing before passing the id makes the new loop the newest one, so any older loop
		// still running ends after its current pass.
		initThread(1, ++sizeRun);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the polling loop after its current pass; onResume starts a new loop.
		GET_SIZE = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(moreReceiver);
		unregisterReceiver(moreReceiver1);
	}

	/**
	 * state picks the job: 0 online logout, 1 cache size polling, 2 cache delete, 3 offline
	 * logout; for 1, loopId is the loop's sizeRun. Results reach the UI only through handler messages.
	 */
	public void initThread(int state, final int loopId) {
		new Thread() {
			public void run()
			{
				super.run();
				switch (state) {
				// 登出
				case 0:
					Map<String, String> params = new HashMap<String, String>();
					// An empty session id is sent when none is stored.
					params.put("sessionid", se.getString("sessionid", ""));
					try {
						byte[] data = NetService.sendPostRequest(Cache.mainPath + "Mobil/UserLoginOut.aspx", params,
								"utf-8");
						// The reply is parsed as JSON with an integer success field: 0 means
						// refused (with reason), 1 means done (with msg), 2 means the session
						// timed out; any other value sends no message.
						JSONObject jsonObject = new JSONObject(new String(data));
						// Runs before success is checked, so every reply that parses resets the
						// update state.
						upEdit.putString("Updates", "uncheck");// 注销后更新版本，清空更新状态（未检测）
						upEdit.commit();
						if (jsonObject.getInt("success") == 0) {
							String reason = jsonObject.getString("reason");
							Message msg = handler.obtainMessage(0, reason);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							// 注销成功，清除密码
							SharedPreferences.Editor ed = se.edit();
							ed.remove("password");
							ed.putBoolean("AutoLogin", false);
							ed.commit();
							initNotification();// 清除消息通知;
							String resmsg = jsonObject.getString("msg");
							Message msg = handler.obtainMessage(3, resmsg);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 2) {// 登录超时
							handler.sendEmptyMessage(4);// 提示重新登录
						}
					} catch (Exception e) {
						// Any exception here, such as a network failure, a body that is not JSON
						// or a missing key, ends in code 0 with the no-network text.
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, "无可用的网络连接"));
					}
					break;
				case 1:
					// 计算缓存文件夹大小
					while (GET_SIZE && loopId == sizeRun) {
						GetFileSize g = new GetFileSize();
						try {
							// The path is <external storage>/SRC_FP/<nickName>/Center/, the same
							// one that deleteRestoreFile and the clear-cache click build.
							String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SRC_FP/"
									+ se.getString("nickName", "") + "/" + "Center" + "/";
							File cacheDir = new File(path);
							// If the folder does not exist, no message is sent and the label stays
							// as it was.
							if (cacheDir.isDirectory()) {
								Message msg = handler.obtainMessage(1);
								cacheSize = g.getFileSize(cacheDir);
								DecimalFormat df = new DecimalFormat("0.0#");
								value = df.format((double) cacheSize / size / size);
								msg.obj = value;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					deleteRestoreFile();
					handler.sendEmptyMessage(2);
					break;
				case 3:
					// 没有网络，直接清除本地登录信息，并自动登出
					SharedPreferences.Editor ed = se.edit();
					ed.remove("password");
					ed.putBoolean("AutoLogin", false);
					ed.commit();
					initNotification();// 清除消息通知;
					upEdit.putString("Updates", "uncheck");// 注销后更新版本，清空更新状态（未检测）
					upEdit.commit();
					handler.sendEmptyMessage(5);
					break;
				}
			}
		}.start();
	}

	/**
	 * Deletes the current user's cache folder through FileUtil.delete; it is called on the state-2
	 * worker thread, which then sends code 2.
	 */
	public void deleteRestoreFile() 
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SRC_FP/"
				+ se.getString("nickName", "") + "/" + "Center" + "/";
		FileUtil.delete(path);
	}

	/**
	 * Finishing after startActivity takes this screen off the back stack.
	 */
	private void toMainActivity()
	{
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, MainActivity.class);
		startActivity(intent);
		MoreActivity.this.finish();
	}

	/**
	 * Clears notifications through the static Notifications helpers; both logout paths call it
	 * before sending their UI message.
	 */
	private void initNotification()
	{
		// 清除消息通知
		Notifications.ClearNotification();
		Notifications.ClearNotification1();
		Notifications.ClearNotification2();
		Notifications.ClearNotification3();
		Notifications.ClearNotification4();
		Notifications.ClearNotification5();
		Notifications.ClearCache();
	}

	class UserClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// With no network it only shows the code-6 toast and never opens the screen.
			if (!NetUtil.isNetworkAvailable(MoreActivity.this)) // 先判断网络状态
			{
				handler.sendEmptyMessage(6);
				return;
			}
			Intent userIntent = new Intent();
			userIntent.setClass(MoreActivity.this, UserInfoActivity.class);
			// "5" selects the password-change page of UserInfoActivity, and the title extra labels
			// it.
			userIntent.putExtra("info", "5");
			userIntent.putExtra("title", "修改密码");
			startActivity(userIntent);
		}
	}

	// 实名认证
	class AboutClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			if (!NetUtil.isNetworkAvailable(MoreActivity.this)) // 先判断网络状态
			{
				handler.sendEmptyMessage(6);
				return;
			}
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(MoreActivity.this, UserInfoActivity.class);
			// "6" selects the real-name verification page of the same activity.
			aboutIntent.putExtra("info", "6");
			aboutIntent.putExtra("title", "实名认证");
			startActivity(aboutIntent);
		}
	}

	// 注销登录
	class LoginOutClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// The label and spinner are set before the thread starts; codes 0, 4 and 5 restore
			// them, and code 3 leaves the screen.
			login_out.setText("正在登出...");
			loginout_progress.setVisibility(ProgressBar.VISIBLE);
			if (!NetUtil.isNetworkAvailable(MoreActivity.this)) // 先判断网络状态
			{
				// Offline goes to the local-only state 3 and online to state 0; neither state uses
				// loopId.
				initThread(3, 0);
			} else {
				initThread(0, 0);
			}

		}
	}

	// 清理缓存
	class ClearCacheClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			clear_cache_progressBar.setVisibility(ProgressBar.VISIBLE);
			// Stops the polling loop so it stops rewriting the label while the delete runs.
			GET_SIZE = false;
			// 计算缓存文件夹大小
			try {
				GetFileSize g = new GetFileSize();
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SRC_FP/"
						+ se.getString("nickName", "") + "/" + "Center" + "/";
				File cacheDir = new File(path);
				if (cacheDir.isDirectory()) {
					cacheSize = g.getFileSize(cacheDir);
					System.out.println("缓存文件大小：" + cacheSize);
					DecimalFormat df = new DecimalFormat("0.0#");
					value = df.format((double) cacheSize / size / size);
					System.out.println("缓存文件大小：" + value);
					cache_count.setText("清除缓存" + "(" + value + "M)");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// State 2 ignores loopId.
			initThread(2, 1);
		}
	}

	// 检查更新
	class CheckUpdateClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Clears the stored UpdatesTime and Cache.update before starting
			// UpdateManager.initThread with state 0.
			upEdit.remove("UpdatesTime");
			upEdit.commit();
			Cache.update = false;
			manager.initThread(0, "", "");
		}
	}

	/**
	 * 当用户按下返回键的逻辑
	 */
	private long exitTime = 0;

	/**
	 * Two back presses within 1500 ms exit the app: a press at time t shows the toast and records
	 * t, a press at t+1000 gives 1000 <= 1500 and exits, and a press at t+2000 shows the toast
	 * again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 1500) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
