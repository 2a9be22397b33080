/*
 * Fills a popup list with one row per Stock, showing the block name and the getnStockCode count. A
 * holder stored as the row's tag limits the two findViewById lookups to the first inflation of
 * each row. Text and colour are set again on every call, whether the row is new or recycled.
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

/**
 * Binds the trading modes (blocks) to stock_menu_popupwindow_item rows showing the block name and
 * its stock count. The current mode (itemcolor 0) is drawn in the currentstockmode colour.
 */
public class StockMenuPopAdapter extends BaseAdapter {
	private Context mcontext;
	private List<Stock> mList;
	private LayoutInflater inflater;

	public StockMenuPopAdapter(Context context, List<Stock> list) {
		this.mcontext = context;
		this.mList = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView;
		if (convertView == null) {
			itemView = new ItemView();
			convertView = inflater.inflate(R.layout.stock_menu_popupwindow_item, parent, false);
			itemView.stockModeName = (TextView) convertView.findViewById(R.id.stockModeName);
			itemView.stocknumm = (TextView) convertView.findViewById(R.id.stocknumm);
			// A recycled convertView is read back through this tag. The else branch relies on
			// every row of this layout having been tagged here.
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		Stock stock = mList.get(position);
		itemView.stockModeName.setText(stock.getBlockName());
		// The count is an int, so String.valueOf turns it into text first. Passing the int
		// straight to setText would make Android treat it as a string resource id.
		itemView.stocknumm.setText(String.valueOf(stock.getnStockCode()));
		// The colour is set on every bind, not only for new rows. A recycled row that showed the
		// current mode would otherwise keep that colour when reused for another mode.
		int color = mcontext.getResources().getColor(
				stock.getItemcolor() == 0 ? R.color.currentstockmode : R.color.itemmodecount);
		itemView.stockModeName.setTextColor(color);
		itemView.stocknumm.setTextColor(color);
		return convertView;
	}

	/**
	 * Holds one row's two TextViews and is kept as that row's tag.
	 */
	class ItemView {
		TextView stockModeName;
		TextView stocknumm;
	}
}
