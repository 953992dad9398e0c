/*
 * Lists Studio items in the forum_school_item layout, which SchoolAdapter also uses. Each row
 * shows a cover loaded by BitmapUtils from Constants.ImgUrl plus the cover id, the studio's name,
 * and its type. The layout's popularity view is never looked up here, so it keeps whatever the
 * layout gives it.
 */
package com.syrovio.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.Studio;
import com.syrovio.paint.utils.Constants;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * @category 画室列表Adapter (list rows; StudioGvAdapter is the grid)
 */
public class StudioLvAdapter extends BaseAdapter {
	private ArrayList<Studio> list = new ArrayList<Studio>();
	private Context context;
	private BitmapUtils bitmapUtils;

	/**
	 * A null list leaves the empty default; a given list is held, not copied.
	 */
	public StudioLvAdapter(Context context, ArrayList<Studio> list) {
		this.context = context;
		if (list != null) {
			this.list = list;
		}
		bitmapUtils = new BitmapUtils(context);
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
		Holder holder = null;
		// A new row is inflated and three of its views cached in the Holder; recycled rows reuse
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.forum_school_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		bitmapUtils.display(holder.imageView, Constants.ImgUrl + list.get(position).getCover());
		holder.tvTitle.setText(list.get(position).getName());
		// The content view, which shows a province in SchoolAdapter, shows the studio's type here.
		holder.tvContent.setText(list.get(position).getType());
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView tvTitle, tvContent;
	}
}
