/*
 * Shows Photo items one picture per row from item_gallery, each loaded by BitmapUtils from
 * Constants.ImgUrl followed by the photo's id. A null list gives an empty adapter, and a given
 * list is held rather than copied.
 */
package com.syrovio.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.Photo;
import com.syrovio.paint.utils.Constants;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * @category 图片列表Adapter
 */
public class GalleryAdapter extends BaseAdapter {
	private ArrayList<Photo> list = new ArrayList<Photo>();
	private Context context;
	private BitmapUtils bitmapUtils;

	/**
	 * type: every caller passes 0 and none tells what another value would change, so it is not
	 * read.
	 */
	public GalleryAdapter(Context context, ArrayList<Photo> list, int type) {
		this.context = context;
		if (list != null) {
			this.list = list;
		}
		// One BitmapUtils per adapter loads the pictures for all of its rows.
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
		// Inflate and look up the image view only for a new row; a recycled row brings its Holder
		// in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gallery, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_gallery);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The picture address is built from the photo's id alone. It is set on every call so a
		// recycled row never keeps an earlier photo.
		bitmapUtils.display(holder.imageView, Constants.ImgUrl + list.get(position).getId());
		return convertView;
	}

	class Holder {
		ImageView imageView;
	}
}
