package com.zenroria.dicommittee.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenroria.framework.tools.SystemTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, update and the main screen. */
public class MainFlowTest extends PortalTestCase {

	@Test
	public void launchLoadsSectionsAndOpensMainScreen() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		final MainActivity[] main = new MainActivity[1];
		assertTrue(waitFor(() -> (main[0] = started(MainActivity.class)) != null));
		assertTrue(SystemTools.readDataFile(main[0], "u_type_cache").contains("通报"));
		assertTrue(waitFor(() -> texts(main[0].getWindow().getDecorView()).contains("省纪委召开全会部署年度工作")));
	}

	@Test
	public void launchWithoutServerSaysSoOrUsesTheKeptSections() throws Exception {
		server.stop();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(waitFor(() -> "网络连接中断,请检查.".equals(ShadowToast.getTextOfLatestToast())));
		SystemTools.writeDataFile(RuntimeEnvironment.getApplication(), "u_type_cache", "[{\"ID\":\"1\",\"SECTION_NAME\":\"资讯\"}]", 0);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(waitFor(() -> started(MainActivity.class) != null));
	}

	@Test
	public void newerVersionDownloadsAndOffersInstall() throws Exception {
		locked(() -> server.map("version").put("version", 2L));
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		TextView desc = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_desc_text);
		assertTrue(desc.getText().toString().contains("修复已知问题"));
		ShadowDialog.getLatestDialog().findViewById(R.id.update_btn).performClick();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "软件下载完毕，确认安装？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		final Intent[] install = new Intent[1];
		assertTrue(waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(20480, new File(install[0].getData().getPath()).length());
	}

	@Test
	public void tabsSwitchSectionsAndScrollingLoadsTheNextPage() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View screen = main.getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(screen).contains("工作动态第10期")));
		assertTrue(!texts(screen).contains("工作动态第12期"));
		nextPageComesAfterAFailedTry(screen, () -> texts(screen).contains("工作动态第12期"));

		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.category_strip)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		assertTrue(waitFor(() -> texts(screen).contains("视频：纪检干部访谈")));
		final View videos = page(main, "视频：纪检干部访谈");
		nextPageComesAfterAFailedTry(videos, () -> texts(videos).contains("视频：廉政微课第11集"));
		tabs.getChildAt(1).performClick();
		assertTrue(waitFor(() -> texts(screen).contains("图说第10组")));
		final View pictures = page(main, "图说第10组");
		nextPageComesAfterAFailedTry(pictures, () -> texts(pictures).contains("图说第11组"));
	}

	/** The pager's page that shows the text. */
	private static View page(MainActivity main, String text) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (texts(pager.getChildAt(i)).contains(text)) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}
}
