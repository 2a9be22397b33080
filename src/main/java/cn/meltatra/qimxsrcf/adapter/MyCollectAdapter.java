/*
 * Binds Collect folder entries to rows of the collect_folder_item layout, showing a folder name
 * with a type drawable, an unread count and the last update time. getCount and getView together
 * skip the first list entry: getCount reports one less than the size and getView reads position +
 * 1. So a list of 4 entries yields 3 rows, showing entries 1 to 3. Row views are inflated once and
 * cached in a ListItemView tag.
 */
package cn.meltatra.qimxsrcf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.domain.Collect;
import cn.meltatra.qimxsrcf.utils.TimeUtil;

import java.util.List;

import veldalor.f.cn.R;

public class MyCollectAdapter extends BaseAdapter {

	private List<Collect> mList;
	private LayoutInflater inflater;
	private Context mContext;

	public MyCollectAdapter(Context context, List<Collect> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (mList != null && mList.size() > 0) {
			// One less than the size, paired with the position + 1 reads in getView; a
			// single-entry list therefore shows no rows.
			return mList.size() - 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; entries are read straight from mList.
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
			convertView = inflater.inflate(R.layout.collect_folder_item, null);
			listItemView.collect_folder_itemtitle = (TextView) convertView.findViewById(R.id.collect_folder_itemtitle);
			listItemView.collect_folder_updatetime = (TextView) convertView.findViewById(R.id.collect_folder_updatetime);
			listItemView.count_collect_folder_tv = (TextView) convertView.findViewById(R.id.count_collect_folder_tv);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Offset by one to skip entry 0; ids 3 and 6 share a drawable and unknown ids show none.
		switch (mList.get(position + 1).getTypeId()) {
			case 3:
				listItemView.collect_folder_itemtitle.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hong), null, null, null);
				break;
			case 4:
				listItemView.collect_folder_itemtitle.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.lan), null, null, null);
				break;
			case 5:
				listItemView.collect_folder_itemtitle.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.huang), null, null, null);
				break;
			case 6:
				listItemView.collect_folder_itemtitle.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hong), null, null, null);
				break;
			case 7:
				listItemView.collect_folder_itemtitle.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.hui), null, null, null);
				break;
			default:
				// Clearing the drawable here keeps a recycled row from showing the previous
				// folder's mark.
				listItemView.collect_folder_itemtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;
		}
		listItemView.collect_folder_itemtitle.setText(mList.get(position + 1).getFolderName());
		// Counts of 99 or more show as 99+, so 150 shows 99+ and 7 shows 7; the empty-string
		// concatenation turns the count into text.
		if (mList.get(position + 1).getNoReadCount() >= 99) {
			listItemView.count_collect_folder_tv.setText("99+");
		} else {
			listItemView.count_collect_folder_tv.setText(mList.get(position + 1).getNoReadCount() + "");
		}
		// Date parsing or substring failures are caught and clear the update time, so the row
		// still shows, without one.
		try {
			String str = TimeUtil.DateCompare(mList.get(position + 1).getDate(), TimeUtil.StockTime());
			// The time suffix is the five characters at indexes 12 to 16 of the date string.
			listItemView.collect_folder_updatetime.setText("上次更新" + " " + str + " " + mList.get(position + 1).getDate().substring(12, 17));
		} catch (Exception e) {
			e.printStackTrace();
			listItemView.collect_folder_updatetime.setText("");
		}
		return convertView;
	}

	/**
	 * Child view cache kept in the row tag, filled only on inflation.
	 */
	class ListItemView {
		TextView collect_folder_itemtitle;
		TextView collect_folder_updatetime;
		TextView count_collect_folder_tv;
	}
}
