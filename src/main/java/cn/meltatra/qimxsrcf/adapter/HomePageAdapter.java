/*
 * Binds Order entries to rows of the order_read_item layout. Positions 0 to 2 are styled as fixed
 * header rows, and later positions as ordinary items with a type mark, unread count and update
 * time. mList is shared state: AddNew and SwipeList replace it, and getView reads it on every
 * bind. The delete label's click listener changes mList and then posts a message to the Handler
 * given at construction: what 46 after a removal, what 47 when there is no network.
 */
package cn.meltatra.qimxsrcf.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.utils.NetUtil;
import cn.meltatra.qimxsrcf.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import veldalor.f.cn.R;

public class HomePageAdapter extends ArrayAdapter<Order> {
	private List<Order> mList;
	private LayoutInflater inflater;
	private Context mContext;
	private Handler mHandler;

	public HomePageAdapter(Context context, List<Order> list, Handler handler) {
		super(context, R.layout.order_read_item, list);
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(context);
		mHandler = handler;
	}

	@Override
	public int getCount() {
		if (mList != null && mList.size() > 0) {
			return mList.size();
		}
		return 0;
	}

	/**
	 * Casts mList, so the adapter must hold an ArrayList or this throws ClassCastException.
	 */
	public ArrayList<Order> getList() {
		return (ArrayList<Order>) mList;
	}

	/**
	 * 添加新内容
	 * 
	 * @param newList
	 */
	public void AddNew(List<Order> newList) {
		// Replaces the list reference rather than appending, then asks attached views to rebind.
		mList = newList;
		notifyDataSetChanged();
	}

	/**
	 * 刷新list
	 * 
	 * @param swipeList
	 */
	public void SwipeList(List<Order> swipeList) {
		mList = swipeList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = inflater.inflate(R.layout.order_read_item, null);
			listItemView.order_read_itemtitle = (TextView) convertView.findViewById(R.id.order_read_itemtitle);
			listItemView.order_read_updatetime = (TextView) convertView.findViewById(R.id.order_read_updatetime);
			listItemView.count_orderread_tv = (TextView) convertView.findViewById(R.id.count_orderread_tv);
			listItemView.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao_order_read_item);
			listItemView.all = (TextView) convertView.findViewById(R.id.order_read_item_all);
			listItemView.order_read_biaoqian = (ImageView) convertView.findViewById(R.id.order_read_biaoqian);
			listItemView.order_read_delete_tv = (TextView) convertView.findViewById(R.id.order_read_delete_tv);
			listItemView.order_read_icon = (ImageView) convertView.findViewById(R.id.order_read_icon);
			listItemView.order_read_swipe_rel = convertView.findViewById(R.id.order_read_swipe_rel);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Positions 0 to 2 get the header background and no update time; position 3 is the first
		// row with the item selector and a visible update time.
		if (position <= 2) {
			convertView.setBackgroundResource(R.drawable.homepage_head_bg);
			listItemView.order_read_updatetime.setVisibility(View.GONE);
		} else {
			convertView.setBackgroundResource(R.drawable.itemselector);
			listItemView.order_read_updatetime.setVisibility(View.VISIBLE);
		}
		if (mList.get(position).getDeleteBtn() == 0) {
			listItemView.order_read_delete_tv.setVisibility(View.GONE);
		} else
			listItemView.order_read_delete_tv.setVisibility(View.VISIBLE);
		if (mList.get(position).getSwipeBtn() == 0)
			listItemView.order_read_icon.setVisibility(View.GONE);
		else
			listItemView.order_read_icon.setVisibility(View.VISIBLE);

