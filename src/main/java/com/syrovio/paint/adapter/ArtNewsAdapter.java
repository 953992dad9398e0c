/*
 * Binds a list of Information items to item_artnews rows. Each row shows a cover picture loaded by
 * xUtils BitmapUtils from Constants.ImgUrl followed by the cover id, the title, and the view
 * count. A null list leaves the empty default. Otherwise the caller's list object is held, so
 * changing it and calling notifyDataSetChanged updates the rows.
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
import com.syrovio.paint.model.Information;
import com.syrovio.paint.utils.Constants;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * @category 艺考资讯/画室资讯列表Adapter
 */
public class ArtNewsAdapter extends BaseAdapter {
	private ArrayList<Information> list = new ArrayList<Information>();
	private Context context;
	private BitmapUtils bitmapUtils;

	public ArtNewsAdapter(Context context, ArrayList<Information> items) {
		this.context = context;
		if (items != null) {
			list = items;
		}
		// One BitmapUtils serves every row of this adapter and loads each row's cover into its
		// image view.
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
		// A new row is inflated and its views are looked up once. A recycled row reuses the Holder
		// kept in its tag, so each field must be set again below, or values from its earlier
		// position would stay.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_artnews, null);
			holder = new Holder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.img_item_main_topic);
			holder.title = (TextView) convertView.findViewById(R.id.tv_item_main_topic);
			holder.tvScan = (TextView) convertView.findViewById(R.id.tv_item_main_scan);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		bitmapUtils.display(holder.mImageView, Constants.ImgUrl + list.get(position).getCover());
		holder.title.setText(list.get(position).getTitle());
		// The int count is joined to the string by concatenation, so 120 views shows as "120℃ ".
		holder.tvScan.setText(list.get(position).getViews() + "℃ ");
		return convertView;
	}

	class Holder {
		ImageView mImageView;
		TextView title, tvScan;
	}
}
