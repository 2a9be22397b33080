/*
 * Shows one record's detail page in a WebView and runs the actions offered on it: comment,
 * support, add to a favorites folder, forward by mail, follow, and opening attachments. Each
 * network or file job runs on a background thread started by initThread with a numeric state, and
 * posts a Message whose what code the main-thread handler turns into icon, counter and page
 * updates. Detail data comes from a cached JSON file under the user's folder on external storage
 * and then from the server; most later actions read only the first Detail in detailList, so the
 * action listeners act only once that list is set. Static flags in Cache (CC, detail, bigsmall)
 * carry state between this activity and others.
 */
package veldalor.f.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.adapter.FloaderAdapter;
import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.Detail;
import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.utils.FileUtil;
import cn.meltatra.qimxsrcf.utils.HtmlUtil;
import cn.meltatra.qimxsrcf.utils.JsonUtil;
import cn.meltatra.qimxsrcf.utils.LogUtil;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 数据详情页面 **/
public class DetailActivity extends Activity {
	private View detail_back; // 返回键
	private WebView detail_webView;
	private View detail_collectrel;
	private ImageView detail_collect;

	private View detail_commend_rel;
	private ImageView detail_commend;
	private View detail_transpondrel;
	private ImageView detail_transpond;
	private View detail_comments_rel;
	private ImageView detail_comments;
	private ProgressBar detail_progressbar;
	private TextView comment_countTV, commend_countTV;

