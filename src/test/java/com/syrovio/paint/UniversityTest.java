/*
 * Robolectric tests for the university tab, the province and search school lists, a school's
 * detail with its lists and favourite button, the three exam form lists, exam search and the
 * favourite-school list. Each test seeds JSON through serve, often built with colleges, and then
 * taps views and list rows. click and pullUp are the row and gesture helpers, and hostTab and
 * detail open the tab and a school's detail. Several tests repoint a static Constants URL or cut
 * the network to produce a bad answer, restore it, and check that the next load still goes
 * through.
 */
package com.syrovio.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.paint.model.College;
import com.syrovio.paint.model.Photo;
import com.syrovio.paint.ui.AdDetailsActivity;
import com.syrovio.paint.ui.ExamSearchActivity;
import com.syrovio.paint.ui.MySchoolActivity;
import com.syrovio.paint.ui.TabUniversity;
import com.syrovio.paint.ui.UnivDetailActivity;
import com.syrovio.paint.ui.UnivFormActivity;
import com.syrovio.paint.ui.UnivListActivity;
import com.syrovio.paint.ui.UnivSearchActivity;
import com.syrovio.paint.ui.UnivWebViewActivity;
import com.syrovio.paint.ui.WebViewActivity;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Jobs 10, 11, 12 (exam forms) and 18 (schools): the university tab and the school screens. */
public class UniversityTest extends JobSupport {
	/**
	 * One user u1 with session s1. "old" or null in Constants.mSession stands for an expired or
	 * absent login.
	 */
	private static final String LOGIN = "\"users\":[{\"id\":\"u1\",\"username\":\"ann\",\"password\":\"pw\",\"nickname\":\"Ann\"}],"
			+ "\"sessions\":[{\"sessionid\":\"s1\",\"userid\":\"u1\"}]";

	/** Schools c1..cn in Beijing, then one in Shanghai. */
	private static String colleges(int n) {
		// colleges(n) yields n+1 schools: c1..cn in Beijing with image p1, then sh in Shanghai
		// without images. colleges(11) thus makes 12, a full page of 10 plus 2.
		StringBuilder s = new StringBuilder("\"colleges\":[");
		for (int i = 1; i <= n; i++) {
			s.append("{\"id\":\"c" + i + "\",\"name\":\"北京美院" + i + "\",\"province\":\"北京\",\"locationId\":\"110000\",\"images\":[\"p1\"]},");
		}
		return s + "{\"id\":\"sh\",\"name\":\"上海美院\",\"province\":\"上海\",\"locationId\":\"310000\"}]";
	}

	private static int rows(PullToRefreshListView lv) {
		// The pull-to-refresh lists carry one extra row, which is subtracted here.
		return lv.getRefreshableView().getAdapter().getCount() - 1;
	}

	private static Intent click(Activity a, int list, int position) {
		// A pull-to-refresh list is unwrapped to its inner list, and any other id is used as an
		// AdapterView directly. The item id passed is 0.
		AdapterView<?> v = a.findViewById(list) instanceof PullToRefreshListView
				? ((PullToRefreshListView) a.findViewById(list)).getRefreshableView() : (AdapterView<?>) a.findViewById(list);
		v.performItemClick(null, position, 0);
		return nextStarted(a);
	}

	private static void pullUp(PullToRefreshListView lv) {
		// Only the 200 px upward drag is sent. Callers that need the list at its bottom scroll it
		// there first.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	private static TabUniversity hostTab() {
		// A plain support-v4 activity hosts the fragment, and the commit is run at once so its
		// views exist on return.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TabUniversity tab = new TabUniversity();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab, "university").commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return tab;
	}

	private static UnivDetailActivity detail(String id) {
		// The school is parsed from a one-item array with year 1950 and image p1. The name is the
		// same for any id.
		College c = JsonParser.parserUniversity("[{\"id\":\"" + id + "\",\"name\":\"北京美院1\",\"year\":\"1950\",\"images\":[{\"id\":\"p1\"}]}]").get(0);
		return start(UnivDetailActivity.class, new Intent().putExtra("univModel", c));
	}

