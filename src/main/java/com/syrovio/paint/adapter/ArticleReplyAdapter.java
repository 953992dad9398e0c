/*
 * Binds a list of ReplyMode entries to article_reply_item rows, reusing each row's views through a
 * Holder stored as the row's tag. Each new row gets nine image slots once; every bind hides all
 * slots and then shows one per image of the reply, sized to a fixed width and the image's
 * height-to-width ratio. A row's quoted part shows only when both the quoted nick and the quoted
 * content are set. Its reply button opens SendReplyActivity for a result, passing the comment and
 * post ids.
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
import com.syrovio.paint.model.ImageMode;
import com.syrovio.paint.model.ReplyMode;
import com.syrovio.paint.ui.SendReplyActivity;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class ArticleReplyAdapter extends BaseAdapter {
	ArrayList<ReplyMode> list = new ArrayList<ReplyMode>();
	private Context context;
	private int screenWidth = 0;
	private BitmapUtils bitmapUtils;

	/**
	 * context must be an Activity, because it is cast here for the screen width and later to start
	 * the reply screen; a null list keeps the empty default.
	 */
	public ArticleReplyAdapter(Context context, ArrayList<ReplyMode> list) {
		screenWidth = Misc.getScreenWidth((Activity) context);
		if(list != null){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.article_reply_item, null);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.userIcon);
			holder.replyNick = (TextView) convertView
					.findViewById(R.id.replyNick);
			holder.replyContent = (TextView) convertView
					.findViewById(R.id.replyContent);
			holder.replyClick = (TextView) convertView
					.findViewById(R.id.replyClick);
			holder.images = (LinearLayout) convertView
					.findViewById(R.id.images);

			holder.repliedNick = (TextView) convertView
					.findViewById(R.id.repliedNick);
			holder.repliedContent = (TextView) convertView
					.findViewById(R.id.repliedContent);
			holder.originPart = convertView.findViewById(R.id.originPart);

			holder.replyTime = (TextView) convertView
					.findViewById(R.id.replyTime);

			// Nine slots are created once per new row and reused across binds; all but the last
			// get a 5dp bottom margin.
			for (int i = 0; i < 9; i++) {
				ImageView imageChild = new ImageView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth
						- Misc.dip2px(68, context),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if(i != 8){
					layoutParams.bottomMargin = Misc.dip2px(5, context);
				}
				holder.images.addView(imageChild,layoutParams);
				
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Hiding every slot first clears images left over from the reply a recycled row showed
		// before.
		int countImageChild = holder.images.getChildCount();
		for (int i = 0; i < countImageChild; i++) {
			ImageView image = (ImageView) holder.images.getChildAt(i);
			image.setVisibility(View.GONE);
		}

		final ReplyMode replyMode = list.get(position);
		
		holder.icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		// 如果被引用的内容或者被引用的人为空，则隐藏引用部分
		if (replyMode.repliedContent.equals("")
				|| replyMode.repliedNick.equals("")) {
			holder.originPart.setVisibility(View.GONE);
		} else {
			holder.originPart.setVisibility(View.VISIBLE);
			holder.repliedNick.setText(replyMode.repliedNick);
			holder.repliedContent.setText(replyMode.repliedContent);
		}

		holder.replyTime
				.setText(Misc.getDateFromStr(replyMode.time, replyMode.timeStamp));

		holder.replyContent.setText(replyMode.content);

		holder.replyNick.setText(replyMode.userMode.username);

		holder.replyClick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ids go in as extras under key_comment_id and key_post_id, and request code 0
				// identifies this request in onActivityResult.
				Intent intent = new Intent();
				intent.putExtra("key_comment_id",
						replyMode.id);
				intent.putExtra("key_post_id",
						replyMode.postId);
				intent.setClass(context, SendReplyActivity.class);
				((Activity) context).startActivityForResult(intent, 0);
			}
		});

		// Slot i shows image i, loaded from Constants.ImgUrl plus the image's url.
		int countImage = replyMode.images.size();
		for (int i = 0; i < countImage; i++) {
			ImageMode imageMode = replyMode.images.get(i);
			ImageView image = (ImageView) holder.images.getChildAt(i);
			image.setVisibility(View.VISIBLE);
			bitmapUtils.display(image, Constants.ImgUrl + imageMode.url);

			// Slots whose height or width string is empty keep the size they already had.
			if (imageMode.height.equals("") || imageMode.width.equals("")) {

			} else {
				try {
					// Worked example: width 800 and height 600 give rate 0.75; with screenWidth
					// 1080 and dip2px(68) returning 204, the slot becomes 876 wide and 657 high. A
					// non-numeric value throws NumberFormatException, which is caught below, and a
					// zero rate leaves the size unchanged.
					double rate = Double.parseDouble(imageMode.height)
							/ Double.parseDouble(imageMode.width);
					if (rate != 0) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image
								.getLayoutParams();
						layoutParams.height = (int) (rate * (screenWidth - Misc
								.dip2px(68, context)));
						layoutParams.width = screenWidth
								- Misc.dip2px(68, context);
						image.setLayoutParams(layoutParams);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById.
	 */
	class Holder {
		public ImageView icon;
		public TextView replyNick;
		public TextView replyContent;
		public TextView replyClick;
		public LinearLayout images;

		public TextView repliedNick;
		public TextView repliedContent;

		public View originPart;

		public TextView replyTime;
	}
}
