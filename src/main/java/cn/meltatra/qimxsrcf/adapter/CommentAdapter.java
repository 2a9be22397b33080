/*
 * Binds Comment entries to rows of the comment_item layout, showing nickname, comment text and
 * date and toggling a badge image. getCount gives the list size, or zero for a null list. getView
 * inflates each row once and keeps its child views in a ListItemView stored as the row's tag. It
 * rebinds every field from mList on each call.
 */
package cn.meltatra.qimxsrcf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meltatra.qimxsrcf.domain.Comment;

import java.util.List;

import veldalor.f.cn.R;

public class CommentAdapter extends BaseAdapter {

	private List<Comment> mList;
	private LayoutInflater inflater;

	public CommentAdapter(Context context, List<Comment> list) {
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
		// Returns null for every position; rows are filled from mList in getView.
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
			// Views inflated here get a new holder in their tag; the else branch relies on that
			// tag being a ListItemView.
			convertView = inflater.inflate(R.layout.comment_item, null);
			listItemView.comment_nickname = (TextView) convertView.findViewById(R.id.comment_nickname);
			listItemView.comment_text = (TextView) convertView.findViewById(R.id.comment_detail);
			listItemView.comment_date = (TextView) convertView.findViewById(R.id.comment_date);
			listItemView.comment_V = (ImageView) convertView.findViewById(R.id.comment_V);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// Empty or whitespace-only values clear the text, so a recycled row keeps none of its
		// previous comment.
		if (mList.get(position).getNickName() != null && !mList.get(position).getNickName().trim().equals("")) {
			listItemView.comment_nickname.setText(mList.get(position).getNickName());
		} else {
			listItemView.comment_nickname.setText("");
		}
		// Only a realName of exactly 1 shows the badge; any other value, such as 0 or 2, hides it
		// and frees its layout space.
		if (mList.get(position).getRealName() == 1) {
			listItemView.comment_V.setVisibility(View.VISIBLE);
		} else {
			listItemView.comment_V.setVisibility(View.GONE);
		}
		if (mList.get(position).getCommentContext() != null && !mList.get(position).getCommentContext().trim().equals("")) {
			listItemView.comment_text.setText(mList.get(position).getCommentContext());
		} else {
			listItemView.comment_text.setText("");
		}
		if (mList.get(position).getCommentDatetime() != null && !mList.get(position).getCommentDatetime().trim().equals("")) {
			listItemView.comment_date.setText(mList.get(position).getCommentDatetime());
		} else {
			listItemView.comment_date.setText("");
		}

		return convertView;
	}

	/**
	 * Cache of the row's child views, filled once when the row is inflated.
	 */
	class ListItemView {
		TextView comment_nickname;
		TextView comment_text;
		TextView comment_date;
		ImageView comment_V;
	}
}
