/*
 * Shows a list of images as square thumbnails in a three-column grid, loading each from
 * Constants.ImgUrl plus the item's url through FinalBitmap. getView inflates a cell once, sizes
 * its image from the screen width and keeps it in a Holder tag. Recycled cells only get their
 * right margin and picture updated. The context must be an Activity for the width lookup.
 */
package com.syrovio.paint.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrovio.paint.R;
import com.syrovio.paint.model.ImageMode;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * @category 简易图片Adapter
 */
public class SimpleImageAdapter extends BaseAdapter {
	/**
	 * Replaced wholesale by setDatas; a null constructor argument leaves it empty.
	 */
	private ArrayList<ImageMode> items = new ArrayList<ImageMode>();
	private Context context;
	private FinalBitmap finalBitmap;

	public SimpleImageAdapter(Context context, ArrayList<ImageMode> items) {
		this.context = context;
		finalBitmap = FinalBitmap.create(context);
		if (items != null) {
			this.items = items;
		}
	}

	/**
	 * Swaps the backing list without refreshing, so the caller must notify the adapter afterwards
	 * for the grid to redraw.
	 */
	public void setDatas(ArrayList<ImageMode> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_grid_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.featureImg);
			// 修改当前图片的width 和height
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
			// The cell side is a third of the screen less 8 dp, leaving room for the two 4 dp
			// column gaps. For example, on a 1080 px screen where 8 dp converts to 24 px, each
			// side is 1056 / 3 = 352 px.
			int width = (Misc.getScreenWidth((Activity) context) - Misc.dip2px(8.0F, context)) / 3;

			rp.width = width;
			rp.height = width;

			rp.topMargin = Misc.dip2px(3.5, context);
			rp.bottomMargin = Misc.dip2px(3.5, context);

			// Right margin for the first two columns only; a recycled view gets it again below for
			// its new position.
			if (index % 3 != 2) {
				rp.rightMargin = Misc.dip2px(4.0F, context);
			}
			holder.imageView.setLayoutParams(rp);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
			// Position decides the column: index 4 gives 4 % 3 = 1 and keeps the 4 dp gap, while
			// index 5 gives 2 and gets none.
			rp.rightMargin = index % 3 != 2 ? Misc.dip2px(4.0F, context) : 0;
			holder.imageView.setLayoutParams(rp);
		}

		final ImageMode item = items.get(index);
		finalBitmap.display(holder.imageView, Constants.ImgUrl + item.url);
		return convertView;
	}

	class Holder {
		ImageView imageView;
	}
}
