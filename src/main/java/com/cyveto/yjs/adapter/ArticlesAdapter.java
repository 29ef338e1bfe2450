/*
 * Binds a list of ARTICLES to rows of the articles_item layout: createCellView inflates a row,
 * createCellHolder caches its image and two text views, and bindData fills them from the item at
 * that position.
 */
package com.cyveto.yjs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveto.yjs.R;
import com.cyveto.yjs.protocol.ARTICLES;
import com.braneza.BeeFramework.adapter.BeeBaseAdapter;
import com.braneza.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class ArticlesAdapter extends BeeBaseAdapter {
	public ArticlesAdapter(Context c, ArrayList<ARTICLES> dataList) {
		super(c,dataList);
	}
	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		Holder holder = new Holder();
		holder.photo = (WebImageView) cellView.findViewById(R.id.photo);
		holder.title = (TextView) cellView.findViewById(R.id.title);
		holder.desc = (TextView) cellView.findViewById(R.id.desc);
		return holder;
	}

	@Override
	protected View bindData(int position, View cellView, ViewGroup parent,
			BeeCellHolder h) {
		Holder holder = (Holder) h;
		ARTICLES articles = (ARTICLES) dataList.get(position);
		// The logo is loaded from its URL, with default_articles passed as the fallback drawable.
		holder.photo.setImageWithURL(mContext, articles.logo, R.drawable.default_articles);
		holder.title.setText(articles.cat_name_app);
		holder.desc.setText(articles.cat_desc);
		return null;
	}

	@Override
	public View createCellView() {
		return mInflater.inflate(R.layout.articles_item, null);
	}

	class Holder extends BeeCellHolder {
		WebImageView photo;
		TextView title;
		TextView desc;
	}

}
