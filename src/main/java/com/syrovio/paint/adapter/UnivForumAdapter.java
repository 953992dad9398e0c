/*
 * Binds campus forum posts to list rows. Each row shows the author's nick and round avatar, the
 * formatted post time, the text, share, like and comment counts, and up to three pictures. A row
 * is inflated once and its views cached in a Holder tag. Each bind rewrites every field and resets
 * each picture slot's visibility, so a recycled row keeps nothing from another post. All images,
 * the avatar included, load through one BitmapUtils from Constants.ImgUrl plus the stored path.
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
import com.syrovio.paint.model.Forum;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * @category 校园worker界面Adapter
 */
public class UnivForumAdapter extends BaseAdapter{
	/**
	 * Kept by reference from the constructor; null leaves it empty, so getCount returns 0.
	 */
	ArrayList<Forum> list = new ArrayList<Forum>();
	private Context context;
	/**
	 * Set only by the three-argument constructor.
	 */
	private boolean isFromRoom = false;
	private BitmapUtils bitmapUtils;
	
	public UnivForumAdapter(Context context, ArrayList<Forum> list) {
		if(list!=null){
			this.list = list;	
		}
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}
	
	public UnivForumAdapter(Context context, ArrayList<Forum> list,boolean isFromRoom) {
		this.isFromRoom = isFromRoom;
		if(list!=null){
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
		
		if (convertView==null) {
			holder=new Holder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_univforum, null);
			holder.nick=(TextView) convertView.findViewById(R.id.tv_forum_nick);
			holder.time=(TextView) convertView.findViewById(R.id.tv_forum_time);
			holder.content=(TextView) convertView.findViewById(R.id.tv_forum_content);
			holder.iconUser=(CircleImageView) convertView.findViewById(R.id.img_forum_icon);
			holder.img1=(ImageView) convertView.findViewById(R.id.img_forum_one);
			holder.img2=(ImageView) convertView.findViewById(R.id.img_forum_two);
			holder.img3=(ImageView) convertView.findViewById(R.id.img_forum_three);
			holder.share=(TextView) convertView.findViewById(R.id.tv_forum_share);
			holder.fav=(TextView) convertView.findViewById(R.id.tv_forum_like);
			holder.reply=(TextView) convertView.findViewById(R.id.tv_forum_comment);
			convertView.setTag(holder);
		}else {
			holder=(Holder) convertView.getTag();
		}
		
		// Each post needs a non-null userMode and images list, since both are dereferenced without
		// checks.
		Forum forum = list.get(position);
		holder.nick.setText(forum.userMode.username);
		holder.time.setText(Misc.getDateFromStr(forum.time, forum.timeStamp));
		holder.content.setText(forum.content);
		holder.share.setText(forum.share);
		holder.fav.setText(forum.fav);
		holder.reply.setText(forum.reply);
		// The avatar goes into the circular image view and uses the author's photo path.
		bitmapUtils.display(holder.iconUser, Constants.ImgUrl + forum.userMode.photo);
		// Up to three of the post's pictures; the unused slots are hidden.
		ImageView[] imgs = {holder.img1, holder.img2, holder.img3};
		// For example, a post with two pictures shows img1 and img2 and hides img3, while a post
		// with five still fills only three slots.
		for (int i = 0; i < imgs.length; i++) {
			imgs[i].setVisibility(i < forum.images.size() ? View.VISIBLE : View.GONE);
			if (i < forum.images.size()) {
				bitmapUtils.display(imgs[i], Constants.ImgUrl + forum.images.get(i).url);
			}
		}
		return convertView;
	}
	
	/**
	 * Holds a row's child views so recycled rows skip the findViewById lookups.
	 */
	class Holder {
		TextView title,nick,time,content,share,fav,reply;
		ImageView img1,img2,img3;
		CircleImageView iconUser;
	}

}
