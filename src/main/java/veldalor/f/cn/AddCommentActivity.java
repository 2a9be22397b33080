/*
 * Lets the user write and post one comment on the item named by the modeId and ID extras. onCreate
 * wires the two buttons and raises the keyboard. The send button checks the network, swaps its
 * icon for a progress bar and starts initThread, whose background thread posts the form and turns
 * the reply's success code into a message for handler. handler runs on the main thread, restores
 * the send icon, then shows a toast or closes the screen.
 */
package veldalor.f.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentActivity extends Activity {
	private ImageView comments_cancle;
	private ImageView sendComment;
	private EditText comment_edittext;
	private ProgressBar addcomment_top_progressBar;
	
	/**
	 * Holds the "UserData" preferences; only its sessionid entry is read here, and a missing one
	 * is sent as an empty string.
	 */
	private SharedPreferences sp;
	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcomment);
		
		sp = getSharedPreferences("UserData", MODE_PRIVATE);
		
		intent = getIntent();
		
		addcomment_top_progressBar = (ProgressBar) findViewById(R.id.addcomment_top_progressBar);
		addcomment_top_progressBar.setVisibility(View.GONE);
		comments_cancle = (ImageView) findViewById(R.id.comments_footer_cancle);
		sendComment = (ImageView) findViewById(R.id.comments_footer_send_comment);
		comment_edittext = (EditText) findViewById(R.id.comments_edittext);
		comments_cancle.setOnClickListener(new BackClickListener());
		sendComment.setOnClickListener(new SendCommentClickListener());
		ShowHide();
	}
	
	//返回
	class BackClickListener implements OnClickListener{	
		@Override
		public void onClick(View v) {			
			finish();
		}		
	}	
	//发表评论
	class SendCommentClickListener implements OnClickListener{	
		@Override
		public void onClick(View v) {	
			// When offline nothing is sent; message 3 only shows the no-network toast.
			if (!NetUtil.isNetworkAvailable(AddCommentActivity.this)) {
				handler.sendEmptyMessage(3);
			}else {
				// An invisible view takes no clicks, so hiding the send icon until handler answers
				// stops a second tap from starting another request.
				sendComment.setVisibility(View.INVISIBLE);
				addcomment_top_progressBar.setVisibility(View.VISIBLE);
				initThread();
			}
		}		
	}	
	
	//发表评论提交POST请求	
	public void initThread() {
		new Thread() {
			public void run() {
				super.run();
				// Runs off the main thread because the POST blocks; modeId defaults to 0 and
				// lastid is always sent empty.
				Map<String, String> params = new HashMap<String, String>();
				params.put("sessionid", sp.getString("sessionid", ""));
				params.put("modeid", intent.getIntExtra("modeId", 0) + "");
				params.put("id", intent.getStringExtra("ID"));
				params.put("comment", comment_edittext.getText().toString());
				params.put("lastid", "");
				try {
					byte[] result = NetService.sendPostRequest(Cache.mainPath
							+ "Mobil/AddComment.aspx", params, "utf-8");	
					Log.i("YUNCUNCHU", "AddCommentRes------------->>"+new String(result));
					JSONObject jobj = new JSONObject(new String(result));
					// success 0 sends message 0 with the raw body, 1 sends 1, and 2 sends 2 with
					// the body. Any parse or network exception sends 3. Any other success value
					// sends nothing, so the progress bar stays up and the send icon hidden.
					if (jobj.getInt("success") == 0) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = new String(result);
						handler.sendMessage(msg);
					} else if (jobj.getInt("success") == 1) {
						handler.sendEmptyMessage(1);			
					}else if (jobj.getInt("success") == 2) {
						handler.sendMessage(handler.obtainMessage(2, new String(result)));								
					}
				} catch (Exception e) {
					e.printStackTrace();					
					handler.sendEmptyMessage(3);
				}
			}

		}.start();
	}
	
	// 弹出键盘
	public void ShowHide(){
		comment_edittext.setFocusable(true);
		comment_edittext.setFocusableInTouchMode(true);
		comment_edittext.requestFocus();

		// Focus goes to the edit box first, so showSoftInput, run once by a timer 300 ms later,
		// has a focused view to attach the keyboard to.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager =
				               (InputMethodManager)comment_edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(comment_edittext, 0);
			}
		}, 300);
	}

	/**
	 * Built while the activity is constructed on the main thread, so it is bound to the main
	 * looper and may touch views. Each message first brings back the send icon and hides the
	 * progress bar.
	 */
	@SuppressLint("ShowToast") private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			addcomment_top_progressBar.setVisibility(View.GONE);
			sendComment.setVisibility(View.VISIBLE);
			switch (msg.what) {
			// Codes 0 and 2 both show the server's reason field; if that field is missing, the
			// JSONException is only logged and no toast appears.
			case 0:
			case 2:
				String data = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(data);
					Toast.makeText(AddCommentActivity.this, jobj.getString("reason"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;				
			case 1:
				Toast.makeText(AddCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				// Only a successful post closes the screen.
				finish();
				break;			
			case 3:
				Toast.makeText(AddCommentActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
				break;	
			}
		};

	};
}
