/*
 * Shows a paged list of video articles. A background LoadDataThread runs initDatas, which requests
 * one page and posts LOAD_SUCCESS or LOAD_ERROR to handler. On the UI thread, handler hides the
 * load-more footer, renders the rows through initViews and ends any pull-to-refresh. These steps
 * share page (the page to request), clearflag (1 to replace the shown rows, 0 to append) and
 * dataList (the latest page's rows). Refresh restarts at page 1; reaching the bottom of a full
 * page appends the next one. Back must be pressed twice within two seconds to leave.
 */
package com.zenroria.dicommittee.activities;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenroria.dicommittee.views.RefreshableView;
import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.tools.SystemTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ping道视界页面
 *
 */
public class MainVideoActivity extends BaseActivity implements RefreshableView.RefreshListener {

    @ViewInject(R.id._news_container)
    private LinearLayout _news_container;
    @ViewInject(R.id._scroll_view)
    private ScrollView _scroll_view;
    @ViewInject(R.id._scrollview_linear)
    private LinearLayout _scrollview_linear;
    @ViewInject(R.id._load_more_liear)
    private LinearLayout _load_more_liear;
    @ViewInject(R.id.default_display_linear)
    private LinearLayout default_display_linear;

    @ViewInject(R.id.video_top_linear)
    private LinearLayout video_top_linear;
    @ViewInject(R.id.video_top_image_view)
    private ImageView video_top_image_view;
    @ViewInject(R.id.video_top_title_view)
    private TextView video_top_title_view;
    @ViewInject(R.id.video_top_date_view)
    private TextView video_top_date_view;

    /**
     * Built in onCreate before the first load starts, so every row's image request finds it set.
     */
    private DisplayImageOptions options;

    /**
     * Rows of the most recent page only. Each row map is read by the keys ID, ENTITY_PIC_PATH,
     * TITLE, ENTITY_SOURCE and AUDIT_DATE.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    /**
     * 1 makes initViews remove the existing rows before adding the new page, and onRefresh sets
     * it. 0 appends below them, and load-more sets it. LOAD_ERROR checks for 0 to tell a failed
     * append from a failed refresh.
     */
    private int clearflag = 0;
    /**
     * One-based page number sent with the next request. It is raised before a load-more and reset
     * to 1 by onRefresh.
     */
    private int page = 1;

    /**
     * Looked up and given this as listener only in initViews after a non-empty page. It stays null
     * until then, so handler skips finishRefresh.
     */
    private RefreshableView mRefreshableView;

    private TextView zix_text;

    private TextView tus_text;

    private TextView ship_text;

    private TextView tik_text;

    private TextView zhuant_text;

