/*
 * Lists MainQuestionItem posts in main_question_item rows, each showing the poster's name, the
 * time and the question text. The constructor takes the list before the context, the reverse of
 * the other adapters. A null list leaves the empty default.
 */
package com.syrovio.paint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.MainQuestionItem;
import com.syrovio.paint.utils.Misc;

import java.util.ArrayList;

/**
 * 提问列表Adapter
 */
public class MainQuestionAdapter extends BaseAdapter {
	/**
	 * This field has package visibility, so other code in the package can read the list the rows
	 * are drawn from.
	 */
	ArrayList<MainQuestionItem> list = new ArrayList<MainQuestionItem>();
	private Context context;

	public MainQuestionAdapter(ArrayList<MainQuestionItem> list, Context context) {
		if (list != null) {
			this.list = list;
		}
		this.context = context;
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
		// A new row is inflated and its three text views kept in the Holder tag; recycled rows
		// reuse them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.main_question_item, null);
			holder = new Holder();
			holder.nick = (TextView) convertView.findViewById(R.id.nick);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MainQuestionItem item = list.get(position);
		holder.nick.setText(item.uname);
		// The shown time is whatever Misc.getDateFromStr builds from the submit-time string
		// together with the timestamp.
		holder.time.setText(Misc.getDateFromStr(item.subtime, item.timeStamp));
		holder.content.setText(item.desc);
		return convertView;
	}

	class Holder {
		TextView nick;
		TextView time;
		TextView content;
	}
}
