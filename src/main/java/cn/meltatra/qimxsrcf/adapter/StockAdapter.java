/*
 * Shows Stock quotes in a ListView, one stock_item row per entry, with name, code, latest value
 * and change. AddNew swaps in a new list and calls notifyDataSetChanged so the ListView reads the
 * count and rows again. getView reuses recycled rows through a ListItemView holder stored as the
 * tag. The stock's status picks the text color of both numeric fields.
 */
package cn.meltatra.qimxsrcf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.domain.Stock;

import java.util.List;

import veldalor.f.cn.R;

public class StockAdapter extends BaseAdapter {
	private List<Stock> mList;
	private Context mcontext;
	private LayoutInflater inflater;

	public StockAdapter(Context context, List<Stock> list) {
		this.mcontext = context;
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
	}

	

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return (mList != null && mList.size() > 0) ? mList.size() : 0;
	}

	/**
	 * The adapter keeps newList by reference instead of copying it.
	 */
	public void AddNew(List<Stock> newList) {
		mList = newList;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;

		// Inflation and the four findViewById lookups happen only for a new row; a recycled row
		// reads the holder back from its tag.
		if (convertView == null) {
			listItemView = new ListItemView();

			convertView = inflater.inflate(R.layout.stock_item, null);
			listItemView.stock_title = (TextView) convertView
					.findViewById(R.id.stock_item_me_mingcheng);
			listItemView.stock_code = (TextView) convertView
					.findViewById(R.id.stock_item_code);
			listItemView.stock_zuixin = (TextView) convertView
					.findViewById(R.id.stock_item_zuixin);
			listItemView.stock_zdf = (TextView) convertView
					.findViewById(R.id.stock_item_mzhangdiefu);
			convertView.setTag(listItemView);
		} else {

			listItemView = (ListItemView) convertView.getTag();
		}

		// Each field is written only when its value is non-null and not blank; otherwise the view
		// keeps the text it already had.
		if (mList.get(position).getStockName() != null && !mList.get(position).getStockName().trim().equals("")) {
			listItemView.stock_title.setText(mList.get(position).getStockName());
		}
		if (mList.get(position).getStockCode() != null && !mList.get(position).getStockCode().trim().equals("")) {
			listItemView.stock_code.setText(mList.get(position).getStockCode());
		}
		if (mList.get(position).getIncreaseAmount() != null && !mList.get(position).getIncreaseAmount().trim().equals("")) {
			// A status at or below zero gives 0xFF137F20 and a status above zero gives 0xFFB50707,
			// both opaque ARGB colors.
			if(mList.get(position).getStatus()<0){
				listItemView.stock_zdf.setTextColor(0xFF137F20);
			}else if(mList.get(position).getStatus()==0){
				listItemView.stock_zdf.setTextColor(0xFF137F20);
			}else if(mList.get(position).getStatus()>0){
				listItemView.stock_zdf.setTextColor(0xFFB50707);
			}
			listItemView.stock_zdf.setText(mList.get(position).getIncreaseAmount());
		}
		// The latest value uses the same status-to-color rule as the change field above.
		if (mList.get(position).getLastestIndex() != null && !mList.get(position).getLastestIndex().trim().equals("")) {
			if(mList.get(position).getStatus()<0){
				listItemView.stock_zuixin.setTextColor(0xFF137F20);
			}else if(mList.get(position).getStatus()==0){
				listItemView.stock_zuixin.setTextColor(0xFF137F20);
			}else if(mList.get(position).getStatus()>0){
				listItemView.stock_zuixin.setTextColor(0xFFB50707);
			}
			listItemView.stock_zuixin.setText(mList.get(position).getLastestIndex());
		}
		return convertView;
	}

	/**
	 * Caches the row's TextViews so recycled rows need no further lookups.
	 */
	class ListItemView {
		TextView stock_title;
		TextView stock_code;
		TextView stock_zuixin;
		TextView stock_zdf;
	}
}
