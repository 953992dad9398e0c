/*
 * Lists news entries as a wide banner image with a title and a view count. A row is inflated once,
 * its image sized to nearly the full screen width and its views cached in a Holder tag. Each bind
 * reloads the cover through BitmapUtils and resets both text fields. The context must be an
 * Activity, since the width comes from Misc.getScreenWidth on it.
 */
package com.syrovio.paint.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.Information;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * @category  新鲜事列表Adapter
 */
public class TopicAdapter extends BaseAdapter {
	/**
	 * Kept by reference from the constructor; null leaves it empty.
	 */
	private ArrayList<Information> list=new ArrayList<Information>();
	private Context context;
	private BitmapUtils bitmapUtils;
	public TopicAdapter(Context context, ArrayList<Information> items) {
		this.context = context;
		if (items!=null) {
			list=items;
		}
		bitmapUtils=new BitmapUtils(context);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_main_topic, null);
			holder = new Holder();
			holder.mImageView=(ImageView) convertView.findViewById(R.id.img_item_main_topic);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.mImageView.getLayoutParams();
			// The banner spans the screen less 15.4 dp with a 612:241 aspect. For example, a 1034
			// px width gives 1034 * 241 / 612 = 407 px of height, with the fraction dropped.
			param.width = Misc.getScreenWidth((Activity) context) - Misc.dip2px(15.4, context);
			param.height = param.width * 241 / 612;
			holder.mImageView.setLayoutParams(param);
			holder.title=(TextView) convertView.findViewById(R.id.tv_item_main_topic);
			holder.tvScan=(TextView) convertView.findViewById(R.id.tv_item_main_scan);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The placeholder is set on the shared loader before each cover load.
		bitmapUtils.configDefaultLoadingImage(R.drawable.home_loading);
		bitmapUtils.display(holder.mImageView, Constants.ImgUrl+list.get(position).getCover());
		holder.title.setText(list.get(position).getTitle());
		// The view count is shown with a "℃ " suffix; for example, 120 becomes "120℃ ".
		holder.tvScan.setText(list.get(position).getViews()+"℃ ");
		return convertView;
	}

	class Holder {
		ImageView mImageView;
		TextView title,tvScan;
	}
}