    @Override
    public int getLayoutId() {
        return R.layout.main_video;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image_display) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_image_display)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_image_display)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(false)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型//
                .build();

        // The request runs off the UI thread. Its result comes back through handler as LOAD_SUCCESS
        // or LOAD_ERROR.
        new LoadDataThread().start();
    }

    /**
     * 初始化导航栏文字
     *
     * @param typeFace
     */
    private void initTextStyle(Typeface typeFace) {
        // Each header label gets the same typeface plus fake bold, which thickens the strokes when
        // the text is drawn, so no bold font file is needed.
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

    /**
     * 初始化视图
     */
    private void initViews() {
        try {
            // An empty or missing page changes nothing on screen: the placeholder stays visible if
            // no rows were ever shown, and earlier rows stay in place.
            if (dataList == null || dataList.isEmpty()) {
                return;
            } else {
                LayoutInflater inflater = SystemTools.getLayoutInflater(this);
                // Hides the placeholder that is shown before any rows exist.
                default_display_linear.setVisibility(View.GONE);

                mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
                mRefreshableView.setRefreshListener(this);


                // Only a refresh clears. With clearflag 0 the new page is appended under the rows
                // already shown.
                if (_news_container != null && clearflag == 1) {
                    _news_container.removeAllViews();
                }

                // Loaded once per render and shared by every row of this page.
                Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/infosong.ttf");

                for (int i = 0; i < dataList.size(); i++) {
                    Map<String, Object> map = dataList.get(i);
                    // A missing ID becomes the text "null" through the concatenation, and that
                    // text is what the click listener and the read check receive.
                    String id = ("" + map.get("ID"));
                    // String.valueOf turns a missing path into "null", which the check below
                    // treats like an empty path, so no image request is made.
                    String picUrl = String.valueOf(map.get("ENTITY_PIC_PATH"));

                    View view = inflater.inflate(R.layout.main_video_item, null);
                    TextView news_title = (TextView) view.findViewById(R.id.news_title);
                    TextView news_date = (TextView) view.findViewById(R.id.news_date);
                    TextView news_replay = (TextView) view.findViewById(R.id.news_replay);

                    ImageView news_image_view = (ImageView) view.findViewById(R.id.news_image_view);

                    if (!"".equals(picUrl) && !"null".equals(picUrl)) {
                        // The relative path is joined to the server base; the options supply the
                        // placeholder shown while loading, for an empty URI and on failure.
                        ImageLoader.getInstance().displayImage("http://203.0.113.10:8888/app//" + picUrl, news_image_view, options);
                    }

                    news_title.setText(String.valueOf(map.get("TITLE")));
                    news_title.setTypeface(typeFace);
                    news_title.getPaint().setFakeBoldText(true);
                    // Rows that SystemTools.isReadable reports for this id get the same gray that
                    // a click applies.
                    if (SystemTools.isReadable(this, id)) {
                        news_title.setTextColor(0xFF9A9A9A);
                    }

                    news_date.setText(String.valueOf(map.get("ENTITY_SOURCE")));
                    news_replay.setText(String.valueOf(map.get("AUDIT_DATE")));

                    // Each row gets its own listener instance that holds that row's id.
                    view.setOnClickListener(new OnClickListeners(id));
                    _news_container.addView(view);
                }

                // Load-more is enabled only when this page has 10 or more rows; after a shorter
                // page, reaching the bottom requests nothing more. Each qualifying render sets a
                // new listener on the same ScrollView, which replaces the previous one.
                if (dataList.size() > 9) {
                    _scroll_view.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                int mLastY = _scroll_view.getScrollY();
                                // True only at the exact bottom. For example, with content 3000 px
                                // tall in a 1000 px viewport, scrollY must be 2000.
                                if (mLastY == (_scrollview_linear.getHeight() - _scroll_view.getHeight())) {
                                    // The footer stays visible until LOAD_SUCCESS or LOAD_ERROR hides it, so
                                    // this check stops a second page request from starting while
                                    // one is pending.
                                    if (_load_more_liear != null && _load_more_liear.getVisibility() == View.GONE) {
                                        _load_more_liear.setVisibility(View.VISIBLE);
                                        // Message 130 makes handler scroll fully down, so the
                                        // footer that was just shown comes into view.
                                        Message msg = new Message();
                                        msg.what = 130;
                                        handler.sendMessage(msg);
                                        // Raised before the thread starts so that initDatas sends
                                        // the next page number; LOAD_ERROR takes it back.
                                        page++;
                                        clearflag = 0;
                                        new LoadDataThread().start();
                                    }
                                }
                            }
                            // Returning false leaves normal scrolling and flinging to the
                            // ScrollView.
                            return false;
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Any failure while building rows is only logged; rows already added stay on screen.
            Log.e("MainVideoActivity", "加载失败.");
        }
    }

    /**
     * Opens the detail screen for one row and turns its title gray at once to mark it read.
     */
    private class OnClickListeners implements View.OnClickListener {

        private String id;

        public OnClickListeners(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // v is the clicked row, so the title is found inside that row.
            TextView news_title = (TextView) v.findViewById(R.id.news_title);
            news_title.setTextColor(0xFF9A9A9A);

            Bundle bundle = new Bundle();
            // The id is the text built in initViews, which is "null" when the row had no ID.
            bundle.putString("id", id);
            SystemConsts.interceptor.startActivityNotFinishCurrent(MainVideoActivity.this, InfoForWapActivity.class, bundle);
        }
    }

    /**
     * Runs one request off the UI thread. A new instance is started for every load: the first
     * load, each refresh and each load-more.
     */
    private class LoadDataThread extends Thread {
        public LoadDataThread() {
        }

        public void run() {
            try {
                // Exceptions are dropped here; a failed request is posted by initDatas as LOAD_ERROR.
                initDatas();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Sends the current page, type VIDEO and an empty sectionId. It runs on the worker thread, so
     * the request does not hold up the UI.
     */
    private void initDatas() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", "" + page));
        params.add(new BasicNameValuePair("type", "VIDEO"));
        params.add(new BasicNameValuePair("sectionId", ""));

        // A null result, or a status other than "1" (including a missing one), posts LOAD_ERROR.
        Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/app/service/getArticleList.htm", params);
        if (moduleObj != null) {
            if (String.valueOf(moduleObj.get("status")).equals("1")) {
                try {
                    // Replaces rather than extends the list, so only this page's rows are
                    // rendered. A value that is not a List fails the cast and posts LOAD_ERROR.
                    dataList = (List<Map<String, Object>>) moduleObj.get("list");
                    // handler processes this on the UI thread, where initViews reads the new
                    // dataList.
                    handler.sendEmptyMessage(What.LOAD_SUCCESS);
                } catch (Exception e) {
                    handler.sendEmptyMessage(What.LOAD_ERROR);
                }
            } else {
                handler.sendEmptyMessage(What.LOAD_ERROR);
            }
        } else {
            handler.sendEmptyMessage(What.LOAD_ERROR);
        }
    }

    /**
     * Restarts at page 1 with clearing, so the next successful render replaces every row. Old rows
     * stay on screen until then, and a failed refresh leaves them in place.
     */
    @Override
    public void onRefresh(RefreshableView view) {
        if (dataList == null) {
            return;
        }

        page = 1;
        clearflag = 1;
        dataList.clear();
        new LoadDataThread().start();
    }

    /**
     * Created together with the activity on the UI thread, so messages posted by LoadDataThread
     * are handled on that thread, where views may be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case What.LOAD_SUCCESS: {
                    // Hiding the footer also lets the touch listener start the next load-more.
                    if (_load_more_liear != null
                            && _load_more_liear.getVisibility() == View.VISIBLE) {
                        _load_more_liear.setVisibility(View.GONE);
                    }
                    initViews();
                    // Ends the pull-to-refresh animation if one is running.
                    if (mRefreshableView != null) {
                        mRefreshableView.finishRefresh();
                    }
                    break;
                }
                case What.LOAD_ERROR: {
                    if (_load_more_liear != null
                            && _load_more_liear.getVisibility() == View.VISIBLE) {
                        _load_more_liear.setVisibility(View.GONE);
                    }
                    if (mRefreshableView != null) {
                        mRefreshableView.finishRefresh();
                    }
                    // A failed load-more asks for the same page again next time.
                    if (clearflag == 0 && page > 1) {
                        page--;
                    }
                    SystemTools.Toast(MainVideoActivity.this, "网络异常,获取信息失败.");
                    break;
                }
                // Posted by the touch listener right after the footer is shown.
                case 130: {
                    if (_scroll_view != null) {
                        _scroll_view.fullScroll(View.FOCUS_DOWN);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * 刷新事件标志
     */
    private boolean topViewFlag = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A press more than 2000 ms after the previous one only shows a hint and records the time.
        // A press within 2000 ms clears the temporary image folder and closes the screen. Because
        // exitTime starts at 0, the first press always shows the hint. Example: presses at 0 ms
        // and 1500 ms exit; presses at 0 ms and 2500 ms show the hint twice.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                SystemTools.Toast(this, "再按一次退出程序.");
                exitTime = System.currentTimeMillis();
            } else {
                SystemTools.clearLocalTmpImage(SystemConsts.SDCARD_PATH + "/dicmt/tmp_img");
                finish();
                System.gc();
            }
            // Back is consumed in both branches, so the base class never handles it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 记录退出时间
     */
    private long exitTime = 0;

    //点击事件
    public void clickBtn(View view) {
        // Tabs to sibling screens finish this activity. User center and search open on top of it,
        // so back returns here.
        switch (view.getId()) {
            case R.id.user_center_btn: {
                interceptor.startActivityNotFinishCurrent(this, UserCenterActivity.class, null);
                break;
            }
            case R.id.search_btn: {
                interceptor.startActivityNotFinishCurrent(this, SearchActivity.class, null);
                break;
            }
            case R.id.chax_view_open: {
                interceptor.startActivityAndFinishCurrent(this, MainActivity.class, null);
                break;
            }
            case R.id.image_view_open: {
                interceptor.startActivityAndFinishCurrent(this, MainImageActivity.class, null);
                break;
            }
            case R.id.tik_view_open: {
                interceptor.startActivityAndFinishCurrent(this, MainQuestionActivity.class, null);
                break;
            }
            case R.id.zhuant_view_open: {
                interceptor.startActivityAndFinishCurrent(this, SpecialActivity.class, null);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ImageLoader instance is shared, so clearing its memory and disk caches here affects
        // every screen that uses it.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

}
