/*
 * Lists College items in forum_school_item rows, showing a cover picture, name, province and view
 * count. The cover is loaded by BitmapUtils from Constants.ImgUrl plus the first picture's id only
 * when the college has pictures. Otherwise the imgloading drawable is set.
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
import com.syrovio.paint.model.College;
import com.syrovio.paint.utils.Constants;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * @category 学校列表Adapter
 */
public class SchoolAdapter extends BaseAdapter {
	private ArrayList<College> list = new ArrayList<College>();
	private Context context;
	private BitmapUtils bitmapUtils;

	/**
	 * A null list leaves the empty default; otherwise the caller's list is held, so later changes
	 * show after notifyDataSetChanged.
	 */
	public SchoolAdapter(Context context, ArrayList<College> list) {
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
		// New rows are inflated and their four views cached in the Holder; recycled rows take it
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.forum_school_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.title);
			holder.tvProvince = (TextView) convertView.findViewById(R.id.content);
			holder.tvViews = (TextView) convertView.findViewById(R.id.popularity);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The college is fetched once and read for every view of the row.
		College college = list.get(position);
		// The first of the school's pictures is its cover.
		if (college.getImages() != null && !college.getImages().isEmpty()) {
			bitmapUtils.display(holder.imageView, Constants.ImgUrl + college.getImages().get(0).getId());
		} else {
			// The drawable is set on this path too so a recycled row does not keep the picture of
			// the college it showed before; both a null and an empty picture list reach here.
			holder.imageView.setImageResource(R.drawable.imgloading);
		}
		holder.tvName.setText(college.getName());
		holder.tvProvince.setText(college.getProvince());
		holder.tvViews.setText(college.getViews());
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView tvName, tvProvince, tvViews;
	}
}
