/*
 * Shows a fixed set of ten picture categories, each an icon with its name. It takes them from two
 * parallel arrays and needs no data from outside.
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

/**
 * @category 图库分类Adapter: the ten categories in the order GalleryTypeActivity indexes them
 */
public class ImgGalleryTypeAdapter extends BaseAdapter {
	/**
	 * names and images are parallel: position i shows images[i] with names[i]. Both must keep the
	 * same length and order, because getCount follows names alone; for example, position 5 shows
	 * type_guohua with 国画.
	 */
	private String[] names = {"素描", "速写", "色彩", "设计", "试卷", "国画", "水彩", "画室", "插画", "灵感"};
	private int[] images = {R.drawable.type_1, R.drawable.type_2, R.drawable.type_3, R.drawable.type_4, R.drawable.type_5,
			R.drawable.type_guohua, R.drawable.type_6, R.drawable.type_huashi, R.drawable.type_7, R.drawable.type_8};
	private Context context;

	public ImgGalleryTypeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// getItem hands back the category name as a String, and the position is its index in both
		// arrays.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_imggallerytype, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_imggallery);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_item_imggallery_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both the icon and the text are set on every call, so a recycled cell shows only its new
		// category.
		holder.imageView.setImageResource(images[position]);
		holder.tvType.setText(names[position]);
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView tvType;
	}
}
