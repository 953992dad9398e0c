/*
 * Shows an image gallery tab with three modes in a pull-to-refresh grid. Modes 1 and 2 each load
 * pages of GalleryImg from Constants.GalleryUrl into their own list, and mode 3 shows the items of
 * ImgGalleryTypeAdapter. The field type holds the current mode; button clicks and horizontal
 * flings change it and call setType, which restyles the buttons, swaps the grid's adapter and
 * fetches a first page when the chosen list is empty. A pull in either direction calls
 * getLatestDatas or getHotDatas, which append the next page, advance its page counter and end the
 * refresh. Tapping an item opens GalleryActivity with that entry's images, description and name,
 * or in mode 3 opens GalleryTypeActivity with the position.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.ImgGalleryAdapter;
import com.syrovio.paint.adapter.ImgGalleryTypeAdapter;
import com.syrovio.paint.model.GalleryImg;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TabGallery extends Fragment {
	/**
	 * Inflated once and kept when the view is rebuilt, so the grid, the adapters and the loaded
	 * lists survive a view recreation.
	 */
	private View rootView;
	private PullToRefreshGridView pullToRefreshGridView;
	private Button btnLatest;
	private Button btnRecommend;
	private Button btnType;
	private GridView mGridView;
	private ImgGalleryAdapter mAdapter;
	private ImgGalleryTypeAdapter madapterType;
	/**
	 * Guards the one-time setup in onActivityCreated; the views found then stay valid because
	 * rootView is reused.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Pages from request type 1 build up here; nothing in this class clears the list, so a
	 * pull-down also appends rather than replaces.
	 */
	private ArrayList<GalleryImg> listImgs1 = new ArrayList<GalleryImg>();// 精选
	private ArrayList<GalleryImg> listImgs2 = new ArrayList<GalleryImg>();// 推荐

	/**
	 * Also decides which fetch a pull starts and which list an item tap reads; flings keep it
	 * within 1 to 3.
	 */
	private int type = 1;// 1精选 2推荐 3分类
	/**
	 * Set while a request of that kind is running, so a second pull or tab switch does not send a
	 * duplicate request for the same page.
	 */
	private boolean isLatestLoading=false;
	private boolean isHotLoading=false;
	/**
	 * Next page number to request, starting at 1. It advances only when a response yields a
	 * non-empty list, so an empty or failed page is requested again next time.
	 */
	private int pageLatest=1;
	private int pageHot=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the earlier view; onDestroyView detaches it from its old parent so it can be
		// returned here again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_gallery, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Later calls only register the gesture listener again, because the views, listeners and
		// first fetch are already in place.
		if (isFirstLoad) {
			findViews();
			setListener();
			getLatestDatas();
			isFirstLoad = false;
		}
		setGesture();
	}

	private void findViews() {
		btnLatest = (Button) getView().findViewById(R.id.btn_tab3_latest);
		btnRecommend = (Button) getView().findViewById(R.id.btn_tab3_recommend);
		btnType = (Button) getView().findViewById(R.id.btn_tab3_type);
		pullToRefreshGridView = (PullToRefreshGridView) getView()
				.findViewById(R.id.gridview_tab3);
		mGridView = pullToRefreshGridView.getRefreshableView();
		// BOTH lets pull-down and pull-up each fire the listener set in setListener, and both
		// fetch the next page.
		pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
		// The adapter starts on listImgs1 to match the initial type of 1; setType later switches
		// it to listImgs2 through setDatas.
		mAdapter = new ImgGalleryAdapter(getActivity(), listImgs1);
		madapterType = new ImgGalleryTypeAdapter(getActivity());
		mGridView.setAdapter(mAdapter);
	}

	private void setListener() {
		btnLatest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// type is set here as well as passed, so the pull and tap handlers see the new
				// mode.
				type = 1;
				setType(1);
			}
		});
		btnRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				setType(2);
			}
		});
		btnType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 3;
				setType(3);
			}
		});
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Pull-down does the same as pull-up: it fetches the next page of the
						// current mode, and in mode 3 it only closes the indicator.
						if (type==1) {
							getLatestDatas();
						}
						else if (type==2) {
							getHotDatas();
						}
						else if (type==3) {
							pullToRefreshGridView.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (type==1) {
							getLatestDatas();
						}
						else if (type==2) {
							getHotDatas();
						}
						else if (type==3) {
							pullToRefreshGridView.onRefreshComplete();
						}
					}
				});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// For modes 1 and 2 the grid position indexes the list that setType
				// last gave the adapter, so the list read here must match type.
				if (type==3) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), GalleryTypeActivity.class);
					// The grid position itself is sent as the category index.
					intent.putExtra("gallerytype", position);
					startActivity(intent);
				}
				else if (type==1) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), GalleryActivity.class);
					// For example, tapping the third cell in mode 1 sends the images, description
					// and name of listImgs1.get(2).
					intent.putExtra("listgallery", listImgs1.get(position).getImages());
					intent.putExtra("gallerydetail", listImgs1.get(position).getDes());
					intent.putExtra("gallerytitle", listImgs1.get(position).getName());
					startActivity(intent);
				}
				else if (type==2) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), GalleryActivity.class);
					intent.putExtra("listgallery", listImgs2.get(position).getImages());
					intent.putExtra("gallerydetail", listImgs2.get(position).getDes());
					intent.putExtra("gallerytitle", listImgs2.get(position).getName());
					startActivity(intent);
				}
			}
		});
		
	}

	/**
	 * Restyles the buttons so only the chosen one is white on gallery_bar, then points the grid at
	 * the matching adapter. Modes 1 and 2 share mAdapter and differ only in the list passed to
	 * setDatas. Values outside 1 to 3 change nothing.
	 */
	private void setType(int types) {
		switch (types) {
		case 1://精选
			btnLatest.setTextColor(getResources().getColor(R.color.white));
			btnRecommend.setTextColor(getResources().getColor(R.color.gray));
			btnType.setTextColor(getResources().getColor(R.color.gray));
			btnLatest.setBackgroundResource(R.drawable.gallery_bar);
			btnRecommend.setBackgroundResource(R.drawable.gallery_bar_trans);
			btnType.setBackgroundResource(R.drawable.gallery_bar_trans);
			mGridView.setAdapter(mAdapter);
			mAdapter.setDatas(listImgs1);
			mAdapter.notifyDataSetChanged();
			break;
		case 2://推荐
			btnLatest.setTextColor(getResources().getColor(R.color.gray));
			btnRecommend.setTextColor(getResources().getColor(R.color.white));
			btnType.setTextColor(getResources().getColor(R.color.gray));
			btnLatest.setBackgroundResource(R.drawable.gallery_bar_trans);
			btnRecommend.setBackgroundResource(R.drawable.gallery_bar);
			btnType.setBackgroundResource(R.drawable.gallery_bar_trans);
			mGridView.setAdapter(mAdapter);
			mAdapter.setDatas(listImgs2);
			mAdapter.notifyDataSetChanged();
			break;
		case 3://分类
			btnLatest.setTextColor(getResources().getColor(R.color.gray));
			btnRecommend.setTextColor(getResources().getColor(R.color.gray));
			btnType.setTextColor(getResources().getColor(R.color.white));
			btnLatest.setBackgroundResource(R.drawable.gallery_bar_trans);
			btnRecommend.setBackgroundResource(R.drawable.gallery_bar_trans);
			btnType.setBackgroundResource(R.drawable.gallery_bar);
			mGridView.setAdapter(madapterType);
			madapterType.notifyDataSetChanged();
			break;

		default:
			break;
		}
		// Fetches only when the chosen list is empty, so switching back to a loaded mode shows its
		// cached items without a request; the first switch to mode 2, for instance, requests page
		// 1 of type 2.
		if (types==1&&listImgs1.isEmpty()) {
			getLatestDatas();
		}
		else if(types==2&&listImgs2.isEmpty()) {
			getHotDatas();
		}
	}
    /**
     * 获取精选数据
     */
	private void getLatestDatas() {
		// Returns at once if a request is already running; both onSuccess and onFailure clear the
		// flag, so a later pull can try again.
		if (!isLatestLoading) {
			isLatestLoading=true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("type", "1");
			params.put("pageSize", "10");
			// For example, after two successful pages pageLatest is 3, so this sends pageNumber=3
			// with pageSize=10.
			params.put("pageNumber", pageLatest + "");
			finalHttp.get(Constants.GalleryUrl, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								JSONObject jobg = new JSONObject(t.toString());
								// An empty inner data array adds nothing and keeps the page
								// number. The toast is shown only while an activity is attached,
								// since getActivity() returns null otherwise.
								if (jobg.getJSONObject("data").getJSONArray("data").toString().equals("[]")) {
									if (getActivity() != null)
										Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
								}
								else {
									List<GalleryImg> listCach=JsonParser.parserGalleryImg(jobg.getJSONObject("data").getJSONArray("data").toString());
									if (!listCach.isEmpty()) {
										listImgs1.addAll(listCach);
										pageLatest+=1;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("JSONException", e.getMessage());
							}
							// Runs even after a JSONException, so the refresh indicator closes,
							// the grid is told to redraw and the loading flag resets.
							pullToRefreshGridView.onRefreshComplete();
							mAdapter.notifyDataSetChanged();
							isLatestLoading=false;
						}
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// On a network failure the page number is left as it is, so the next
							// pull asks for the same page.
							pullToRefreshGridView.onRefreshComplete();
							isLatestLoading=false;
						}
					});
		}
	}
    /**
     * 获取推荐数据
     */
	private void getHotDatas() {
		// Uses the same guard and paging as getLatestDatas, but with type 2 and listImgs2; an
		// empty data array simply adds nothing, with no toast.
		if (!isHotLoading) {
			isHotLoading=true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("type", "2");
			params.put("pageSize", "10");
			params.put("pageNumber", pageHot + "");
			finalHttp.get(Constants.GalleryUrl, params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							Log.e("parserGalleryImg", t.toString());
							try {
								// Any JSONException, including a missing data object, skips the
								// append and leaves pageHot unchanged.
								List<GalleryImg> listCach=JsonParser.parserGalleryImg(new JSONObject(t.toString()).getJSONObject("data").getJSONArray("data").toString());
								if (!listCach.isEmpty()) {
									listImgs2.addAll(listCach);
									pageHot+=1;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							pullToRefreshGridView.onRefreshComplete();
							mAdapter.notifyDataSetChanged();
							isHotLoading=false;
						}
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							pullToRefreshGridView.onRefreshComplete();
							isHotLoading=false;
						}
					});
		}
	}
	private GestureDetector mGestureDetector;
	private MainTabActivity.MyOnTouchListener myOnTouchListener;

	/**
	 * Sends the touches that MainTabActivity passes to registered listeners into a
	 * GestureDetector, so a horizontal fling on the tab switches modes.
	 */
	private void setGesture() {
		mGestureDetector = new GestureDetector(getActivity(),
				new GalleryGestureListener());
		myOnTouchListener = new MainTabActivity.MyOnTouchListener() {
			@Override
			public boolean onTouch(MotionEvent ev) {
				return mGestureDetector.onTouchEvent(ev);
			}
		};
		((MainTabActivity) getActivity())
				.registerMyOnTouchListener(myOnTouchListener);
	}

	private class GalleryGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings are ignored while this fragment is not visible, so a swipe on another tab
			// does not change this one.
			if (!isVisible()) {
				return false;
			}
			// A leftward swipe of more than 200 pixels moves to the next mode and a rightward one
			// to the previous. For example, from mode 2 a left fling gives 3, and at either end (1
			// or 3) nothing changes.
			if (e1.getX() - e2.getX() > 200) {
				if (type < 3) {
					type += 1;
					setType(type);
				}
			} else if (e2.getX() - e1.getX() > 200) {
				if (type>1) {
					type-=1;
					setType(type);
				}
			}
			// Returns false even after switching, so the fling is not reported as consumed.
			return false;
		}

		/**
		 * The remaining callbacks do nothing and report the event as not handled.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

	}

	@Override
	public void onDestroyView() {
		// rootView is kept for reuse, so it is removed from its container here; a view can have
		// only one parent, so returning it from onCreateView again would fail otherwise.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen's resume to the Umeng analytics agent, paired with the onPause call
		// below.
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

}
