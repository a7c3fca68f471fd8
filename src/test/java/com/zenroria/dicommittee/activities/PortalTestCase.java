package com.zenroria.dicommittee.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import portal.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the portal server stand-in for each test and lets the app's threads and handlers run. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestCase {

	protected PortalServer server;

	@Before
	public void startServer() throws Exception {
		server = new PortalServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Reads the server's state under its lock, so that no request changes it halfway. */
	protected <T> T locked(Callable<T> read) throws Exception {
		synchronized (server.data) {
			return read.call();
		}
	}

	/** Runs the main looper (and its delays) while worker threads work, until the condition holds. */
	protected static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return true;
			}
			Thread.sleep(40);
		}
		return false;
	}

	/** Scrolls the screen's list to its bottom and lifts the finger there, which is what asks for the next page. */
	protected static void scrollToBottom(View screen) {
		ScrollView scroll = (ScrollView) screen.findViewById(R.id._scroll_view);
		scroll.scrollTo(0, scroll.findViewById(R.id._scrollview_linear).getHeight() - scroll.getHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** Loses the server while the next page loads: the list says so, and asking again brings that same page. */
	protected void nextPageComesAfterAFailedTry(View screen, Callable<Boolean> nextPageShown) throws Exception {
		ShadowToast.reset();
		server.stop();
		scrollToBottom(screen);
		assertTrue(waitFor(() -> "网络异常,获取信息失败.".equals(ShadowToast.getTextOfLatestToast())));
		server.start();
		scrollToBottom(screen);
		assertTrue(waitFor(nextPageShown));
	}

	/** Builds the activity that the app started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T started(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent == null ? null : (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts that a screen shows, in order. */
	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
