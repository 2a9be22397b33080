/*
 * Binds a list of Collect entries to rows of the collect_item layout for a list view. getCount
 * reports the list size, or zero for a null list. getView inflates a row once and caches its child
 * views in a ListItemView tag. On every bind it fills the mark, the title and the left and right
 * texts from the entry at that position.
 */
package cn.meltatra.qimxsrcf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.domain.Collect;

import java.util.List;

import veldalor.f.cn.R;

public class CollectAdapter extends BaseAdapter {

	private List<Collect> mList;
	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private Context mContext;

	public CollectAdapter(Context context, List<Collect> list) {
		mList = list;
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for rows when no list was given.
		if (mList != null && mList.size() > 0) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; getView reads entries straight from mList instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			listItemView = new ListItemView();
			// Inflated with no parent, so only views built here get a new ListItemView; recycled
			// views reuse the one stored in their tag.
			convertView = inflater.inflate(R.layout.collect_item, null);
			listItemView.collect_title = (TextView) convertView.findViewById(R.id.collect_item_title);
			listItemView.collect_modeName = (TextView) convertView.findViewById(R.id.collect_item_modeName);
			listItemView.collect_date = (TextView) convertView.findViewById(R.id.collect_item_Date);
			listItemView.collect_item_mark = (ImageView) convertView.findViewById(R.id.collect_item_mark_);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Type ids 3 and 6 share one drawable; any id outside 3 to 7 leaves the mark background as
		// it was.
		switch (mList.get(position).getTypeId()) {
			case 3:
				listItemView.collect_item_mark.setBackgroundResource(R.drawable.hong);
				break;
			case 4:
				listItemView.collect_item_mark.setBackgroundResource(R.drawable.lan);
				break;
			case 5:
				listItemView.collect_item_mark.setBackgroundResource(R.drawable.huang);
				break;
			case 6:
				listItemView.collect_item_mark.setBackgroundResource(R.drawable.hong);
				break;
			case 7:
				listItemView.collect_item_mark.setBackgroundResource(R.drawable.hui);
				break;
			default:
				break;
		}
		// Blank or null text is cleared, so a recycled row keeps none of the previous row's text.
		if (mList.get(position).getTitle() != null && !mList.get(position).getTitle().trim().equals("")) {
			listItemView.collect_title.setText(mList.get(position).getTitle());
		} else {
			listItemView.collect_title.setText("");
		}
		if (mList.get(position).getLeft() != null && !mList.get(position).getLeft().trim().equals("")) {
			listItemView.collect_modeName.setText(mList.get(position).getLeft());
		} else {
			listItemView.collect_modeName.setText("");
		}
		if (mList.get(position).getRight() != null && !mList.get(position).getRight().trim().equals("")) {
			listItemView.collect_date.setText(mList.get(position).getRight());
		} else {
			listItemView.collect_date.setText("");
		}
		return convertView;
	}
	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ListItemView {
		TextView collect_title;
		TextView collect_modeName;
		TextView collect_date;
		ImageView collect_item_mark;

	}
}