		// The swipe area shows only when acount_read is 0 and the row is not position 0.
		if (mList.get(position).getAcount_read() == 0) {
			if (position == 0) {
				listItemView.order_read_swipe_rel.setVisibility(View.GONE);
			} else {
				listItemView.order_read_swipe_rel.setVisibility(View.VISIBLE);
			}
		} else
			listItemView.order_read_swipe_rel.setVisibility(View.GONE);
		// The side label is blank for rows 0 and 1 and reads all for row 2. From row 3 on, it
		// shows a mark only when alert is non-zero.
		if (position == 0 || position == 1) {
			listItemView.all.setText("");
			listItemView.all.setBackgroundResource(R.drawable.notice_touming);
		} else if (position == 2) {
			listItemView.all.setText("all");
			listItemView.all.setBackgroundResource(R.drawable.notice_touming);
		} else {

			listItemView.all.setText("");
			if (mList.get(position).getAlert() == 0) {
				listItemView.all.setBackgroundResource(R.drawable.notice_touming);
			} else {
				listItemView.all.setBackgroundResource(R.drawable.homepage_marks_notice);
			}
		}
		listItemView.sanjiao.setImageResource(R.drawable.sanjiao);
		if (position == 0 || position == 1) {
			listItemView.order_read_itemtitle.setTextColor(mContext.getResources().getColor(R.color.collect_read));
			listItemView.order_read_updatetime.setTextColor(mContext.getResources().getColor(R.color.update_time));
		} else {
			listItemView.order_read_itemtitle.setTextColor(mContext.getResources().getColor(R.color.black));
			listItemView.order_read_updatetime.setTextColor(mContext.getResources().getColor(R.color.update_time));
		}
		// Top padding in pixels differs by row kind: 40 for rows 0 and 1, 45 for row 2 and 30 for
		// the rest.
		if (position == 0) {
			listItemView.order_read_biaoqian.setPadding(20, 40, 18, 0);
			listItemView.order_read_biaoqian.setImageResource(R.drawable.mark_star);
		} else if (position == 1) {
			listItemView.order_read_biaoqian.setPadding(20, 40, 18, 0);
			listItemView.order_read_biaoqian.setImageResource(R.drawable.mark_read_icon);
		} else if (position == 2) {
			listItemView.order_read_biaoqian.setPadding(20, 45, 18, 0);
			listItemView.order_read_biaoqian.setImageResource(R.drawable.hui);
		} else {
			listItemView.order_read_biaoqian.setPadding(20, 30, 18, 0);
			// Type ids 3 to 5 share one delete label, while 6 and 7 each have their own; ids
			// outside 3 to 7 leave label and mark unchanged.
			switch (mList.get(position).getTypeId()) {
				case 3:
					listItemView.order_read_delete_tv.setText("取消订阅");
					listItemView.order_read_biaoqian.setImageResource(R.drawable.hong);
					break;
				case 4:
					listItemView.order_read_delete_tv.setText("取消订阅");
					listItemView.order_read_biaoqian.setImageResource(R.drawable.lan);
					break;
				case 5:
					listItemView.order_read_delete_tv.setText("取消订阅");
					listItemView.order_read_biaoqian.setImageResource(R.drawable.huang);
					break;
				case 6:
					listItemView.order_read_delete_tv.setText("取消关注");
					listItemView.order_read_biaoqian.setImageResource(R.drawable.hong);
					break;
				case 7:
					listItemView.order_read_delete_tv.setText("删除板块");
					listItemView.order_read_biaoqian.setImageResource(R.drawable.hui);
					break;
				default:
					break;
			}
		}
		listItemView.order_read_itemtitle.setText(mList.get(position).getItemName());
		// The unread count must parse as an int or NumberFormatException is thrown; 99 and above
		// show as 99+, so "120" shows 99+ and "42" shows 42.
		if (Integer.parseInt(mList.get(position).getNoReadNum()) >= 99) {
			listItemView.count_orderread_tv.setText("99+");
		} else {
			listItemView.count_orderread_tv.setText(mList.get(position).getNoReadNum());
		}
		try {
			// Any failure in date parsing or the substring is caught and clears the update time,
			// so the row still renders, without one.
			String str = TimeUtil.DateCompare(mList.get(position).getDate(), TimeUtil.StockTime());
			// The suffix is the five characters at indexes 12 to 16 of the date string.
			listItemView.order_read_updatetime.setText("上次更新" + " " + str + " " + mList.get(position).getDate().substring(12, 17));
		} catch (Exception e) {
			e.printStackTrace();
			listItemView.order_read_updatetime.setText("");
		}
		// The listener captures the position from this bind, so a click acts on the entry that was
		// at that position when the row was last bound.
		listItemView.order_read_delete_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline, the entry stays in the list with its three flags reset to 0, and the
				// Handler is sent what 47.
				if (!NetUtil.isNetworkAvailable(mContext)) {
					mList.get(position).setDeleteBtn(0); // 删除按钮隐藏
					mList.get(position).setSwipeBtn(0);// 向右滑动按钮隐藏
					mList.get(position).setAcount_read(0);// 删除按钮隐藏显示删除背景
					notifyDataSetChanged();
					mHandler.sendEmptyMessage(47);
				} else {
					String wording;
					// 删除后 ，刷新操作
					if (mList.get(position).getTypeId() == 6) {
						wording = "关注已取消";
					} else if (mList.get(position).getTypeId() == 7) {
						wording = "版块已删除";
					} else {
						wording = "订阅已取消";
					}
					// The message object is the quoted item name, the wording, a hyphen and the
					// item id, for example "Name"wording-12. It is built before the removal
					// because it reads the entry being removed.
					Message msg = mHandler.obtainMessage(46, "\"" + mList.get(position).getItemName() + "\"" + wording + "-" + mList.get(position).getItemId());
					mHandler.sendMessage(msg);
					mList.remove(position);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	class ListItemView {
		ImageView sanjiao;
		ImageView order_read_biaoqian;
		ImageView order_read_icon;
		TextView order_read_itemtitle;
		TextView order_read_updatetime;
		TextView count_orderread_tv;
		TextView all;
		TextView order_read_delete_tv;
		View order_read_swipe_rel;
	}
}
