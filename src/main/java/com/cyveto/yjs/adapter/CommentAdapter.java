/*
 * Renders review rows with the view-holder pattern. The first inflation caches the four child
 * views in the view's tag, and recycled rows reuse them, so findViewById runs once per row view.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.COMMENTS;

import java.util.List;

/**
 * Goods reviews: author, stars, time and the review's HTML text. The list is public; the screen
 * swaps it and calls notifyDataSetChanged.
 */
public class CommentAdapter extends BaseAdapter {

	public List<COMMENTS> list;
	private Context context;

	public CommentAdapter(Context context, List<COMMENTS> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_adapter, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rank = (RatingBar) convertView.findViewById(R.id.rank);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			// The else branch relies on every recycled view having passed through this branch and
			// carrying a holder.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		COMMENTS comment = list.get(position);
		holder.name.setText(comment.user_name);
		// comment_rank is set as the bar's rating without any scaling.
		holder.rank.setRating(comment.comment_rank);
		holder.time.setText(comment.add_time_format);
		// content_format is parsed as HTML, so its tags become styling rather than literal text.
		holder.content.setText(Html.fromHtml(comment.content_format));
		return convertView;
	}

	/**
	 * Holds only view references, filled once per inflated row.
	 */
	class ViewHolder {
		TextView name;
		RatingBar rank;
		TextView time;
		TextView content;
	}
}
