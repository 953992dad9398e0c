/*
 * Binds BlessWall entries to item_blesswall rows, caching each row's views in a Holder tag. The bg
 * code picks the row's background and type icon, and the id, date string, content and name fill
 * the text views.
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
import com.syrovio.paint.model.BlessWall;

import java.util.ArrayList;

public class BlessWallAdapter extends BaseAdapter {

	private ArrayList<BlessWall> list = new ArrayList<>();
	private Context context;

	/**
	 * A null list leaves the empty default, so getCount returns 0 instead of failing.
	 */
	public BlessWallAdapter(Context context, ArrayList<BlessWall> list) {
		this.context = context;
		if(list != null){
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_blesswall, null);
			holder = new Holder();
			holder.rLayout = (RelativeLayout) convertView
					.findViewById(R.id.rlayout_item_blesswall);
			holder.imgType = (ImageView) convertView
					.findViewById(R.id.img_item_blesswall_type);
			holder.tvId = (TextView) convertView
					.findViewById(R.id.tv_item_bless_id);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_item_bless_time);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_item_bless_content);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_item_bless_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only bg codes 1, 2 and 3 set a background and an icon, shown as blue, green and red. Any
		// other code sets neither, so a recycled row keeps the colors of the item it showed
		// before. getBg() must not be null, since equals is called on it.
		if (list.get(position).getBg().equals("1")) {
			holder.rLayout.setBackgroundResource(R.drawable.blesswall_blue);
			holder.imgType.setImageResource(R.drawable.xuyuanqiang_a);
		} else if (list.get(position).getBg().equals("2")) {
			holder.rLayout.setBackgroundResource(R.drawable.blesswall_green);
			holder.imgType.setImageResource(R.drawable.xuyuanqiang_b);
		} else if (list.get(position).getBg().equals("3")) {
			holder.rLayout.setBackgroundResource(R.drawable.blesswall_red);
			holder.imgType.setImageResource(R.drawable.xuyuanqiang_c);
		}
		if (list.get(position).getId().length() < 4) {
			if (list.get(position).getId().length() == 1) {
				holder.tvId.setText("" + list.get(position).getId());
			} else if (list.get(position).getId().length() == 2) {
				holder.tvId.setText("" + list.get(position).getId());
			} else if (list.get(position).getId().length() == 3) {
				holder.tvId.setText("" + list.get(position).getId());
			}
		} else {
			holder.tvId.setText("" + list.get(position).getId());
		}
		// The date is shown as the model's ready-made string, with no formatting here.
		holder.tvTime.setText(list.get(position).getCdateString());
		holder.tvContent.setText(list.get(position).getContent());
		// String concatenation turns a null name into the text null rather than throwing.
		holder.tvName.setText(""+list.get(position).getUname());
		return convertView;
	}

	/**
	 * Holds one row's background layout, type icon and four text views.
	 */
	class Holder {
		RelativeLayout rLayout;
		ImageView imgType;
		TextView tvId;
		TextView tvTime;
		TextView tvContent;
		TextView tvName;
	}
}
