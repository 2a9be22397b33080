/*
 * Gives a list widget one row per Order, inflating floader_item and showing the Order's name. A
 * recycled row only has its text reset.
 */
package cn.meltatra.qimxsrcf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.domain.Order;

import java.util.List;

import veldalor.f.cn.R;

/**
 * Binds the favourite folders (Order name/idd) to floader_item rows showing the folder name.
 */
public class FloaderAdapter extends BaseAdapter {
	private List<Order> mList;
	private LayoutInflater inflater;

	public FloaderAdapter(List<Order> list, Context context) {
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the widget shows no rows instead of failing. getItem and
		// getView still index the list directly.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent is passed with attachToRoot false, so the row gets the parent's layout
			// params while the widget adds the row itself.
			convertView = inflater.inflate(R.layout.floader_item, parent, false);
		}
		TextView floaderitems = (TextView) convertView.findViewById(R.id.floaderitems);
		floaderitems.setText(mList.get(position).getName());
		return convertView;
	}
}
