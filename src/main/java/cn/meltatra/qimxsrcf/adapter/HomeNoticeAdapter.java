/*
 * Binds Notice entries to rows of the home_notice_item layout. Each row is a title with a
 * left-hand drawable chosen by type and a button image chosen by alert state. getView inflates a
 * row once and caches its title and button in a Holder tag, then reads the entry at that position
 * from mList on every bind. getCount gives zero for a null list.
 */
package cn.meltatra.qimxsrcf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.domain.Notice;

import java.util.List;

import veldalor.f.cn.R;

public class HomeNoticeAdapter extends BaseAdapter {
	private List<Notice> mList;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Row view cache stored as the row tag, so lookups by id happen only on inflation.
	 */
	class Holder {
		TextView _title;
		ImageView _button;
	}

	public HomeNoticeAdapter(Context context, List<Notice> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (mList != null && mList.size() > 0) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.home_notice_item, null);
			holder._title = (TextView) convertView.findViewById(R.id.notice_itemtitle);
			holder._button = (ImageView) convertView.findViewById(R.id.notice_edit_button);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Type ids are strings here, compared with equals, so a null typeId throws; "3" and "6"
		// share a drawable, and other ids leave the title's drawable unchanged.
		if (mList.get(position).getTypeId().equals("3")) {
			holder._title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hong), null, null, null);
		}
		else if (mList.get(position).getTypeId().equals("4")) {
			holder._title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.lan), null, null, null);
		}else if (mList.get(position).getTypeId().equals("5")) {
			holder._title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.huang), null, null, null);	
		}else if (mList.get(position).getTypeId().equals("6")) {
			holder._title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hong), null, null, null);
		}else if (mList.get(position).getTypeId().equals("7")) {
			holder._title.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hui), null, null, null);
		}
		holder._title.setText(mList.get(position).getRoamName());
		// Alert 0 and 1 pick the two button images; any other value leaves the image unchanged.
		if (mList.get(position).getAlert() == 0) {
			holder._button.setImageResource(R.drawable.notice_normal);
		} else if (mList.get(position).getAlert() == 1) {
			holder._button.setImageResource(R.drawable.notice_select);
		}
		return convertView;
	}
}
