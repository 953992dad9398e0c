/*
 * Shows UniversityForm rows as one title line each from item_universityform. Only the title is
 * read, so the adapter fits any list of UniversityForm.
 */
package com.syrovio.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.UniversityForm;

import java.util.ArrayList;

/**
 * @category 院校表单列表Adapter
 */
public class UnivFormAdapter extends BaseAdapter {
	private ArrayList<UniversityForm> list = new ArrayList<UniversityForm>();
	private Context context;

	/**
	 * A null list leaves the empty default; a given list is held, so changes to it appear after
	 * notifyDataSetChanged.
	 */
	public UnivFormAdapter(Context context, ArrayList<UniversityForm> list) {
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
		// A new row is inflated and its title view cached in the Holder; recycled rows take it
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_universityform, null);
			holder = new Holder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_uniform_title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvTitle.setText(list.get(position).getTitle());
		return convertView;
	}

	class Holder {
		TextView tvTitle;
	}
}
