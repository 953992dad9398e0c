/*
 * Shows advertisements as full-width images, each with a title beneath it. A cell is inflated
 * once, its image sized from Constants.screenWidth and cached in a Holder tag. Each bind loads the
 * cover through BitmapUtils with a loading placeholder and sets the title.
 */
package com.syrovio.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.AdMode;
import com.syrovio.paint.utils.Constants;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * @category 外部ADapter
 */
public class UnivAdsAdapter extends BaseAdapter {
	/**
	 * Kept by reference; a null constructor argument leaves it empty.
	 */
	private ArrayList<AdMode> items = new ArrayList<AdMode>();
	private Context context;
	private BitmapUtils bitmapUtils;

	public UnivAdsAdapter(Context context, ArrayList<AdMode> items) {
		this.context = context;
		if (items != null) {
			this.items = items;
		}
		bitmapUtils=new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_univad, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_univad);
			// 修改当前图片的width 和height
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
			// Uses the static Constants.screenWidth, which must already hold the screen width; if
			// it is still 0, the image gets zero size. The height follows a 64:29 ratio, for
			// example 1080 * 29 / 64 = 489 px after truncation.
			int width = Constants.screenWidth;
			rp.width = width;
			rp.height = width*29/64;
			holder.imageView.setLayoutParams(rp);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_item_univad);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The placeholder is set on the shared loader before every display, so each load uses it.
		bitmapUtils.configDefaultLoadingImage(R.drawable.home_loading);
		bitmapUtils.display(holder.imageView,Constants.ImgUrl+items.get(index).getCover());
		holder.tvTitle.setText(items.get(index).getTitle());
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView tvTitle;
	}
}
