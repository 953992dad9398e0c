/*
 * Fragment that lists topics in a pull-to-refresh list. It posts page requests of ten to a server
 * and adds each result to listTopics, which TopicAdapter shows as it changes. Pulling down resets
 * to page 1 and clears the list before fetching, and pulling up fetches the next page. The isBusy
 * flag lets only one request run at a time. Every response ends the refresh animation and hides
 * the first-load progress bar. The root view is inflated once, reused, and detached in
 * onDestroyView.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.TopicAdapter;
import com.syrovio.paint.model.Information;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TabTopic extends Fragment
{
	private PullToRefreshListView lvTopic;
	private TopicAdapter topicAdapter;
	private ProgressBar progressBar;
	/**
	 * Inflated once and reused; isFirst keeps findViews, init and the first load from running
	 * again.
	 */
	private View rootView;
	
	private ArrayList<Information> listTopics = new ArrayList<Information>();
	private boolean isFirst = true;
	private boolean isBusy = false;
	/**
	 * Next page number to post, counting from 1. It rises after each response whose state is true,
	 * even an empty one, and a pull down resets it to 1.
	 */
	private int pageNum = 1;
	private boolean pullFromTop = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_topic, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isFirst){
			findViews();
			init();
			getDatas();
			isFirst = false;
		}
	}

	private void init(){
		
		topicAdapter = new TopicAdapter(getActivity(), listTopics);
		lvTopic.setAdapter(topicAdapter);
		// BOTH turns on both pull-down and pull-up gestures, which go to the two callbacks below.
		lvTopic.setMode(PullToRefreshBase.Mode.BOTH);
		lvTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull while busy is ignored. The refresh indicator then stays until the running
				// request's callback calls onRefreshComplete.
				if(!isBusy){
					// Resetting, clearing and redrawing before the fetch makes page 1 replace the
					// old rows instead of being added after them.
					pageNum = 1;
					listTopics.clear();
					topicAdapter.notifyDataSetChanged();
					getDatas();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isBusy){
					getDatas();
				}
			}
		});
		
		getView().findViewById(R.id.layout_blesswall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(getActivity(), BlessWallActivity.class);
				getActivity().startActivity(in);
			}
		});
		
		lvTopic.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				Intent intent = new Intent();
				// The list view position minus one indexes listTopics, so a tap at position 1
				// opens listTopics.get(0).
				Information news = listTopics.get(position-1);
				intent.putExtra("topicurl", news.getId());
				intent.putExtra("cover", news.getCover());
				// The Information is passed whole, as well as its id and cover as separate extras.
				intent.putExtra("information", news);
				intent.setClass(getActivity(), TopicNewsActivity.class);
				getActivity().startActivity(intent);
			}
			
		});
	
	}
	
	private void getDatas(){
		if(!isBusy){
			isBusy = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("pageSize", "10");
			params.put("pageNumber",pageNum+"");
			// Posts pageSize and pageNumber. The Object result is turned into text with toString
			// before parsing.
			finalHttp.post(Constants.TopicUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jsonObject = new JSONObject(t.toString());
						// A false state shows a no-data toast only while the fragment is attached,
						// since getActivity is null otherwise. pageNum does not rise in that case.
						if(jsonObject.getBoolean("state")){
							List<Information> listCach = JsonParser.parserInformations(jsonObject.getJSONArray("rows").toString());
							if(listCach!=null && !listCach.isEmpty())
							{
								listTopics.addAll(listCach);
								// addAll has already copied the references into listTopics, so
								// clearing listCach does not remove them.
								listCach.clear();
							}
							++pageNum;
						}else if(getActivity() != null){
							Toast.makeText(getActivity(), "数据为空！", Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// These steps run after success, a false state or a JSON error alike, ending
					// the pull animation and clearing isBusy.
					lvTopic.onRefreshComplete();
					topicAdapter.notifyDataSetChanged();
					isBusy = false;
					// The progress bar covers only the first load; once it is hidden, nothing
					// shows it again.
					if(progressBar.isShown()){
						progressBar.setVisibility(View.GONE);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo,String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					lvTopic.onRefreshComplete();
					isBusy = false;
					if(progressBar.isShown()){
						progressBar.setVisibility(View.GONE);
					}
				}
			});
		}
		
	}
	
	private void findViews() {
		
		lvTopic = (PullToRefreshListView)getView().findViewById(R.id.home_list);
		lvTopic.setMode(PullToRefreshBase.Mode.BOTH);
		progressBar = (ProgressBar)getView().findViewById(R.id.pbar_tab1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	/**
	 * Detaches the cached rootView from its old parent so the next onCreateView can add it to a
	 * new container.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup)rootView.getParent()).removeView(rootView);
	}
	
}
