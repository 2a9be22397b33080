/*
 * Lists stock alert subscriptions in a ListView, one stock_notice_item row per Notice, each with
 * three alert icons and a delete control. getView shows each alert flag as a normal or selected
 * image. It also attaches click listeners that hand every action to the Handler from the
 * constructor as a Message. The adapter itself never changes mList. Any flag toggle or deletion
 * therefore happens in whatever processes those messages, which then has to refresh this adapter.
 */
package cn.meltatra.qimxsrcf.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.domain.Notice;

import java.util.List;

import veldalor.f.cn.R;

public class StockNoticeAdapter extends BaseAdapter {

	private Context mContext;
	private List<Notice> mList;
	private LayoutInflater inflater;
	
	/**
	 * Receives every click: what 0x3, 0x4 and 0x5 come from the three alert icons in order, and
	 * 0x7 comes from the delete control.
	 */
	private Handler mHandler;
	public StockNoticeAdapter(Context context,List<Notice> list,Handler handler){
		this.mContext=context;
		this.mList=list;
		this.mHandler=handler;
		this.inflater = LayoutInflater.from(context);    
	}
	
	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return (mList!=null&&mList.size()>0)?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent){   
		Holder holder;
		// A new row is inflated and its five views are looked up and stored as the tag; a recycled
		// row gets them back from the tag.
		if(convertView==null){
			holder = new Holder();  
			convertView = inflater.inflate(R.layout.stock_notice_item, null);

			holder._title=(TextView)convertView.findViewById(R.id._stock_notice_title);
			holder._delete=(TextView)convertView.findViewById(R.id._stock_notice_del);
			holder._code=(TextView)convertView.findViewById(R.id._stock_notice_code);
			//IR
			holder._button1=(ImageView)convertView.findViewById(R.id._stock_notice_im1);
			//公告
			holder._button2=(ImageView)convertView.findViewById(R.id._stock_notice_im2);
			//研报
			holder._button3=(ImageView)convertView.findViewById(R.id._stock_notice_im3);
			
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		holder._title.setText(mList.get(position).getStkName());
		holder._code.setText(mList.get(position).getStkCode());
		// An alert flag of "0" shows notice_normal and "1" shows notice_select; any other value
		// leaves the icon the recycled row already had.
		if(mList.get(position).getAlerta().equals("0")){
			holder._button1.setImageResource(R.drawable.notice_normal);
		}else if(mList.get(position).getAlerta().equals("1")){
			holder._button1.setImageResource(R.drawable.notice_select);
		}
		
		if(mList.get(position).getAlertb().equals("0")){
			holder._button2.setImageResource(R.drawable.notice_normal);
		}else if(mList.get(position).getAlertb().equals("1")){
			holder._button2.setImageResource(R.drawable.notice_select);
		}

		if(mList.get(position).getAlertc().equals("0")){
			holder._button3.setImageResource(R.drawable.notice_normal);
		}else if(mList.get(position).getAlertc().equals("1")){
			holder._button3.setImageResource(R.drawable.notice_select);
		}
		
		// Listeners are set again on each getView call so a recycled row's buttons report this
		// call's position, not the position the row was first built for.
		holder._button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("PUSH", "IR互动");
			    Message IR_msg=null;
			    // The message object is the position and the flag value to switch to, joined by a
			    // dash: position 2 with flag "0" sends "2-1", and with flag "1" sends "2-0".
			    if(mList.get(position).getAlerta().equals("0")){
			    	IR_msg=mHandler.obtainMessage(0x3, position+"-1");
			    }else if(mList.get(position).getAlerta().equals("1")){
			    	IR_msg=mHandler.obtainMessage(0x3, position+"-0");
			    }
			    // A flag other than "0" or "1" leaves the message null, and nothing is sent.
			    if(IR_msg!=null){
			    	mHandler.sendMessage(IR_msg);
			    }
			}
		});

		holder._button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   Log.i("PUSH", "公告");
               Message gg_msg=null;
			   // Same toggle encoding as the first icon, sent with what 0x4 for the second alert
			   // flag.
			   if(mList.get(position).getAlertb().equals("0")){
				   gg_msg=mHandler.obtainMessage(0x4, position+"-1");   
				}else if(mList.get(position).getAlertb().equals("1")){
				   gg_msg=mHandler.obtainMessage(0x4, position+"-0");
				}
			   if(gg_msg!=null){
				   mHandler.sendMessage(gg_msg);
			   }
			}
		});
		
		holder._button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			   Log.i("PUSH", "研报");
			   Message yb_msg=null;
				// Same toggle encoding, sent with what 0x5 for the third alert flag.
				if(mList.get(position).getAlertc().equals("0")){
					yb_msg=mHandler.obtainMessage(0x5, position+"-1");
				}else if(mList.get(position).getAlertc().equals("1")){
					yb_msg=mHandler.obtainMessage(0x5, position+"-0");
				}
				if(yb_msg!=null){
					mHandler.sendMessage(yb_msg);
				}
			}
		});
		
		holder._delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the alert messages, obj here is the bare position, boxed as an Integer,
				// with no dash or flag.
				Message del_msg=mHandler.obtainMessage(0x7,position);
				mHandler.sendMessage(del_msg);
			}
		});
		
		return convertView;
 }
	
	
	/**
	 * Caches the row's three TextViews and three icons so recycled rows skip the lookups.
	 */
	class Holder{
		TextView _title,_delete,_code;
		ImageView _button1,_button2,_button3;
	}
}
