/*
 * Fills a grid with one button per Province, labelled with the province name. The list is stored
 * exactly as given, with no null check, so callers must pass a non-null list, because getCount
 * reads its size.
 */
package com.syrovio.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.syrovio.paint.R;
import com.syrovio.paint.model.Province;

import java.util.List;

/**
 * @category 省份选择Adapter
 */
public class GridViewProvinceAdapter extends BaseAdapter {
	private List<Province> list;
	private Context context;

	public GridViewProvinceAdapter(Context context, List<Province> list) {
		this.context = context;
		this.list = list;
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
		// A new cell is inflated once and its button kept in a Holder on the tag; recycled cells
		// skip the lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_province, null);
			holder = new Holder();
			holder.btnProvince = (Button) convertView.findViewById(R.id.btn_item_gridview_submit);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only the label changes per position; the button itself is reused from the recycled cell.
		holder.btnProvince.setText(list.get(position).getName());
		return convertView;
	}

	class Holder {
		Button btnProvince;
	}
}
