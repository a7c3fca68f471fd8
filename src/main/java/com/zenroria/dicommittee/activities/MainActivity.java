/*
 * Hosts the home screen: it picks a day or night theme, builds a three-tab pager from a fixed JSON
 * section list, and routes toolbar clicks to other screens through the shared interceptor. Tab
 * titles come from each section's SECTION_NAME, while the fragment shown on each page is chosen
 * only by its position. Back must be pressed twice within two seconds to leave, and the second
 * press also empties the temporary image folder. A result with request code 10 and result code 20
 * restarts this activity.
 */
package com.zenroria.dicommittee.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.tools.JsonUtil;
import com.zenroria.framework.tools.SystemTools;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity {

	private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();

	private CategoryTabStrip tabs;

	private ViewPager pager;

	private MyPagerAdapter adapter;

	private TextView zix_text;

	private TextView tus_text;

	private TextView ship_text;

	private TextView tik_text;

	private TextView zhuant_text;

	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);

		// 切换主题
		if (SystemTools.isNightMode(this)) {
			this.setTheme(R.style.MyThemeNight);
		} else {
			this.setTheme(R.style.MyThemeDefault);
		}

		setContentView(R.layout.main);

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/infosong.ttf");

		// Must run before the adapter is built, because initTypeList replaces typeList with a new
		// list and the adapter keeps the reference it is given.
		initTypeList();

		tabs = (CategoryTabStrip) findViewById(R.id.category_strip);
		tabs.setTypeFace(typeFace);
		pager = (ViewPager) findViewById(R.id.view_pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager(), typeList);

		pager.setAdapter(adapter);
		// The tab strip reads its titles from the pager's adapter, so the adapter is attached
		// first.
		tabs.setViewPager(pager);
	}

	private void initTextStyle(Typeface typeFace) {
		zix_text = (TextView) findViewById(R.id.zix_text);
		zix_text.setTypeface(typeFace);
		zix_text.getPaint().setFakeBoldText(true);

		tus_text = (TextView) findViewById(R.id.tus_text);
		tus_text.setTypeface(typeFace);
		tus_text.getPaint().setFakeBoldText(true);

		ship_text = (TextView) findViewById(R.id.ship_text);
		ship_text.setTypeface(typeFace);
		ship_text.getPaint().setFakeBoldText(true);

		tik_text = (TextView) findViewById(R.id.tik_text);
		tik_text.setTypeface(typeFace);
		tik_text.getPaint().setFakeBoldText(true);

		zhuant_text = (TextView) findViewById(R.id.zhuant_text);
		zhuant_text.setTypeface(typeFace);
		zhuant_text.getPaint().setFakeBoldText(true);
	}

	@SuppressWarnings("unchecked")
	private void initTypeList() {
		// Three sections in single-quoted JSON; their order fixes page order, so index 0 is news,
		// 1 pictures and 2 video in getItem.
		String typeJson = "[{'ID':'1','SECTION_NAME':'资讯'},{'ID':'2','SECTION_NAME':'图说'},{'ID':'3','SECTION_NAME':'视频'}]";
		System.out.println(typeJson);
		typeList = (List<Map<String, Object>>) JsonUtil.fromJson(typeJson, new TypeToken<List<Map<String, Object>>>() {
		}.getType());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A first press, or one more than 2000 ms after the last, only arms the timer; presses
			// at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms just re-arm it.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				SystemTools.Toast(this, "再按一次退出程序.");
				exitTime = System.currentTimeMillis();
			} else {
				// 清除缓存
				SystemTools.clearLocalTmpImage(SystemConsts.SDCARD_PATH + "/dicmt/tmp_img");
				finish();
				System.gc();
			}
			// Returning true consumes every back press, so the default back handling never
			// finishes the activity here.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.user_center_btn:
			SystemConsts.interceptor.startActivityNotFinishCurrent(this, UserCenterActivity.class, null);
			break;
		case R.id.search_btn:
			SystemConsts.interceptor.startActivityNotFinishCurrent(this, SearchActivity.class, null);
			break;
		case R.id.sfjb_view_open:
			Bundle b = new Bundle();
			b.putString("url", "http://gansu.12388.gov.cn/");
			SystemConsts.interceptor.startActivityNotFinishCurrent(this, jbWapActivity.class, b);
			break;
		case R.id.gdpt_view_open:
			SystemConsts.interceptor.startActivityNotFinishCurrent(this, MyMoreActivity.class, null);
			break;
		case R.id.tik_view_open:
			SystemConsts.interceptor.startActivityAndFinishCurrent(this, MainQuestionActivity.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the pair 10 and 20 triggers the restart; the interceptor starts a fresh
		// MainActivity and finishes this one, so the theme and pages are rebuilt.
		if (requestCode == 10 && resultCode == 20) {
			SystemConsts.interceptor.startActivityAndFinishCurrent(this, MainActivity.class, null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Pager adapter */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private List<Map<String, Object>> catalogs = new ArrayList<Map<String, Object>>();

		public MyPagerAdapter(FragmentManager fm, List<Map<String, Object>> typeList) {
			super(fm);
			// The caller's list itself is kept, not a copy, so count and titles follow that list.
			catalogs = typeList;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Map<String, Object> map = catalogs.get(position);
			return "" + map.get("SECTION_NAME");
		}

		@Override
		public int getCount() {
			return catalogs.size();
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Positions beyond 2 fall back to a news fragment; with the three fixed sections that
			// default is not reached.
			switch (position) {
			case 0:
				fragment = NewsFragment.newInstance("2015070809434000550010378", position);
				break;
			case 1:
				fragment = MainImageFragment.newInstance();
				break;
			case 2:
				fragment = MainVideoFragment.newInstance();
				break;
			default:
				fragment = NewsFragment.newInstance("2015070809434000550010378", position);
				break;
			}
			return fragment;
		}
	}
}
