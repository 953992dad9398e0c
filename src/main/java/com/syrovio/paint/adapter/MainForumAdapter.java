/*
 * Binds a list of forum posts to list rows. Each row shows a title, body, author nick, formatted
 * time, favourite and reply counts, an optional type marker and up to three image thumbnails.
 * getView inflates a row once and caches its child views in a Holder stored as the view tag; the
 * three thumbnail slots are also built at that point. Every later bind only refills the text, the
 * marker and the slots. Tapping a thumbnail opens DisplayImageActivity with that slot's index and
 * the post's full image list. The context must be an Activity, because slot widths come from the
 * screen width through it.
 */
package com.syrovio.paint.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.MainForumItem;
import com.syrovio.paint.ui.DisplayImageActivity;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 大论坛Adapter
 */
public class MainForumAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the caller's changes to the same list show once the adapter is
	 * notified; it stays an empty list when null is passed.
	 */
	ArrayList<MainForumItem> list = new ArrayList<MainForumItem>();
	private Context context;
	/**
	 * When true, rows are laid out without the root item's outer margins; the flag is fixed for
	 * the adapter's lifetime.
	 */
	private boolean isFromRoom = false;
	private BitmapUtils bitmapUtils;

	public MainForumAdapter(Context context, ArrayList<MainForumItem> list) {
		if (list != null) {
			this.list = list;
		}
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}
	
	public MainForumAdapter(Context context, ArrayList<MainForumItem> list,boolean isFromRoom) {
		this.isFromRoom = isFromRoom;
		if (list != null) {
			this.list = list;
		}
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_forum_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.nick = (TextView) convertView.findViewById(R.id.nick);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.fav = (TextView) convertView.findViewById(R.id.fav);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.isTop = (ImageView) convertView.findViewById(R.id.isTop);
			holder.images = (LinearLayout) convertView.findViewById(R.id.images);
			holder.rootForum = convertView.findViewById(R.id.rootForumItem);
			
			// Applied only on inflation: the flag never changes, so a recycled row already carries
			// the zeroed margins.
			if(isFromRoom){
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.rootForum.getLayoutParams();
				param.topMargin = 0;
				param.bottomMargin = 0;
				param.leftMargin = 0;
				param.rightMargin = 0;
				holder.rootForum.setLayoutParams(param);
			}
			
			// Three equal slots share the screen width less 66.7 dp, at a 3:2 aspect. For example,
			// on a 1080 px screen where that margin converts to 201 px, each slot is 879 / 3 = 293
			// px wide and 293 * 2 / 3 = 195 px high. Only the first two slots get the 8 dp gap on
			// their right.
			for (int i = 0; i < 3; i++) {
				int width = (Misc.getScreenWidth((Activity) context) - Misc.dip2px(66.7, context)) / 3;
				int height = width * 2 / 3;
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
				if (i != 2) {
					param.rightMargin = Misc.dip2px(8.0F, context);
				}
				holder.images.addView(Misc.inflate(context, R.layout.main_forum_image_item),param);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final MainForumItem item = list.get(position);
		holder.title.setText(item.title);
		holder.content.setText(item.content);
		holder.nick.setText(item.userMode.username);
		holder.time.setText(Misc.getDateFromStr(item.time, item.timeStamp));
		holder.fav.setText(item.fav);
		holder.reply.setText(item.reply);
		holder.isTop.setVisibility(View.VISIBLE);
		// Types "1" to "4" each select a marker drawable, and any other value hides the marker;
		// the type must not be null, since equals is called on it.
		if (item.type.equals("1")) {
			holder.isTop.setBackgroundResource(R.drawable.c_mark_jinghua);
		} else if (item.type.equals("2")) {
			holder.isTop.setBackgroundResource(R.drawable.c_mark_zhiding);
		} else if (item.type.equals("3")) {
			holder.isTop.setBackgroundResource(R.drawable.c_mark_huodong);
		} else if (item.type.equals("4")) {
			holder.isTop.setBackgroundResource(R.drawable.c_mark_gonggao);
		} else {
			holder.isTop.setVisibility(View.GONE);
		}

		// A recycled row may still show slots from a post with more images, so all slots are
		// hidden before the current post's slots are shown again.
		int childCount = holder.images.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = holder.images.getChildAt(i);
			childView.setVisibility(View.GONE);
		}

		// Only the first three images get a slot, though the full list is still passed to the
		// viewer on tap.
		int count = item.images.size();
		if (count > 3) {
			count = 3;
		}

		for (int i = 0; i < count; i++) {
			View childView = holder.images.getChildAt(i);
			if (childView != null) {
				ImageView imageView = (ImageView) childView.findViewById(R.id.item_img);
				TextView tvCount = (TextView) childView.findViewById(R.id.imageCount);
				bitmapUtils.display(imageView, Constants.ImgUrl + item.images.get(i).url);
				// The third slot carries the total image count; for example, a post with 5 images
				// shows "共 5 张" over its third thumbnail, while the first two slots hide this
				// label.
				tvCount.setText("共 " + item.images.size() + " 张");
				if (i == 2) {
					tvCount.setVisibility(View.VISIBLE);
				} else {
					tvCount.setVisibility(View.GONE);
				}

				// Copied into a final local so the listener keeps this slot's index. The listener
				// is replaced on every bind, so a recycled slot opens the current post's images.
				final int index = i;
				childView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, DisplayImageActivity.class);
						intent.putExtra("key_images_index", index);
						intent.putExtra("key_images_url", item.images);
						context.startActivity(intent);
					}
				});
				childView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	class Holder {
		TextView title;
		TextView content;
		TextView nick;
		TextView time;
		TextView fav;
		TextView reply;
		LinearLayout images;
		ImageView isTop;
		View rootForum;
	}
}
