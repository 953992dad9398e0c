/*
 * Shows SimpleMode rows as a single title line from simple_item. Only the title is read; the id is
 * not shown.
 */
package com.syrovio.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.SimpleMode;

import java.util.ArrayList;

/**
 * @category 标题列表Adapter
 */
public class SimpleAdapter extends BaseAdapter {
	private ArrayList<SimpleMode> list = new ArrayList<SimpleMode>();
	private Context context;

	/**
	 * A null list leaves the empty default; otherwise the caller's list is held, so adding to it
	 * and calling notifyDataSetChanged grows the rows.
	 */
	public SimpleAdapter(Context context, ArrayList<SimpleMode> list) {
		this.context = context;
		if (list != null) {
			this.list = list;
		}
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
		// New rows are inflated once with the title view kept in the Holder tag; recycled rows
		// skip the lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(list.get(position).title);
		return convertView;
	}

	class Holder {
		TextView title;
	}
}
