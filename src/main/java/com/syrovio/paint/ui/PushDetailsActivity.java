/*
 * Lists the server's push messages, and shows a text instead when there are none. onCreate
 * connects the adapter to the shared listPush before any data exists. getPushMsg then posts to
 * Constants.PushMsgUrl with no parameters and appends the parsed "rows" to listPush on success,
 * after which it refreshes the adapter and sets the empty text. A failed request only shows the
 * empty text.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.PushMsg;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.utils.Misc;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息: the push messages, newest first, or the empty-list text.
 */
public class PushDetailsActivity extends Activity {
	private ListView lvPush;
	private TextView tvNoMsg;
	/**
	 * Backing list shared by PushAdapter and the request callback. The adapter reads it directly,
	 * so each change must be followed by notifyDataSetChanged on the UI thread.
	 */
	private List<PushMsg> listPush = new ArrayList<PushMsg>();
	private PushAdapter pushAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_details);
		View titleLayout = findViewById(R.id.include_push_detail_title);
		((TextView) titleLayout.findViewById(R.id.tv_titlecommon)).setText("推送消息");
		titleLayout.findViewById(R.id.img_titlecommon_forward).setVisibility(View.GONE);
		titleLayout.findViewById(R.id.img_titlecommon_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvPush = (ListView) findViewById(R.id.lv_push_details);
		tvNoMsg = (TextView) findViewById(R.id.tv_push_detail_nomsg);
		pushAdapter = new PushAdapter();
		lvPush.setAdapter(pushAdapter);
		getPushMsg();
	}

	private void getPushMsg() {
		new FinalHttp().post(Constants.PushMsgUrl, new AjaxParams(), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jobg = new JSONObject(t);
					// The body must be an object holding a "rows" array, which is re-serialized
					// and handed to JsonParser. A missing key or malformed body throws
					// JSONException and leaves the list unchanged.
					List<PushMsg> list = JsonParser.parserPushMsg(jobg.getJSONArray("rows").toString());
					if (list != null) {
						listPush.addAll(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded. For example, if "rows" is an empty array,
				// listPush stays empty and tvNoMsg becomes VISIBLE.
				pushAdapter.notifyDataSetChanged();
				tvNoMsg.setVisibility(listPush.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				tvNoMsg.setVisibility(View.VISIBLE);
			}
		});
	}

	class PushAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listPush.size();
		}

		@Override
		public Object getItem(int position) {
			return listPush.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no recycled one to reuse. A recycled row gets
			// all three of its fields overwritten below, so no text from an earlier message
			// remains.
			if (convertView == null) {
				convertView = Misc.inflate(PushDetailsActivity.this, R.layout.item_pushmsg);
			}
			PushMsg msg = listPush.get(position);
			((TextView) convertView.findViewById(R.id.tv_item_pushmsg_title)).setText(msg.getTitle());
			((TextView) convertView.findViewById(R.id.tv_item_pushmsg_data)).setText(msg.getCdateString());
			((TextView) convertView.findViewById(R.id.tv_item_pushmsg_detail)).setText(msg.getContent());
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; each onResume call must stay paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
