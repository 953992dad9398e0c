/*
 * Binds GalleryImg entries to item_imggallery tiles, each showing its cover image through
 * FinalBitmap and its name as the description. The image size is fixed once, when a tile is first
 * inflated, and recycled tiles reuse it through the Holder tag.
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
import com.syrovio.paint.model.GalleryImg;
import com.syrovio.paint.utils.Constants;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ImgGalleryAdapter extends BaseAdapter {
	private FinalBitmap fb;
	private ArrayList<GalleryImg> items = new ArrayList<>();
	private Context context;

	public ImgGalleryAdapter(Context context, ArrayList<GalleryImg> items) {
		this.context = context;
		if (items != null) {
			this.items = items;
		}
		// One FinalBitmap per adapter loads all the covers.
		fb = FinalBitmap.create(context);
	}

	/**
	 * A null list is ignored; the adapter does not redraw by itself, so callers need
	 * notifyDataSetChanged afterward.
	 */
	public void setDatas(ArrayList<GalleryImg> datas) {
		if (datas != null) {
			this.items = datas;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_imggallery, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_item_imggallery);
			holder.tvDesc = (TextView) convertView
					.findViewById(R.id.tv_item_imggallery_desc);
			holder.tvType = (TextView) convertView
					.findViewById(R.id.tv_item_imggallery_type);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView
					.getLayoutParams();
			// Worked example: screenWidth 1080 gives width 532, and integer division makes the
			// height 532 / 3 * 2 = 177 * 2 = 354, a 3:2 box.
			layoutParams.width = Constants.screenWidth / 2 - 8;
			layoutParams.height = (layoutParams.width) / 3 * 2;
			holder.imageView.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The loading image is set before display, so it shows while the cover downloads.
		fb.configLoadingImage(R.drawable.imgloading);
		fb.display(holder.imageView, Constants.ImgUrl+ items.get(position).getCover());
		holder.tvDesc.setText(items.get(position).getName());
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView tvDesc, tvType;
	}

}