	 private Intent gIntent; // 上一个页面跳转过来的intent
	/**
	 * Parsed detail records; only index 0 is ever read. It stays null until the handler receives
	 * message 2, which is why the click listeners test it before acting.
	 */
	private List<Detail> detailList;
	private SharedPreferences sp;
	private HtmlUtil htmlUtil;
	/**
	 * Folder picker shown for "add to favorites"; its list is filled by message 6, and choosing a
	 * row starts state 4.
	 */
	private Dialog dialog;
	private FileUtil fileUtil;
	private ListView floaderListView;
	/**
	 * Shown by initThread when showProgress is 1, and dismissed by the handler at the start of
	 * every message it handles.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在加载数据,请稍候...");
		}
		gIntent = getIntent();
		// Supplies sessionid for every request, nickName for every local file path, and loginName
		// for the mail subject.
		sp = getSharedPreferences("UserData", MODE_PRIVATE);
		fileUtil = new FileUtil(this);
		htmlUtil = new HtmlUtil(this);
		dialog = new Dialog(this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.floader);
		dialog.setTitle("收藏夹");

		floaderListView = (ListView) dialog.findViewById(R.id.floader_ListView);
		detail_progressbar = (ProgressBar) findViewById(R.id.detail_progressbar);
		detail_webView = (WebView) findViewById(R.id.detail_webView);
		// JavaScript must be on for the generated page to call clickOnAndroid through the
		// "JsUseJava" object registered below.
		detail_webView.getSettings().setJavaScriptEnabled(true); // 打开js支持
		detail_webView.requestFocus();
		detail_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		detail_webView.addJavascriptInterface(
				new DetailJavaScriptInterface(), "JsUseJava");
		detail_webView.setLongClickable(true);

		detail_back = findViewById(R.id.detail_back);
		detail_back.setOnClickListener(new BackClickListener());
		detail_comments_rel = findViewById(R.id.detail_make_comments);
		detail_comments_rel.setOnClickListener(new CommentClickListener());
		detail_comments = (ImageView) findViewById(R.id.detail_qqq);

		detail_collectrel = findViewById(R.id.detail_make_collect);
		detail_collectrel.setOnClickListener(new CollectClickListener());
		detail_collect = (ImageView) findViewById(R.id.detail_aaa);

		detail_commend_rel = findViewById(R.id.detail_make_commend);
		detail_commend_rel.setOnClickListener(new CommendClickListener());
		detail_commend = (ImageView) findViewById(R.id.detail_eee);

		detail_transpondrel = findViewById(R.id.detail_make_transpond);
		detail_transpondrel.setOnClickListener(new TranspondClickListener());
		detail_transpond = (ImageView) findViewById(R.id.detail_ccc);

		comment_countTV = (TextView) findViewById(R.id.detail_make_comments_tv);
		commend_countTV = (TextView) findViewById(R.id.detail_make_commend_tv);

		// State 0 loads the detail without the progress dialog; the layout's progress bar is
		// hidden instead once message 2 arrives.
		initThread(0, 0, 0);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onRestart runs before onStart, so it still sees a CC value set before the activity left;
		// clearing it here means only the next return checks it again.
		Cache.CC = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// CC is set by TranspondClickListener before the mail app opens, so coming back refreshes
		// the forward icon through state 1 (type "2", message 4).
		if (Cache.CC) {
			initThread(1, 0, 1);
		}
	}

	/**
	 * state picks the background job: 0 loads the detail, 1 and 2 post action types "2" and "3", 3
	 * fetches favorite folders, 4 adds the record to folder colId, 6 follows the author. colId is
	 * read only by state 4; any other state does nothing. All UI work must go through handler
	 * because run() executes off the main thread.
	 */
	private void initThread(final int state, final int colId, final int showProgress) {
		if (showProgress == 1) {
			pd.show();
		}
		new Thread() {
			@SuppressLint("ShowToast")
			public void run() {
				super.run();
				switch (state) {
				case 0:
					// Offline, only the cached copy can be shown: message 2 if the file exists,
					// message 10 if there is no storage card, and no message at all when the card
					// is present but the file is missing.
					if (!NetUtil.isNetworkAvailable(DetailActivity.this)) {
						if (FileUtil.SdCard()) {
							// Example: nickName "u1", modeId 3 and ID "17" give
							// /sdcard/SRC_FP/u1/Center/Order/detail_3_17.json.
							String detailfile = "/sdcard/SRC_FP/"
									+ sp.getString("nickName", "")
									+ "/Center/Order/detail_"
									+ gIntent.getIntExtra("modeId", 0) + "_"
									+ gIntent.getStringExtra("ID") + ".json";
							if (FileUtil.fileIsExists(detailfile)) {
								try {
									List<Detail> list = JsonUtil
											.parseDetailData(FileUtil
													.ReadFile(detailfile));
									Message msg1 = handler.obtainMessage(2);
									msg1.obj = list;
									handler.sendMessage(msg1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							handler.sendEmptyMessage(10);
						}
						break;
					}
					// Online, the cached copy is posted first so the page can appear before the
					// server replies; a successful reply then posts a second message 2 that
					// rebuilds the page.
					if (FileUtil.SdCard()) {
						String detailfile = "/sdcard/SRC_FP/"
								+ sp.getString("nickName", "")
								+ "/Center/Order/detail_"
								+ gIntent.getIntExtra("modeId", 0) + "_"
								+ gIntent.getStringExtra("ID") + ".json";
						if (FileUtil.fileIsExists(detailfile)) {
							try {
								List<Detail> list = JsonUtil
										.parseDetailData(FileUtil
												.ReadFile(detailfile));
								Message msg1 = handler.obtainMessage(2);
								msg1.obj = list;
								handler.sendMessage(msg1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						handler.sendEmptyMessage(10);
					}

					Map<String, String> params = new HashMap<String, String>();
					params.put("sessionid",
							sp.getString("sessionid", ""));
					// Cache.detail only chooses the parameter name, hybyid or modeid; the value is
					// the intent's modeId either way.
					if (Cache.detail) {
						params.put("hybyid",
								gIntent.getIntExtra("modeId", 0) + "");
					} else {
						params.put("modeid",
								gIntent.getIntExtra("modeId", 0) + "");
					}
					params.put("id", gIntent.getStringExtra("ID"));
					try {
						byte[] response = NetService.sendPostRequest(Cache.mainPath
								+ "Mobil/Archive2.aspx", params, "utf-8");
						LogUtil.showLog("YUNCUNCHU====" + new String(response));
						JSONObject jsonObject = new JSONObject(new String(
								response));
						// Reply codes shared by every request here: 0 and 2 post messages 0 and 1
						// (the reason is printed), 1 is success, and 100 posts message 3, which
						// falls to the handler's default branch and so only dismisses the progress
						// dialog.
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(response);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							// The raw reply is stored with the same detail_modeId_ID name that the
							// cache lookup above reads, so the next offline visit can show it.
							FileUtil.CreatJsonFile("detail_"
									+ gIntent.getIntExtra("modeId", 0) + "_"
									+ gIntent.getStringExtra("ID"), new String(
									response));
							List<Detail> list = JsonUtil
									.parseDetailData(new String(response));
							Message msg1 = handler.obtainMessage(2);
							msg1.obj = list;
							handler.sendMessage(msg1);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg2 = handler.obtainMessage(1);
							msg2.obj = new String(response);
							handler.sendMessage(msg2);
						} else if (jsonObject.getInt("success") == 100) {
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(11);
					}
					break;
				case 1:
					initdata("2");
					break;
				case 2:
					initdata("3");
					break;
				case 3:
					init_collect_folderdata();
					break;
				case 4:
					init_collects_data(colId);
					break;
				case 6:
					// Follow request (type "4") built from the author and institute of the first
					// detail; success posts message 9. Requires detailList to be set.
					Map<String, String> params_gz = new HashMap<String, String>();
					params_gz.put("sessionid",
							sp.getString("sessionid", ""));
					params_gz.put("modeid",
							detailList.get(0).getModeId() + "");
					params_gz.put("type", "4");
					params_gz.put("authorid",
							detailList.get(0).getAuthorID());
					params_gz.put("author",
							detailList.get(0).getAuthorName());
					params_gz.put("instituteid",
							detailList.get(0).getInstituteID());
					params_gz.put("institute",
							detailList.get(0).getInstituteName());
					try {
						byte[] response = NetService
								.sendPostRequest(Cache.mainPath
										+ "Mobil/UserActionCount.aspx",
										params_gz, "utf-8");
						JSONObject jsonObject = new JSONObject(new String(
								response));
						if (jsonObject.getInt("success") == 0) {
							Message msg = handler.obtainMessage(0);
							msg.obj = new String(response);
							handler.sendMessage(msg);
						} else if (jsonObject.getInt("success") == 1) {
							Message msg_gz = handler.obtainMessage();
							msg_gz.what = 9;
							msg_gz.obj = new String(response);
							handler.sendMessage(msg_gz);
						} else if (jsonObject.getInt("success") == 2) {
							Message msg2 = handler.obtainMessage(1);
							msg2.obj = new String(response);
							handler.sendMessage(msg2);
						} else if (jsonObject.getInt("success") == 100) {
							handler.sendEmptyMessage(3);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(11);
					}
					break;
				default:
					break;
				}
			};
		}.start();
	}

	@SuppressLint("ShowToast")
	private void initdata(String type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", sp.getString("sessionid", ""));
		// Reads detailList, so it may only run after message 2; the listeners that lead here check
		// for null first.
		params.put("modeid", detailList.get(0).getModeId() + "");
		params.put("id", gIntent.getStringExtra("ID"));
		params.put("type", type);
		try {
			byte[] response = NetService.sendPostRequest(Cache.mainPath
					+ "Mobil/UserActionCount.aspx", params, "utf-8");
			JSONObject jsonObject = new JSONObject(new String(response));
			if (jsonObject.getInt("success") == 0) {
				Message msg = handler.obtainMessage(0);
				msg.obj = new String(response);
				handler.sendMessage(msg);
			} else if (jsonObject.getInt("success") == 1) {
				Message msg1 = handler.obtainMessage();
				if (type.equals("2")) {
					msg1.what = 4;
				} else if (type.equals("3")) {
					msg1.what = 5;
				}
				msg1.obj = new String(response);
				handler.sendMessage(msg1);
			} else if (jsonObject.getInt("success") == 2) {
				Message msg2 = handler.obtainMessage(1);
				msg2.obj = new String(response);
				handler.sendMessage(msg2);
			} else if (jsonObject.getInt("success") == 100) {
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(11);
		}
	}

	@SuppressLint("ShowToast")
	private void init_collect_folderdata() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", sp.getString("sessionid", ""));
		params.put("modeid", detailList.get(0).getModeId() + "");
		try {
			byte[] response = NetService.sendPostRequest(Cache.mainPath
					+ "Mobil/GetModeFavorites.aspx?", params, "utf-8");
			JSONObject jsonObject = new JSONObject(new String(response));
			if (jsonObject.getInt("success") == 0) {
				Message msg = handler.obtainMessage(0);
				msg.obj = new String(response);
				handler.sendMessage(msg);
			} else if (jsonObject.getInt("success") == 1) {
				if (jsonObject.has("favorites")) {
					if (jsonObject.getJSONArray("favorites") != null) {
						final List<Order> col_folder_list = new ArrayList<Order>();
						JSONArray jsonArray = jsonObject
								.getJSONArray("favorites");
						for (int i = 0; i < jsonArray.length(); i++) {
							Order order = new Order();
							JSONObject jobj = jsonArray.getJSONObject(i);
							if (jobj.has("id")) {
								// A negative id is skipped, leaving that Order's idd at whatever
								// Order sets by default.
								if (jobj.getInt("id") >= 0) {
									order.setIdd(jobj.getInt("id"));
								}
							}
							if (jobj.has("name")) {
								if (jobj.getString("name") != null) {
									order.setName(jobj.getString("name"));
								}
							}
							col_folder_list.add(order);
						}
						Message msg1 = handler.obtainMessage();
						msg1.what = 6;
						msg1.obj = col_folder_list;
						handler.sendMessage(msg1);
					}
				}
			} else if (jsonObject.getInt("success") == 2) {
				Message msg2 = handler.obtainMessage(1);
				msg2.obj = new String(response);
				handler.sendMessage(msg2);
			} else if (jsonObject.getInt("success") == 100) {
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(11);
		}
	}

	/**
	 * Adds this record to folder id with type "1"; modeId and ID come from the starting intent
	 * rather than detailList. Success posts message 7 to update the collect icon.
	 */
	private void init_collects_data(int id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", sp.getString("sessionid", ""));
		params.put("modeid", gIntent.getIntExtra("modeId", 0) + "");
		params.put("id", gIntent.getStringExtra("ID"));
		params.put("type", "1");
		params.put("favorite", id + "");
		try {
			byte[] response = NetService.sendPostRequest(Cache.mainPath
					+ "Mobil/UserActionCount.aspx", params, "utf-8");
			JSONObject jsonObject = new JSONObject(new String(response));
			if (jsonObject.getInt("success") == 0) {
				Message msg = handler.obtainMessage(0);
				msg.obj = new String(response);
				handler.sendMessage(msg);
			} else if (jsonObject.getInt("success") == 1) {
				Message msg = handler.obtainMessage();
				msg.what = 7;
				msg.obj = new String(response);
				handler.sendMessage(msg);
			} else if (jsonObject.getInt("success") == 2) {
				Message msg2 = handler.obtainMessage(1);
				msg2.obj = new String(response);
				handler.sendMessage(msg2);
			} else if (jsonObject.getInt("success") == 100) {
				handler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(11);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			switch (msg.what) {
			case 2:
				// Each message 2 replaces the list and redraws everything; counts are written only
				// when above zero, so a zero keeps the text the layout already holds.
				detailList = (List<Detail>) msg.obj;
				if (detailList.get(0).getCommentCount() > 0) {
					comment_countTV.setText(detailList.get(0).getCommentCount()
							+ "");
				}

				if (detailList.get(0).getSupport() > 0) {
					commend_countTV.setText(detailList.get(0).getSupport() + "");
				}

				// Each of the four flags picks the active (_s) or inactive (_n) icon and sets
				// clickability, so a disabled action ignores taps.
				if (detailList.get(0).isCommentExist()) {
					detail_comments.setImageDrawable(getResources().getDrawable(
							R.drawable.mark_comment_s));
					detail_comments_rel.setClickable(true);
				} else {
					detail_comments.setImageDrawable(getResources().getDrawable(
							R.drawable.mark_comment_n));
					detail_comments_rel.setClickable(false);
				}

				if (detailList.get(0).isSupportEnable()) {
					detail_commend.setImageDrawable(getResources().getDrawable(
							R.drawable.mark_commend_s));
					detail_commend_rel.setClickable(true);
				} else {
					detail_commend.setImageDrawable(getResources().getDrawable(
							R.drawable.mark_commend_n));
					detail_commend_rel.setClickable(false);
				}

				if (detailList.get(0).isColletionEnable()) {
					detail_collect.setImageDrawable(getResources().getDrawable(
							R.drawable.mark_collect_s));
					detail_collectrel.setClickable(true);
				} else {
					detail_collect.setImageDrawable(getResources().getDrawable(
							R.drawable.mark_collect_n));
					detail_collectrel.setClickable(false);
				}

				if (detailList.get(0).isTransmitEnable()) {
					detail_transpond.setImageDrawable(getResources()
							.getDrawable(R.drawable.mark_transmit_s));
					detail_transpondrel.setClickable(true);
				} else {
					detail_transpond.setImageDrawable(getResources()
							.getDrawable(R.drawable.mark_transmit_n));
					detail_transpondrel.setClickable(false);
				}

				// Two variants of the page are generated from the same detail; they differ only in
				// the third and fourth arguments ("" with "tobig" versus "bigfont();" with
				// "tosmall"), which clickOnAndroid uses to switch between the small and large
				// pages.
				HtmlUtil.CreatDetailSHtml(htmlUtil.ToHtml(detailList.get(0)
						.getTitle(), detailList.get(0).getAbstractTxt(), "",
						 "tobig", detailList.get(0).getReadCount(),
						detailList.get(0).getPropertyRows(), detailList.get(0)
								.isAttentionEnable(), detailList.get(0)
								.getUrlType(), detailList.get(0).getFileUrl(),
						detailList.get(0).getDocType()));
				HtmlUtil.CreatDetailBHtml(htmlUtil.ToHtml(detailList.get(0)
						.getTitle(), detailList.get(0).getAbstractTxt(),
						"bigfont();", "tosmall", detailList.get(0)
								.getReadCount(), detailList.get(0).getPropertyRows(),
						detailList.get(0).isAttentionEnable(), detailList.get(0)
								.getUrlType(), detailList.get(0).getFileUrl(),
						detailList.get(0).getDocType()));

				// After a detail load the small-font page is always shown, whatever Cache.bigsmall
				// holds.
				detail_webView
						.loadUrl("file:///sdcard/SRC_FP/"
								+ sp.getString("nickName", "")
								+ "/Center/sqmxsrc.html");
				detail_webView.setWebViewClient(new MyWebViewClient());
				if (detail_progressbar.isShown()) {
					detail_progressbar.setVisibility(View.GONE);
				}
				break;

			// Message 4: an "enable" of 0 greys out and disables forwarding; any other value
			// re-enables it.
			case 4:
				String trans_data = (String) msg.obj;
				try {
					JSONObject trans_obj = new JSONObject(trans_data);
					if (trans_obj.getInt("enable") == 0) {
						detail_transpond.setImageDrawable(getResources()
								.getDrawable(R.drawable.mark_transmit_n));
						detail_transpondrel.setClickable(false);
					} else {
						detail_transpond.setImageDrawable(getResources()
								.getDrawable(R.drawable.mark_transmit_s));
						detail_transpondrel.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 5:
				String support_data = (String) msg.obj;
				try {
					JSONObject support_obj = new JSONObject(support_data);
					// The server's count replaces the displayed support count, even when it is 0.
					commend_countTV.setText(support_obj.getInt("count") + "");
					if (support_obj.getInt("enable") == 0) {
						detail_commend.setImageDrawable(getResources()
								.getDrawable(R.drawable.mark_commend_n));
						detail_commend_rel.setClickable(false);
					} else {
						detail_commend.setImageDrawable(getResources()
								.getDrawable(R.drawable.mark_commend_s));
						detail_commend_rel.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Message 6: tapping a folder closes the dialog and starts state 4 with that folder's
			// idd, showing the progress dialog.
			case 6:
				final List<Order> col_folder_list = (List<Order>) msg.obj;
				dialog.show();
				floaderListView.setAdapter(new FloaderAdapter(col_folder_list,
						DetailActivity.this));
				floaderListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
								dialog.cancel();
								initThread(4, col_folder_list.get(position).getIdd(), 1);
							}
						});
				break;

			case 7:
				String col_data = (String) msg.obj;
				try {
					JSONObject collect_obj = new JSONObject(col_data);
					if (collect_obj.getInt("enable") == 0) {
						detail_collect.setImageDrawable(getResources()
								.getDrawable(R.drawable.mark_collect_n));
						detail_collectrel.setClickable(false);
					} else {
						detail_collect.setImageDrawable(getResources()
								.getDrawable(R.drawable.mark_collect_s));
						detail_collectrel.setClickable(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Failure replies (messages 0 and 1) only print the server's "reason" to standard
			// output; nothing is shown to the user.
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

			case 10:
				Toast.makeText(DetailActivity.this, "请检查您的存储卡是否安装正确", Toast.LENGTH_SHORT).show();
				break;

			case 11:
				Toast.makeText(DetailActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
				break;

			// Message 9: an "enable" of 0 means the follow went through, so the attention flag is
			// cleared, both page variants are rebuilt, and the variant matching Cache.bigsmall (1
			// means large) is reloaded.
			case 9:
				String data_gz = (String) msg.obj;
				try {
					JSONObject jsonObj = new JSONObject(data_gz);
					if (jsonObj.getInt("enable") == 0) {
						Toast.makeText(DetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
						detailList.get(0).setAttentionEnable(false);
						HtmlUtil.CreatDetailSHtml(htmlUtil.ToHtml(detailList.get(0)
								.getTitle(), detailList.get(0).getAbstractTxt(), "",
								 "tobig", detailList.get(0).getReadCount(),
								detailList.get(0).getPropertyRows(), detailList.get(0)
										.isAttentionEnable(), detailList.get(0)
										.getUrlType(), detailList.get(0).getFileUrl(),
								detailList.get(0).getDocType()));
						
						HtmlUtil.CreatDetailBHtml(htmlUtil.ToHtml(detailList.get(0)
								.getTitle(), detailList.get(0).getAbstractTxt(),
								"bigfont();", "tosmall", detailList.get(0)
										.getReadCount(), detailList.get(0).getPropertyRows(),
								detailList.get(0).isAttentionEnable(), detailList.get(0)
										.getUrlType(), detailList.get(0).getFileUrl(),
								detailList.get(0).getDocType()));
						if(Cache.bigsmall == 1){
							detail_webView
							.loadUrl("file:///sdcard/SRC_FP/"
									+ sp.getString("nickName", "")
									+ "/Center/bqmxsrc.html");
						}else {
							detail_webView
							.loadUrl("file:///sdcard/SRC_FP/"
									+ sp.getString("nickName", "")
									+ "/Center/sqmxsrc.html");
						}
						
					} else {
						Toast.makeText(DetailActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
						pd.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 12:
				Toast.makeText(DetailActivity.this, "您尚未安装阅读office文档工具",
						Toast.LENGTH_SHORT).show();
				break;

			case 13:
				Toast.makeText(DetailActivity.this, "您尚未安装阅读pdf文档工具", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};

	// 发送邮件
	private void SendMail() {
		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("text/html");
		String[] emailReciver = new String[] {};
		email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
		email.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"主题:  " + detailList.get(0).getTitle()
						+ getResources().getString(R.string.yjzhuti)
						+ sp.getString("loginName", ""));
		String emailBody = "<a href = \"hyby://myarticle\">" + "\""
				+ detailList.get(0).getTitle() + "\"" + "</a>";
		email.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(emailBody));
		startActivity(email);
	}

	// 获取时间
	private String time() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int mHour = c.get(Calendar.HOUR_OF_DAY);// 获取当前小时二十四小时格式
		int mMinute = c.get(Calendar.MINUTE);// 获取当前分钟
		int second = c.get(Calendar.SECOND);// 获取当前秒
		return mYear + "-" + mMonth + "-" + mDay + "  " + mHour + ":"
				+ mMinute + ":" + second;
	}

	/**
	 * Hands the attachment to DownloadActivity with its target path, type number and source URL.
	 * Callers in clickOnAndroid pass num 0 pdf, 1 xlsx, 2 docx, 3 pptx, 4 png and 5 txt.
	 */
	private void myDownload(String index, int num) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/SRC_FP/"
				+ sp.getString("nickName", "")
				+ "/Center/download/"
				+ new File(detailList.get(0).getTitle()).getName()
				+ "-"
				+ detailList.get(0).getId()
				+ index;
		Intent in = new Intent();
		in.setClass(this, DownloadActivity.class);
		in.putExtra("path", path);
		in.putExtra("num", num);
		in.putExtra("source", detailList.get(0).getFileUrl());
		startActivity(in);
	}

	/**
	 * Same file name as myDownload but rooted at the literal /sdcard path; used to test whether an
	 * attachment is already downloaded. Example: nickName "u1", title "Report", id 42 and ".pdf"
	 * give /sdcard/SRC_FP/u1/Center/download/Report-42.pdf.
	 */
	private String filePth(String index) {
		return "/sdcard/SRC_FP/"
				+ sp.getString("nickName", "") + "/Center/download/"
				+ new File(detailList.get(0).getTitle()).getName()
				+ "-" + detailList.get(0).getId() + index;
	}

	/**
	 * Receives taps from the generated page as the asset path of the tapped button image and
	 * dispatches on the exact string; unmatched paths are ignored.
	 */
	final class DetailJavaScriptInterface {
		@SuppressLint("ShowToast")
		public void clickOnAndroid(String str) {
			// Offline, every button, including the font switch, shows only the no-network toast.
			if (!NetUtil.isNetworkAvailable(DetailActivity.this)) {
				handler.sendEmptyMessage(11);
			} else {
				if (str.equals("file:///android_asset/tobig.png")) {
					// The chosen size is kept in Cache.bigsmall so the reload after a follow
					// (message 9) shows the same variant.
					Cache.bigsmall = 1;
					detail_webView
							.loadUrl("file:///sdcard/SRC_FP/"
									+ sp.getString("nickName", "")
									+ "/Center/bqmxsrc.html");
				} else if (str.equals("file:///android_asset/tosmall.png")) {
					Cache.bigsmall = 0;
					detail_webView
							.loadUrl("file:///sdcard/SRC_FP/"
									+ sp.getString("nickName", "")
									+ "/Center/sqmxsrc.html");
				} else if (str.equals("file:///android_asset/guanzhu_bg.png")) {
					initThread(6, 0, 1);
				} else if (str
						.equals("file:///android_asset/check_article.png")) {
					// An already downloaded file opens in an external viewer; with no viewer
					// installed, message 13 (PDF) or 12 (office files) shows a toast. A missing
					// file starts the download instead.
					if (FileUtil.fileIsExists(filePth(".pdf"))) {
						try {
							Intent pdfIntent = fileUtil.getPdfFileIntent(filePth(".pdf"));
							startActivity(pdfIntent);
						} catch (ActivityNotFoundException e) {
							handler.sendEmptyMessage(13);
						}
					} else {
						myDownload(".pdf", 0);
					}
				} else if (str.equals("file:///android_asset/web_article.png")) {
					Intent webIntent = new Intent();
					webIntent.setClass(DetailActivity.this, DetailLinkActivity.class);
					webIntent.putExtra("fileUrl", detailList.get(0).getFileUrl());
					startActivity(webIntent);
				} else if (str.equals("file:///android_asset/excel.png")) {
					if (FileUtil.fileIsExists(filePth(".xlsx"))) {
						try {
							Intent excelIntent = fileUtil.getExcelFileIntent(filePth(".xlsx"));
							startActivity(excelIntent);
						} catch (ActivityNotFoundException e) {
							handler.sendEmptyMessage(12);
						}
					} else {
						myDownload(".xlsx", 1);
					}
				} else if (str.equals("file:///android_asset/word.png")) {
					if (FileUtil.fileIsExists(filePth(".docx"))) {
						try {
							Intent wordIntent = fileUtil.getWordFileIntent(filePth(".docx"));
							startActivity(wordIntent);
						} catch (ActivityNotFoundException e) {
							handler.sendEmptyMessage(12);
						}
					} else {
						myDownload(".docx", 2);
					}
				} else if (str.equals("file:///android_asset/ppt.png")) {
					if (FileUtil.fileIsExists(filePth(".pptx"))) {
						try {
							Intent pptIntent = fileUtil.getPptFileIntent(filePth(".pptx"));
							startActivity(pptIntent);
						} catch (ActivityNotFoundException e) {
							handler.sendEmptyMessage(12);
						}
					} else {
						myDownload(".pptx", 3);
					}
				} else if (str.equals("file:///android_asset/pic.png")) {
					if (FileUtil.fileIsExists(filePth(".png"))) {
						Intent img_intent = new Intent(DetailActivity.this, ImageShowActivity.class);
						img_intent.putExtra("path", filePth(".png"));
						DetailActivity.this.startActivity(img_intent);
					} else {
						myDownload(".png", 4);
					}
				} else if (str.equals("file:///android_asset/txt.png")) {
					if (FileUtil.fileIsExists(filePth(".txt"))) {
						Intent txt_intent = new Intent(DetailActivity.this, ViewFile.class);
						txt_intent.putExtra("path", filePth(".txt"));
						DetailActivity.this.startActivity(txt_intent);
					} else {
						myDownload(".txt", 5);
					}
				} else if (str.equals("file:///android_asset/other_article.png")) {
					Toast.makeText(DetailActivity.this, "此功能暂未开放", Toast.LENGTH_SHORT).show();
				} else if (str.equals("file:///android_asset/no_yuanwen.png")) {
					// Records with no access to the original show a dialog holding
					// R.string.wuquanxian with one button that closes it.
					new AlertDialog.Builder(DetailActivity.this)
							.setTitle("温馨提示").setMessage(R.string.wuquanxian)
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						};
					}).show();
				}
			}
		}
	}

	/**
	 * Keeps file: links inside this WebView and hands every other scheme to the system with
	 * ACTION_VIEW; returning true stops the WebView loading those itself. Page finish and load
	 * errors both hide the progress bar.
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (detail_progressbar.isShown()) {
				detail_progressbar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(DetailActivity.this, "网页加载出错,请稍后再试!", Toast.LENGTH_LONG).show();
			if (detail_progressbar.isShown()) {
				detail_progressbar.setVisibility(View.GONE);
			}
		}
	}

	class TranspondClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!NetUtil.isNetworkAvailable(DetailActivity.this)) {
				handler.sendEmptyMessage(11);
			} else if (detailList != null) {
				// Set before opening the mail app so that onRestart refreshes the forward state
				// when the user returns.
				Cache.CC = true;
				SendMail();
			}
		}
	}

	class CommendClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!NetUtil.isNetworkAvailable(DetailActivity.this)) {
				handler.sendEmptyMessage(11);
			} else if (detailList != null) {
				// State 2 posts type "3"; the reply comes back as message 5 and updates the
				// support count and icon.
				initThread(2, 0, 1);
			}
		}
	}

	class CollectClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!NetUtil.isNetworkAvailable(DetailActivity.this)) {
				handler.sendEmptyMessage(11);
			} else if (detailList != null) {
				// Starts the three-step collect flow: state 3 fetches folders, message 6 opens the
				// picker, and the chosen row starts state 4.
				initThread(3, 0, 1);
			}
		}
	}

	class CommentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!NetUtil.isNetworkAvailable(DetailActivity.this)) {
				handler.sendEmptyMessage(11);
			} else if (detailList != null) {
				Intent commentIntent = new Intent();
				commentIntent.setClass(DetailActivity.this,
						CommentsActivity.class);
				// modeId comes from the loaded detail, while ID is passed on from this activity's
				// own intent.
				commentIntent
						.putExtra("modeId", detailList.get(0).getModeId());
				commentIntent.putExtra("ID", gIntent.getStringExtra("ID"));
				commentIntent.putExtra("CommentEnable",
						detailList.get(0).isCommentEnable());
				startActivity(commentIntent);
			}
		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The on-screen back button resets both Cache.detail and Cache.bigsmall, while the
			// hardware back key below resets only bigsmall.
			Cache.detail = false;
			Cache.bigsmall = 0;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the key-down of the back key is consumed here; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			Cache.bigsmall = 0;
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
