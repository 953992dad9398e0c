/*
 * Fills a two-column grid of studios, each cell showing a cover image, the studio name and its
 * type. Views are inflated once per cell and cached in a Holder tag. The image size is fixed at
 * inflation, while the cover, name and type are rebound on each call. Covers load through
 * BitmapUtils, with one placeholder used while loading, on failure and when the studio has no
 * images.
 */
package com.syrovio.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.Studio;
import com.syrovio.paint.utils.Constants;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * @category  工作室列表Adapter
 */
public class StudioGvAdapter extends BaseAdapter {
	/**
	 * Kept by reference from the constructor; null leaves it empty.
	 */
	private ArrayList<Studio> list=new ArrayList<Studio>();
	private Context context;
	private BitmapUtils bitmapUtils;
	public StudioGvAdapter(Context context, ArrayList<Studio> list) {
		this.context = context;
		if (list!=null) {
			this.list=list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_studiogv, null);
			holder = new Holder();
			holder.imageView=(ImageView) convertView.findViewById(R.id.img_item_studiogv);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_item_studiogv_title);
			holder.tvContent=(TextView) convertView.findViewById(R.id.tv_item_studiogv_content);
			LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
			// The width is half of Constants.screenWidth less 8 raw pixels, and the height follows
			// a 16:25 ratio. width / 25 is truncated before the multiply: 1080 gives a width of
			// 532, then 532 / 25 = 21 and 21 * 16 = 336 px high rather than 340.
			int width=Constants.screenWidth/2-8;
			params.width=width;
			params.height=width/25*16;
			holder.imageView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Any exception from the image step is caught, so the row still gets its name and type
		// below.
		try {
			// The cover is loaded only when the studio has images; otherwise the row shows the
			// loading image.
			if (list.get(position).getImages()!=null) {
				// The placeholders are set on the shared BitmapUtils before each display, so they
				// apply to this load and to every later one.
				bitmapUtils.configDefaultLoadingImage(R.drawable.imgloading);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.imgloading);
				bitmapUtils.display(holder.imageView, Constants.ImgUrl+list.get(position).getCover());
			} else {
				holder.imageView.setImageResource(R.drawable.imgloading);
			}
		} catch (Exception e) {
			
		}
		// Text fields are bound outside the try, so they are set even when the image step throws.
		holder.tvTitle.setText(list.get(position).getName());
		holder.tvContent.setText(list.get(position).getType());
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView tvTitle,tvContent;
	}
}
