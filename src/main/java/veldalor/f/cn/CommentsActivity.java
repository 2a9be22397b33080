/*
 * Shows the comments on the item named by the modeId and ID extras, under a header line that names
 * the item and counts the comments. Each onStart runs InitThread, so the list is fetched again
 * whenever the screen comes back to the front, for example after AddCommentActivity closes. The
 * background thread posts the session and ids, then hands handler either an error body, a parsed
 * Comment list or code 3. handler runs on the main thread, hides both progress bars and fills the
 * list. The footer box opens AddCommentActivity only when the CommentEnable extra is true.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.adapter.CommentAdapter;
import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.domain.Comment;
import cn.meltatra.qimxsrcf.utils.JsonUtil;
import cn.meltatra.qimxsrcf.utils.NetService;
import cn.meltatra.qimxsrcf.utils.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends Activity{
	private ImageView comments_back;
	private ImageView mFootEditBox;
	private TextView comments_head_title;
	private ProgressBar top_progressBar;
	private ProgressBar list_progressbar;
	private ListView listview;
	private SharedPreferences sp;
	private View headView;	

	
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments);
		sp = getSharedPreferences("UserData", MODE_PRIVATE);
		intent = getIntent();		
		headView = LayoutInflater.from(this).inflate(R.layout.comments_head, null);	
		comments_head_title = (TextView) headView.findViewById(R.id.comments_head_title);
		listview = (ListView) this.findViewById(R.id.comments_listview);
		// The header is added before handler sets any adapter, which older ListView versions
		// require.
		listview.addHeaderView(headView);
		comments_back = (ImageView) this.findViewById(R.id.comments_footer_back);
		mFootEditBox = (ImageView) this.findViewById(R.id.comments_footer_replay_box);
		top_progressBar = (ProgressBar) findViewById(R.id.comments_mark_top_progressBar);
		list_progressbar = (ProgressBar) findViewById(R.id.comments_list_fprogressbar);		
		 	
		comments_back.setOnClickListener(new BackClickListener());		
		mFootEditBox.setOnClickListener(new CommentClickListener());		
	}
	
	//返回
	class BackClickListener implements OnClickListener{	
		@Override
		public void onClick(View v) {			
			finish();
		}		
	}
	
	//发表评论
	class CommentClickListener implements OnClickListener{	
		@Override
		public void onClick(View v) {	
			// The network check comes before the permission check, so offline users see the
			// no-network toast even when they lack permission.
			if (!NetUtil.isNetworkAvailable(CommentsActivity.this)) {
				handler.sendEmptyMessage(3);
			}else {					
					
					Intent cIntent = new Intent();				
					cIntent.setClass(CommentsActivity.this, AddCommentActivity.class);
					// Passes on the same item keys that AddCommentActivity posts with; a missing
					// modeId becomes 0.
					cIntent.putExtra("modeId", intent.getIntExtra("modeId", 0));
					cIntent.putExtra("ID", intent.getStringExtra("ID"));
					
					if (intent.getBooleanExtra("CommentEnable", false)==true) {
						startActivity(cIntent);
					}else {
						Toast.makeText(CommentsActivity.this, "您暂时没有发表评论的权限!", Toast.LENGTH_SHORT).show();
					}					
				}
		}		
	}
	
	/**
	 * Fetching in onStart rather than onCreate reloads the list each time the screen becomes
	 * visible, which picks up a comment just added.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InitThread();
	}
	
	//请求评论列表
	public void InitThread() {
		new Thread() {
			public void run() {
				super.run();
				Map<String, String> params = new HashMap<String, String>();
				params.put("sessionid", sp.getString("sessionid", ""));
				params.put("modeid", intent.getIntExtra("modeId", 0) + "");
				params.put("id", intent.getStringExtra("ID"));
		
				try {
					byte[] result = NetService.sendPostRequest(Cache.mainPath
							+ "Mobil/CommentList.aspx?"+"", params, "utf-8");	
					JSONObject jsonObject = new JSONObject(new String(result));
					// Reply codes map to handler codes out of order: success 0 gives 0, 1 gives 2
					// with the parsed list, and 2 gives 1. Any exception, including a missing data
					// array, gives 3.
					if (jsonObject.getInt("success") == 0) {
						Message msg = handler.obtainMessage(0);
						msg.obj = new String(result);
						handler.sendMessage(msg);
					} else if (jsonObject.getInt("success") == 1) {
						// commentInfo is written here on the worker thread before the message is
						// sent, and handler reads it afterwards. Without an info field it keeps
						// its last value, which is empty at first.
						if (jsonObject.has("info") && jsonObject.getString("info") != null) {
							commentInfo = jsonObject.getString("info");
						}
						
						List<Comment> CommentList = JsonUtil.parseCommentdata(jsonObject.getJSONArray("data"));			
						Message msg = handler.obtainMessage(2);			
						msg.obj = CommentList;
						handler.sendMessage(msg);							
					} else if (jsonObject.getInt("success") == 2) {
						Message msg = handler.obtainMessage(1);			
						msg.obj = new String(result);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();					
					handler.sendEmptyMessage(3);
				}
			}

		}.start();
	}
	
	/**
	 * Server summary text behind the header title; getName and getNum pull the name and the count
	 * out of it.
	 */
	private String commentInfo = "";
	
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Both progress bars are hidden for every reply, errors included, so a failed load
			// also stops the spinners.
			top_progressBar.setVisibility(View.INVISIBLE);
			list_progressbar.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 0:
				String data = (String) msg.obj;
				try {
					JSONObject jobj = new JSONObject(data);		
					Toast.makeText(CommentsActivity.this, jobj.getString("reason"), Toast.LENGTH_SHORT).show();					
				} catch (JSONException e) {					
					e.printStackTrace();
				}
				
				break;
			case 1:
				String data1 = (String) msg.obj;
				try {
					JSONObject jobj1 = new JSONObject(data1);		
					Toast.makeText(CommentsActivity.this, jobj1.getString("reason"), Toast.LENGTH_SHORT).show();					
				} catch (JSONException e) {					
					e.printStackTrace();
				}
				break;						
			case 2:
				List<Comment> comments_list = (List<Comment>) msg.obj;
				CommentAdapter commentAdapter = new CommentAdapter(CommentsActivity.this,comments_list);
				// Each load builds a new adapter and replaces the old one rather than updating it.
				comments_head_title.setText(parseActiveAction(getName(commentInfo), getNum(commentInfo)));		
				listview.setAdapter(commentAdapter);
				listview.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
								
				break;				
			case 3:
				Toast.makeText(CommentsActivity.this, "无可用网络连接", Toast.LENGTH_SHORT).show();
				break;	
			}
		};
	};
	
	//动态文本
		public static SpannableString parseActiveAction(String name, String num){
			String t = "有关"+"\""+name + "\""+"行业的评论"+ num +"条";
			Log.i("YUNCUNCHU", "-->>"+t+"==>>"+name);
			SpannableString spannable = new SpannableString(t);
			spannable.setSpan(new AbsoluteSizeSpan(18, true), 3, 3+name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new StyleSpan(Typeface.NORMAL), 3, 3+name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#1e94eb")), 3, 3+name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new AbsoluteSizeSpan(18, true), t.lastIndexOf("评论")+2, t.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new StyleSpan(Typeface.NORMAL), t.lastIndexOf("评论")+2, t.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#1e94eb")), t.lastIndexOf("评论")+2, t.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannable;
		}
	
	
	   //读取双引号内的内容	 
	public String getName(String commentInfo){
		
			Log.i("YUNCUNCHU", "--->>-->>"+commentInfo);
			String name = "";
		    String regex = ".*?“(.+?)”.*?";

		    Pattern patt = Pattern.compile(regex);
		    Matcher matcher = patt.matcher(commentInfo);
		    if (matcher.matches())             
		    {
		      name = matcher.group(1);
		    } else          
		    {
		    	System.out.println("no matches!!");
		    }
		    return name;
		}
	
	//读取条数
		public String getNum(String commentInfo){
			
			String num = "";
		    String reg = ".*?\\s*(\\d+)\\s*条.*?";

		    Pattern patt = Pattern.compile(reg);
		    Matcher matcher = patt.matcher(commentInfo);
		    if (matcher.matches())             
		    {
		      num = matcher.group(1);
		    } else          
		    {
		    	System.out.println("no matches!--->>!");
		    }
		    return num;
		}
	
	
}
