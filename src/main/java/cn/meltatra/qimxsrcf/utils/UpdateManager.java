/*
 * Checks a server for a newer app version, asks the user, then downloads the new APK and opens the
 * installer. initThread does the network work on a new thread and reports through handler by
 * message code: 0 carries the version reply, 1 a progress update, 2 a finished download, 3 a
 * network failure and 4 no mounted external storage. The Handler is built without a Looper
 * argument, so it binds to the thread that constructs the UpdateManager, and that thread needs a
 * Looper for the dialogs and toasts. showResult, set on each initThread call, decides whether the
 * no-update and no-network toasts appear.
 */
package cn.meltatra.qimxsrcf.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.domain.Cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import veldalor.f.cn.R;

public class UpdateManager {
	
	private boolean cancelUpdate = false;
	/* 下载包安装路径 */
	private String mSavePath;
	/* 进度条与通知ui刷新的handler和msg常量 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message first dismisses the loading dialog opened by initThread, including the
			// progress messages sent during a download.
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			switch (msg.what) {
			case 0:
				String datas = (String) msg.obj;
				try {
					jobj = new JSONObject(datas);
					// A reply counts as a version record only when success equals 1; a url that is
					// present and not blank replaces apkUrl for a later download.
					if (jobj.has("success") && jobj.getInt("success")==1) {
						 if(jobj.has("url")){
							 if(jobj.getString("url")!=null&&!jobj.getString("url").trim().equals("")){
								 apkUrl = jobj.getString("url");
							 }
						 }
						 if(jobj.has("versionname")){
							 if(jobj.get("versionname")!=null&&!jobj.get("versionname").toString().trim().equals("")){
								     Log.i("OFF", Cache.updates+"---///-");
									// An update is offered only when the version name differs and
									// the installed versionCode is lower. Installed 5 with server
									// 6 under a new name qualifies; server 6 with the same name
									// does not, and falls to the no-update toast.
									if(!getVersionName(mContext).equals(jobj.get("versionname"))
											&& getVersionCode(mContext) < jobj.getInt("versioncode")){
											
										 Log.i("OFF", Cache.updates+"----");
										 Cache.updates = true;
										 mContext.sendBroadcast(new Intent("2"));
									 String updatesTime =up.getString("UpdatesTime","");
										// The notice dialog is skipped while Cache.update is true,
										// or when the user already declined today: declining
										// stores CurrentTime() under UpdatesTime, and this
										// compares it with today's date.
										if(!Cache.update&&!updatesTime.equals(TimeUtil.CurrentTime())){
										
									 showNoticeDialog(jobj.getString("info"));
										}
									}else {
										if(showResult)
										Toast.makeText(mContext,
												R.string.soft_update_no,
												Toast.LENGTH_LONG).show();
									}
							 }
						 }
					}else if (jobj.getString("result").equals("0")) {
						// When success is not 1, the reply is read for result; if that key is
						// missing, getString throws JSONException, which the catch below logs.
						pd.dismiss();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 1:
				// progress is written by the download thread just before it sends message 1.
				mProgress.setProgress(progress);
				break;
			case 2:
				// installApk needs mSavePath, which the download thread sets before it can send
				// message 2.
				installApk();
				break;
			case 3:
				if(showResult)
				Toast.makeText(mContext, "无可用网络连接", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(mContext, "请检查您的存储卡是否安装正确", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	private ProgressBar mProgress;

	private Dialog mDownloadDialog;
private String apkUrl = "";
/**
 * False when the last initThread call used mode "aa", which runs without the loading dialog or the
 * no-update and no-network toasts.
 */
private boolean showResult = false;
	private int progress;

	private SharedPreferences se;
	private Context mContext;
	private JSONObject jobj;
	private JSONObject jsonObject;
	private ProgressDialog pd;
	private SharedPreferences up;
	private SharedPreferences.Editor upEdit;

	/**
	 * 构造法
	 * 
	 * @param context
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
		if (pd == null) {
			pd = new ProgressDialog(mContext);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在加载数据,请稍候...");
		}
		// up holds UpdatesTime, the date of the user's last decline, and upEdit writes to it.
		se = mContext.getSharedPreferences("UserData", Context.MODE_PRIVATE);
		up = mContext.getSharedPreferences("UpdateData", Context.MODE_PRIVATE);
		upEdit = up.edit();	
	}

	/**
	 * 检查是否更新
	 */
	private boolean isUpdate(int version) {

		// Strictly lower means an update: installed 5 against 6 gives true, and 6 against 6 gives
		// false.
		int versionCode = getVersionCode(mContext);
		if (versionCode < version){
			return true;
		}else {
			return false;
		}
	}

