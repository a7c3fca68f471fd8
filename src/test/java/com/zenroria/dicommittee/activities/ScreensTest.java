package com.zenroria.dicommittee.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenroria.framework.http.HttpClazz;
import com.zenroria.framework.tools.SystemTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What each of the app's screens does, each test through the screens that the app opens. */
public class ScreensTest extends PortalTestCase {

	private static <T extends Activity> T open(Class<T> type, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (id != null) {
			intent.putExtra("id", id);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void login(String user) {
		SystemTools.writeDataFile(RuntimeEnvironment.getApplication(), "cache_of_users",
				"{\"ID\":\"" + user + "\",\"LOGIN_NAME\":\"zhangsan\",\"MEMBER_NAME\":\"张三\",\"PHONE\":\"13800000001\"}", 0);
	}

	/** Picks the row of the screen's drop-down menu that reads the title. */
	private static void chooseFromMenu(String title) {
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lsvAccount);
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getItemAtPosition(i).toString().contains(title)) {
				menu.performItemClick(null, i, i);
			}
		}
	}

	private static boolean shows(final Activity screen, final String text) throws Exception {
		return waitFor(() -> texts(screen.getWindow().getDecorView()).contains(text));
	}

	@Test
	public void articlePageShowsServerHtmlAndKeepsFavoriteOnServer() throws Exception {
		login("u2");
		final InfoForWapActivity page = open(InfoForWapActivity.class, "a2");
		final WebView web = (WebView) page.findViewById(R.id.common_web_view);
		assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("严明纪律 改进作风") && html.contains("file:///android_asset/myFont.css"));
		page.clickBtn(page.findViewById(R.id.fav_btn_linear));
		assertTrue(waitFor(() -> locked(() -> server.list("favorites").toString()).contains("ENTITY_ID=a2")));
		final InfoForWapActivity again = open(InfoForWapActivity.class, "a2");
		assertTrue(waitFor(() -> again.findViewById(R.id.unfav_btn_linear).getVisibility() == View.VISIBLE));
	}

	@Test
	public void nativeArticleShowsItsContent() throws Exception {
		locked(() -> ((List<Map<String, Object>>) server.list("articles").get(2).get("contentList")).get(0).put("DESCRIPTION",
				"廉政教育活动在多所学校举行。<img src=\"http://203.0.113.35:8888/gsjw/upload/a3.png\"/>"));
		assertTrue(shows(open(InfoForAndroidAcitivity.class, "a3"), "廉政教育活动在多所学校举行。"));
	}

	@Test
	public void webArticleLoadsTheArticlePage() throws Exception {
		login("u1");
		InfoActivity page = open(InfoActivity.class, "a4");
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().contains("articleContent.htm?entityId=a4"));
		server.stop();
		page.clickBtn(page.findViewById(R.id.info_more_btn));
		chooseFromMenu("加入收藏");
		assertTrue(waitFor(() -> "操作失败,请重试.".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void pictureNewsListTheirArticles() throws Exception {
		MainImageActivity pictures = open(MainImageActivity.class, null);
		assertTrue(shows(pictures, "图说基层监督"));
		GridView grid = (GridView) ((ViewGroup) pictures.findViewById(R.id._news_container)).getChildAt(0);
		View row = grid.getAdapter().getView(0, null, grid);
		final ImageView image = (ImageView) row.findViewById(R.id.ItemImage);
		assertTrue(waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.default_image_display2));
		Drawable picture = image.getDrawable();
		((Map<?, ?>) grid.getAdapter().getItem(1)).remove("MINI_PIC_PATH");
		grid.getAdapter().getView(1, row, grid);
		assertNotSame(picture, image.getDrawable());
		nextPageComesAfterAFailedTry(pictures.getWindow().getDecorView(), () -> texts(pictures.getWindow().getDecorView()).contains("图说第11组"));
	}

	@Test
	public void videoListLoadsTheNextPageAtTheBottom() throws Exception {
		MainVideoActivity videos = open(MainVideoActivity.class, null);
		assertTrue(shows(videos, "视频：纪检干部访谈"));
		assertTrue(!texts(videos.getWindow().getDecorView()).contains("视频：廉政微课第11集"));
		nextPageComesAfterAFailedTry(videos.getWindow().getDecorView(), () -> texts(videos.getWindow().getDecorView()).contains("视频：廉政微课第11集"));
		assertTrue(texts(videos.getWindow().getDecorView()).contains("视频：警示教育片"));
	}

	@Test
	public void imageViewerShowsTheEntityPictures() throws Exception {
		login("u1");
		com.welnelio.imageswitcher.activity.MainActivity viewer = open(com.welnelio.imageswitcher.activity.MainActivity.class, "p1");
		final android.widget.AdapterView<?> gallery = (android.widget.AdapterView<?>) viewer.findViewById(R.id.mygallery);
		assertTrue(waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2));
		assertTrue(shows(viewer, "1 / 2|"));
		assertTrue(texts(viewer.getWindow().getDecorView()).contains("长廊入口"));
		server.stop();
		viewer.clickBtn(viewer.findViewById(R.id.more_oper_btn));
		chooseFromMenu("取消收藏");
		assertTrue(waitFor(() -> "操作失败,请重试.".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void loginRefusesEmptyAndWrongAndStoresTheUser() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.clickBtn(login.findViewById(R.id.login_btn));
		assertEquals("请填写账号、密码.", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_uname)).setText("zhangsan");
		((EditText) login.findViewById(R.id.login_pass)).setText("000000");
		login.clickBtn(login.findViewById(R.id.login_btn));
		assertTrue(waitFor(() -> "操作失败,请重试.".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) login.findViewById(R.id.login_pass)).setText("123456");
		server.stop();
		ShadowToast.reset();
		login.clickBtn(login.findViewById(R.id.login_btn));
		assertTrue(waitFor(() -> "操作失败,请重试.".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		server.start();
		login.clickBtn(login.findViewById(R.id.login_btn));
		assertTrue(waitFor(() -> SystemTools.readDataFile(login, "cache_of_users").contains("张三")));
	}

	@Test
	public void registerChecksItsFieldsAndCreatesTheUser() throws Exception {
		RegisterActivity reg = open(RegisterActivity.class, null);
		((EditText) reg.findViewById(R.id.reg_uname)).setText("wangwu");
		((EditText) reg.findViewById(R.id.reg_pass)).setText("111111");
		((EditText) reg.findViewById(R.id.reg_nick)).setText("王五");
		((EditText) reg.findViewById(R.id.reg_pass_ok)).setText("222222");
		reg.clickBtn(reg.findViewById(R.id.reg_btn));
		assertEquals("两次密码不一致.", ShadowToast.getTextOfLatestToast());
		((EditText) reg.findViewById(R.id.reg_pass_ok)).setText("111111");
		server.stop();
		reg.clickBtn(reg.findViewById(R.id.reg_btn));
		assertTrue(waitFor(() -> "操作失败,请重试.".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		server.start();
		reg.clickBtn(reg.findViewById(R.id.reg_btn));
		assertTrue(waitFor(() -> "注册成功,请登录.".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(locked(() -> server.list("users").toString()).contains("LOGIN_NAME=wangwu"));
	}

	@Test
	public void myFavoritesListTheUsersFavorites() throws Exception {
		login("u1");
		final MyFavActivity favorites = open(MyFavActivity.class, null);
		assertTrue(shows(favorites, "图说廉政文化长廊"));
		nextPageComesAfterAFailedTry(favorites.getWindow().getDecorView(), () -> texts(favorites.getWindow().getDecorView()).contains("视频：廉政微课第3集"));
	}

	@Test
	public void userCenterShowsTheLoggedInUser() throws Exception {
		login("u1");
		assertTrue(shows(open(UserCenterActivity.class, null), "张三"));
	}

	@Test
	public void searchShowsKeywordsAndMatchingArticles() throws Exception {
		SearchActivity search = open(SearchActivity.class, null);
		assertTrue(shows(search, "巡视"));
		search.clickBtn(search.findViewById(R.id.search_btn));
		assertEquals("请输入搜索关键字.", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.search_key_word_text)).setText("无此内容");
		search.clickBtn(search.findViewById(R.id.search_btn));
		assertTrue(waitFor(() -> "未找到相关内容.".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		((EditText) search.findViewById(R.id.search_key_word_text)).setText("巡视组");
		search.clickBtn(search.findViewById(R.id.search_btn));
		assertTrue(shows(search, "巡视组进驻三家单位"));
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void specialsListTopicsAndATopicItsSections() throws Exception {
		final SpecialActivity specials = open(SpecialActivity.class, null);
		assertTrue(shows(specials, "专题：巡视工作"));
		nextPageComesAfterAFailedTry(specials.getWindow().getDecorView(), () -> texts(specials.getWindow().getDecorView()).contains("专题：第11期"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialInfoActivity.class).putExtra("fid", "sp1");
		assertTrue(shows(Robolectric.buildActivity(SpecialInfoActivity.class, intent).setup().get(), "图说作风建设"));
	}

	@Test
	public void reportAreasShowTheTopLevel() throws Exception {
		assertTrue(shows(open(ReportAreaSelectActivity.class, null), "兰州市"));
	}

	@Test
	public void quizLoadsTheQuestionPageOfTheChosenType() throws Exception {
		MainQuestionActivity quiz = open(MainQuestionActivity.class, null);
		quiz.clickBtn(quiz.findViewById(R.id.judge_btn));
		String url = shadowOf((WebView) quiz.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url.contains("type=judge"));
		assertTrue(new HttpClazz().getResultJson(url, null).contains("党员可以接受"));
	}

	@Test
	public void studyHistoryListsTheUsersLogs() throws Exception {
		login("u1");
		assertTrue(shows(open(MyStudyHisActivity.class, null), "75 分"));
	}

	@Test
	public void channelGridShowsTheSections() throws Exception {
		SystemTools.writeDataFile(RuntimeEnvironment.getApplication(), "u_type_cache", "[{\"ID\":\"2015070809434000550010381\","
				+ "\"SECTION_NAME\":\"通报\"},{\"ID\":\"gone\",\"SECTION_NAME\":\"旧频道\"},{\"ID\":\"2015070809434000550010378\",\"SECTION_NAME\":\"资讯\"}]", 0);
		TypeGridActivity grid = open(TypeGridActivity.class, null);
		assertTrue(shows(grid, "视频"));
		assertTrue(texts(grid.getWindow().getDecorView()).contains("通报|资讯|图说|视频|"));
		assertTrue(!texts(grid.getWindow().getDecorView()).contains("旧频道"));
	}

	@Test
	public void testPageLoadsArticleHtmlWithTheAssetFont() throws Exception {
		final TestActivity page = open(TestActivity.class, null);
		assertTrue(waitFor(() -> shadowOf((WebView) page.findViewById(R.id.common_web_view)).getLastLoadDataWithBaseURL() != null));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.common_web_view)).getLastLoadDataWithBaseURL().data.contains("myFont.css"));
	}

	@Test
	public void reportChecksItsFieldsAndArrivesOnTheServer() throws Exception {
		final ReportActivity report = open(ReportActivity.class, null);
		report.clickBtn(report.findViewById(R.id._pub_btn));
		assertEquals("请选择问题类别.", ShadowToast.getTextOfLatestToast());
		report.clickBtn(report.findViewById(R.id.type_select_btn));
		assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null));
		((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.report_type_container)).getChildAt(1).performClick();
		((EditText) report.findViewById(R.id.gy_title_view)).setText("违规发放补贴");
		((EditText) report.findViewById(R.id.gy_desc_view)).setText("某单位违规发放补贴。");
		com.zenroria.framework.consts.SystemConsts.AREA_ID = "620102";
		com.zenroria.framework.consts.SystemConsts.AREA_TITLE = "城关区";
		report.onActivityResult(10, 10, null);
		for (int i = 0; i < 2; i++) {
			report.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data",
					android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
			Thread.sleep(1100);
		}
		report.clickBtn(report.findViewById(R.id._pub_btn));
		assertTrue(waitFor(() -> "举报成功.".equals(ShadowToast.getTextOfLatestToast())));
		String stored = locked(() -> server.list("reports").toString());
		assertTrue(stored.contains("typeId=t2") && stored.contains("areaId=620102") && stored.contains("title=违规发放补贴"));
		assertEquals(2, (int) locked(() -> server.files.size()));
		assertEquals(2, stored.split("upload/").length - 1);
	}

	@Test
	public void moreCopiesThePublicAccount() throws Exception {
		MyMoreActivity more = open(MyMoreActivity.class, null);
		more.clickBtn(more.findViewById(R.id.gzh));
		assertEquals("公众号已复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareHandsTheArticleToTheChooser() throws Exception {
		InfoForWapActivity page = open(InfoForWapActivity.class, "a5");
		page.clickBtn(page.findViewById(R.id.share_btn_linear));
		final Intent[] chooser = new Intent[1];
		assertTrue(waitFor(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& Intent.ACTION_CHOOSER.equals(chooser[0].getAction())));
		assertTrue(((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT).contains("中秋国庆廉洁提醒"));
	}

	@Test
	public void aboutOpensTheServersPageInTheWebScreen() throws Exception {
		UserCenterActivity center = open(UserCenterActivity.class, null);
		center.clickBtn(center.findViewById(R.id.about_us_btn));
		WapActivity wap = started(WapActivity.class);
		String url = shadowOf((WebView) wap.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(new HttpClazz().getResultJson(url, null).contains("本客户端发布纪检监察工作动态。"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf((WebView) wap.findViewById(R.id.webview)).getDownloadListener()
				.onDownloadStart("http://203.0.113.10:8888/app/about/guide.pdf", "", "", "application/pdf", 0);
		Intent report = new Intent(RuntimeEnvironment.getApplication(), jbWapActivity.class).putExtra("url", url);
		jbWapActivity jb = Robolectric.buildActivity(jbWapActivity.class, report).setup().get();
		shadowOf((WebView) jb.findViewById(R.id.webview)).getDownloadListener()
				.onDownloadStart("http://203.0.113.10:8888/app/about/guide.pdf", "", "", "application/pdf", 0);
	}
}