	@Test
	public void universityTabShowsAdsSchoolsAndProvinces() throws Exception {
		serve("{" + colleges(11) + ",\"ads\":[{\"id\":\"a1\",\"title\":\"开放日\",\"type\":\"4028dd814aa5e39a014aa5e5bba40002\"},"
				+ "{\"id\":\"a2\",\"title\":\"画室广告\",\"type\":\"other\"}]}");
		TabUniversity tab = hostTab();
		Activity a = tab.getActivity();
		AdapterView<?> schools = a.findViewById(R.id.lv_university), ads = a.findViewById(R.id.gallery_univ);
		// Only one of the two seeded ads is shown. As the next steps show, it is a1.
		waitFor(() -> schools.getCount() == 10 && ads.getCount() == 1);
		a.findViewById(R.id.tv_tabuniv_load).performClick();
		waitFor(() -> schools.getCount() == 12);
		// This list has no extra row, so position 11 of 12 is sh.
		assertEquals("上海美院", ((College) click(a, R.id.lv_university, 11).getSerializableExtra("univModel")).getName());

		AdDetailsActivity page = start(AdDetailsActivity.class, click(a, R.id.gallery_univ, 0));
		assertEquals(Constants.AdDetails + "?beanid=a1", shadowOf((WebView) page.findViewById(R.id.webview_addetail)).getLastLoadedUrl());
		page.findViewById(R.id.img_titlecommon_forward).performClick();
		Intent send = nextStarted(page).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The page loads Constants.AdDetails while sharing a different URL, phone/adwareContent.do
		// with the same beanid.
		assertEquals(Constants.RootUrl + "phone/adwareContent.do?beanid=a1", send.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.view_title).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_tab2_province).getVisibility());
		// Position 8 of the province grid opens a list that holds only sh.
		UnivListActivity list = start(UnivListActivity.class, click(a, R.id.gv_tab2_province, 8));
		PullToRefreshListView lv = list.findViewById(R.id.lv_univlist);
		waitFor(() -> rows(lv) == 1);
		assertEquals("sh", ((College) click(list, R.id.lv_univlist, 1).getSerializableExtra("univModel")).getId());
		// an answer that is no list still ends the pull, so the next pull-up is sent
		View spinner = list.findViewById(R.id.pbar_univlist);
		String schoolUrl = Constants.SchoolUrl;
		try {
			// The image URL returns something that is not a list. The spinner is made visible
			// first, so that its hiding shows the pull ended.
			Constants.SchoolUrl = Constants.ImgUrl + "p1";
			spinner.setVisibility(View.VISIBLE);
			pullUp(lv);
			waitFor(() -> spinner.getVisibility() == View.GONE);
		} finally {
			Constants.SchoolUrl = schoolUrl;
		}
		spinner.setVisibility(View.VISIBLE);
		pullUp(lv);
		waitFor(() -> spinner.getVisibility() == View.GONE);
	}

	@Test
	public void schoolSearchWithAHitAndWithNone() throws Exception {
		serve("{" + colleges(2) + "}");
		UnivSearchActivity s = start(UnivSearchActivity.class, new Intent());
		EditText et = s.findViewById(R.id.et_title);
		PullToRefreshListView lv = s.findViewById(R.id.listView);
		shadowOf(s).setCurrentFocus(et);
		// a search made before the last one answered replaces it
		et.setText("北京");
		s.findViewById(R.id.tv_title_search).performClick();
		et.setText("上海");
		s.findViewById(R.id.tv_title_search).performClick();
		// One row is sh, so the 上海 search is the one whose answer is shown.
		waitFor(() -> rows(lv) == 1);
		assertEquals("sh", ((College) click(s, R.id.listView, 1).getSerializableExtra("univModel")).getId());
		// a pull-up that fails ends the pull, so the next pull-up is sent
		View spinner = s.findViewById(R.id.pbar_searchschool);
		// cutOff returns the proxy port, which is set back afterwards so that the second pull-up
		// can reach the backend.
		String port = cutOff();
		spinner.setVisibility(View.VISIBLE);
		pullUp(lv);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		System.setProperty("http.proxyPort", port);
		spinner.setVisibility(View.VISIBLE);
		pullUp(lv);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		et.setText("广州");
		s.findViewById(R.id.tv_title_search).performClick();
		// the frame after the new search lays out the emptied list
		lv.getRefreshableView().layout(0, 0, 480, 800);
		waitFor(() -> s.findViewById(R.id.pbar_searchschool).getVisibility() == View.GONE);
		// 广州 matches no school, so the list ends empty.
		assertEquals(0, rows(lv));
	}

	@Test
	public void schoolDetailShowsItsListsAndOpensTheirPages() throws Exception {
		// Offer o2 belongs to c9, so c1's detail shows one offer, one exam and one intro.
		serve("{" + colleges(1) + ",\"offers\":[{\"id\":\"o1\",\"title\":\"分数线\",\"sid\":\"c1\"},{\"id\":\"o2\",\"sid\":\"c9\"}],"
				+ "\"exams\":[{\"id\":\"x1\",\"title\":\"试卷\",\"sid\":\"c1\"}],\"intros\":[{\"id\":\"r1\",\"title\":\"简章\",\"sid\":\"c1\"}]}");
		UnivDetailActivity d = detail("c1");
		AdapterView<?> line = d.findViewById(R.id.lv_univerdetail_line), papers = d.findViewById(R.id.lv_univerdetail_papers),
				hire = d.findViewById(R.id.lv_univerdetail_hire);
		waitFor(() -> line.getCount() == 1 && papers.getCount() == 1 && hire.getCount() == 1);
		assertTrue(((TextView) d.findViewById(R.id.tv_univdetail_info)).getText().toString().contains("创办于：1950年"));
		// Offers are opened by beanid, exams by examId and intros by beanid, each on its own
		// detail URL.
		assertEquals(Constants.UnivArtLineDetailUrl + "?beanid=o1", click(d, R.id.lv_univerdetail_line, 0).getStringExtra("univerurl"));
		assertEquals(Constants.UnivExamDetailUrl + "?examId=x1", click(d, R.id.lv_univerdetail_papers, 0).getStringExtra("univerurl"));
		Intent page = click(d, R.id.lv_univerdetail_hire, 0);
		UnivWebViewActivity web = start(UnivWebViewActivity.class, page);
		assertEquals(Constants.UnivHireDetailUrl + "?beanid=r1", shadowOf((WebView) web.findViewById(R.id.webview_univ)).getLastLoadedUrl());
		d.findViewById(R.id.rlayout_univdetail_desc).performClick();
		assertTrue(nextStarted(d).getStringExtra("univerurl").endsWith("detailText.action?type=1&collegeId=c1"));
		d.findViewById(R.id.rlayout_univdetail_icon).performClick();
		ArrayList<?> photos = (ArrayList<?>) nextStarted(d).getSerializableExtra("univpictures");
		assertEquals("p1", ((Photo) photos.get(0)).getId());
	}

	@Test
	public void favouriteAnswersLoggedOutSavedAlreadySavedAndExpired() throws Exception {
		serve("{" + colleges(1) + "," + LOGIN + "}");
		// Each round opens a new detail screen with the paired session: none, s1, s1 again and
		// old. The toasts are login first, saved, already saved and re-login. isRefreCollect is
		// expected false only in the first round.
		String[] expected = { "请在个人登录后收藏！", "收藏成功！", "你已收藏过该学校！", "收藏失败，请尝试重新登录！" };
		String[] sessions = { null, "s1", "s1", "old" };
		for (int i = 0; i < 4; i++) {
			Constants.mSession = sessions[i];
			UnivDetailActivity d = detail("c1");
			d.findViewById(R.id.img_titlecommon_forward).performClick();
			String text = expected[i];
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(i > 0, Constants.isRefreCollect);
		}
		// Only the second round stored a favourite.
		assertEquals(1, backend.records("favourites").size());
		// a request that fails leaves the star to be tried again on the same screen
		Constants.mSession = "s1";
		UnivDetailActivity d = detail("c1");
		// The request fails while the network is cut. After the port is restored, the same
		// screen's star reaches the backend and reports the earlier save.
		String port = cutOff();
		d.findViewById(R.id.img_titlecommon_forward).performClick();
		waitFor(() -> "收藏失败！".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", port);
		d.findViewById(R.id.img_titlecommon_forward).performClick();
		waitFor(() -> "你已收藏过该学校！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void examFormsOfEachKindOpenTheirItemPage() throws Exception {
		// univerForm 1, 2 and 3 pick the exam places, the exams and the majors. Each list has one
		// row.
		serve("{\"eadresses\":[{\"id\":\"e1\",\"title\":\"北京考点\"}],\"exams\":[{\"id\":\"x1\",\"title\":\"素描试题\"}],"
				+ "\"majors\":[{\"id\":\"m1\",\"title\":\"绘画\"}]}");
		String[] urls = { Constants.UnivEAdressDetailUrl + "?beanid=e1", Constants.UnivExamDetailUrl + "?examId=x1",
				Constants.UnivMajorDetailUrl + "?majorId=m1" };
		String[] names = { "北京考点", "素描试题", "绘画" };
		for (int type = 1; type <= 3; type++) {
			UnivFormActivity f = start(UnivFormActivity.class, new Intent().putExtra("univerForm", type));
			waitFor(() -> rows(f.findViewById(R.id.lv_univform)) == 1);
			Intent item = click(f, R.id.lv_univform, 1);
			assertEquals(WebViewActivity.class.getName(), item.getComponent().getClassName());
			assertEquals(urls[type - 1], item.getStringExtra("webview_url"));
			assertEquals(names[type - 1], item.getStringExtra("webview_name"));
			ImageView search = f.findViewById(R.id.img_titlecommon_forward);
			// The search icon is shown only on form 2, the exam list.
			assertEquals(type == 2 ? View.VISIBLE : View.GONE, search.getVisibility());
		}
	}

	@Test
	public void examSearchOpensTheFoundExam() throws Exception {
		// 色彩 matches x2 alone, so one row results.
		serve("{\"exams\":[{\"id\":\"x1\",\"title\":\"素描试题\"},{\"id\":\"x2\",\"title\":\"色彩试题\"}]}");
		ExamSearchActivity s = start(ExamSearchActivity.class, new Intent());
		EditText et = s.findViewById(R.id.et_title);
		shadowOf(s).setCurrentFocus(et);
		et.setText("色彩");
		s.findViewById(R.id.tv_title_search).performClick();
		waitFor(() -> rows(s.findViewById(R.id.lv_searchexam)) == 1);
		Intent item = click(s, R.id.lv_searchexam, 1);
		assertEquals(Constants.UnivExamDetailUrl + "?examId=x2", item.getStringExtra("webview_url"));
	}

	@Test
	public void favouriteSchoolsOpenAsFavourites() throws Exception {
		// The favourite is sh, which reads as the single row.
		serve("{" + colleges(1) + "," + LOGIN + ",\"favourites\":[{\"userid\":\"u1\",\"kind\":\"school\",\"id\":\"sh\"}]}");
		Constants.mSession = "s1";
		MySchoolActivity my = start(MySchoolActivity.class, new Intent());
		waitFor(() -> rows(my.findViewById(R.id.lv_myschool)) == 1);
		Intent open = click(my, R.id.lv_myschool, 1);
		assertEquals("sh", ((College) open.getSerializableExtra("univModel")).getId());
		assertTrue(open.getBooleanExtra("univfav", false));
	}

	/** The mended slip: a bad answer (here an expired session's "02", or a page of another shape) must not block the next load. */
	@Test
	public void aBadAnswerDoesNotBlockLoadingMore() throws Exception {
		serve("{" + colleges(1) + "," + LOGIN + ",\"favourites\":[{\"userid\":\"u1\",\"kind\":\"school\",\"id\":\"c1\"}]}");
		// The first load runs under session old. Switching to s1 lets later pull-ups succeed, and
		// the loop pulls until the one favourite row appears.
		Constants.mSession = "old";
		MySchoolActivity my = start(MySchoolActivity.class, new Intent());
		PullToRefreshListView lv = my.findViewById(R.id.lv_myschool);
		Constants.mSession = "s1";
		waitFor(() -> {
			pullUp(lv);
			return rows(lv) == 1;
		});

		String schoolUrl = Constants.SchoolUrl;
		// infos.do answers with a page of another shape. The label has to return to 点击加载更多 so that
		// the next tap, sent to the real URL, loads both schools (count 2).
		Constants.SchoolUrl = Constants.RootUrl + "phone/infos.do";
		try {
			TabUniversity tab = hostTab();
			TextView load = tab.getActivity().findViewById(R.id.tv_tabuniv_load);
			waitFor(() -> load.getText().toString().equals("点击加载更多"));
			Constants.SchoolUrl = schoolUrl;
			load.performClick();
			waitFor(() -> ((AdapterView<?>) tab.getActivity().findViewById(R.id.lv_university)).getCount() == 2);
		} finally {
			Constants.SchoolUrl = schoolUrl;
		}
	}

	/** A search tapped while a page loads replaces it; a failed page ends its pull, so the next pull loads. */
	@Test
	public void examSearchSupersedesAPageStillLoadingAndAFailedPageCanBeRepeated() throws Exception {
		// c1 is the only 色彩 exam, and x1..x20 are all 素描. A 素描 search therefore fills two pages of
		// 10.
		StringBuilder exams = new StringBuilder("{\"exams\":[{\"id\":\"c1\",\"title\":\"色彩试题\"}");
		for (int i = 1; i <= 20; i++) {
			exams.append(",{\"id\":\"x" + i + "\",\"title\":\"素描" + i + "\"}");
		}
		serve(exams + "]}");
		ExamSearchActivity s = start(ExamSearchActivity.class, new Intent());
		EditText et = s.findViewById(R.id.et_title);
		PullToRefreshListView lv = s.findViewById(R.id.lv_searchexam);
		shadowOf(s).setCurrentFocus(et);
		et.setText("素描");
		s.findViewById(R.id.tv_title_search).performClick();
		waitFor(() -> rows(lv) == 10);
		// The pull-up is still loading when the 色彩 search is tapped. One row afterwards shows that
		// the new search replaced the page.
		lv.getRefreshableView().setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(lv);
		et.setText("色彩");
		s.findViewById(R.id.tv_title_search).performClick();
		waitFor(() -> rows(lv) == 1);

		et.setText("素描");
		s.findViewById(R.id.tv_title_search).performClick();
		waitFor(() -> rows(lv) == 10);
		lv.getRefreshableView().setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		String url = Constants.UnivExamUrl;
		// Only this one pull-up goes to a URL that is not served. The real URL is restored before
		// the loop, and the loop pulls again until all 20 rows show.
		Constants.UnivExamUrl = Constants.RootUrl + "phone/none.do";
		pullUp(lv);
		Constants.UnivExamUrl = url;
		waitFor(() -> {
			pullUp(lv);
			return rows(lv) == 20;
		});
	}
}