	/**
	 * 获取软件版本名称
	 * 
	 * @param context
	 */
	public String getVersionName(Context context) {
		// Stays null if the package lookup throws NameNotFoundException.
		String versionName = null;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			Log.i("YUNCUNCHU", "versionName===>>>" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public int getVersionCode(Context context) {

		// Falls back to 0 when the lookup fails, so any positive server versioncode then counts as
		// newer.
		int versionCode = 0;

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 显示软件升级对话框
	 * 
	 * @param info
	 * 
	 */
	private void showNoticeDialog(String info) {
		// Confirm clears Cache.updates, broadcasts action "3" and starts the download. Cancel
		// records today's date under UpdatesTime, which keeps this dialog from showing again for
		// the rest of that day.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(info);
		// 更新
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Cache.updates = false;
				mContext.sendBroadcast(new Intent("3"));
				dialog.cancel();
				showDownloadDialog();
			}
		});
		// 稍后更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				upEdit.putString("UpdatesTime", TimeUtil.CurrentTime());
				upEdit.commit();
				dialog.cancel();
			}
		});
		builder.show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);

		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Reset after the dialog opens, so a cancel from an earlier download does not stop this
		// one; the empty mode makes initThread show the loading dialog and enable the result
		// toasts.
		cancelUpdate = false;
		initThread(1,apkUrl,"");
	}

	/**
	 * state 0 checks the server version and state 1 downloads from Urls; any other state starts a
	 * thread that does nothing. Any mode other than "aa" shows pd, which the handler dismisses on
	 * the first message it gets.
	 */
	public void initThread(final int state, final String Urls,final String mode) {
		if(!mode.equals("aa")){
			 showResult = true; 
			pd.show();
		}else {
			 showResult = false; 
		}
		new Thread() {
			public void run() {
				super.run();
				switch (state) {
				case 0:
					Map<String, String> map = new HashMap<String, String>();
					// Sends devicetype 2 and the installed versionCode as form fields to
					// GetLatestVersion.aspx under Cache.mainPath; the response bytes are decoded
					// with the platform default charset.
					map.put("devicetype", "2");
					map.put("version", getVersionCode(mContext)+"");
					Log.i("YUNCUNCHU", "getVersionCode = "+getVersionCode(mContext));
					byte[] response;
					try {
						response = NetService.sendPostRequest(Cache.mainPath
								+ "Mobil/GetLatestVersion.aspx", map, "utf-8");

						Log.i("Teshu",
								"versionName===>>>" + new String(response));
						System.out.println(new String(response));

						// Any exception from the request or the decoding, including a null
						// response, is reported as message 3.
						Message msg = handler.obtainMessage();
						msg.obj = new String(response);
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
					break;

				case 1:
					try {
						// 判断SD卡是否存在，并且是否具有读写权限
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// 获得存储卡的路径
							String sdpath = Environment
									.getExternalStorageDirectory() + "/SRC_FP/";
							// The APK goes to SRC_FP/download/SRCF.apk on external storage and
							// overwrites any earlier file there; installApk rebuilds the same
							// path.
							mSavePath = sdpath + "download";
							URL url = new URL(Urls);
							// 创建连接
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.connect();
							// 获取文件大小
							int length = conn.getContentLength();
							// 创建输入流
							InputStream is = conn.getInputStream();

							File file = new File(mSavePath);
							// 判断文件目录是否存在
							if (!file.exists()) {
								file.mkdirs();
							}
							File apkFile = new File(mSavePath, "SRCF.apk");
							FileOutputStream fos = new FileOutputStream(apkFile);
							int count = 0;
							// 缓存
							byte buf[] = new byte[1024];
							// 写入到文件中
							do {
								// Each pass reads up to 1024 bytes and reports progress as a
								// percentage of Content-Length: 512,000 of 2,048,000 bytes gives
								// 25. With no length from the server, getContentLength is -1 and
								// progress stays 0. A read of 0 or less ends the loop with message
								// 2, while cancelUpdate stops it after the current write, leaving
								// a partial file and sending no install message.
								int numread = is.read(buf);
								count += numread;
								// 计算进度条位置
								progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
								// 更新进度
								handler.sendEmptyMessage(1);
								if (numread <= 0) {
									// 下载完成 通知安装
									handler.sendEmptyMessage(2);
									break;
								}
								fos.write(buf, 0, numread);
							} while (!cancelUpdate);// 点击取消就停止下载.
							fos.close();
							is.close();
						} else {
							handler.sendEmptyMessage(4);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
						// Bad URLs and I/O failures are both reported as message 3, the no-network
						// toast.
						handler.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
					// 取消下载对话框显示
					mDownloadDialog.dismiss();
					break;

				default:
					break;
				}
			};
		}.start();
	}
	private void installApk() {
		File apkfile = new File(mSavePath, "SRCF.apk");
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
