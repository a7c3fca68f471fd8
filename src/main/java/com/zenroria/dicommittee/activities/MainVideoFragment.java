/*
 * Fragment version of the video article list. It loads pages of VIDEO articles on a worker thread,
 * posts LOAD_SUCCESS or LOAD_ERROR to a handler and renders each page as rows that open the detail
 * screen when tapped. onCreate makes the HttpClazz that requests use; onViewCreated finds the
 * views and starts the first load at page 1. Refresh reloads page 1 and replaces the rows;
 * reaching the bottom of a page of 10 or more rows appends the next page, and a failed append
 * steps page back.
 */
package com.zenroria.dicommittee.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenroria.dicommittee.views.RefreshableView;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.http.HttpClazz;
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

public class MainVideoFragment extends Fragment implements RefreshableView.RefreshListener {
    /**
     * Root saved in onViewCreated before the first load starts; initViews finds refresh_root
     * through it.
     */
    private View view;
    private LinearLayout _news_container;
    private ScrollView _scroll_view;
    private LinearLayout _scrollview_linear;
    private LinearLayout _load_more_liear;
    private LinearLayout default_display_linear;

    private LinearLayout video_top_linear;
    private ImageView video_top_image_view;
    private TextView video_top_title_view;
    private TextView video_top_date_view;

    private DisplayImageOptions options;

    /**
     * Rows of the latest page only, replaced by initDatas on success.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    /**
     * 1 clears shown rows before rendering (refresh); 0 appends (load-more). LOAD_ERROR reads it
     * to decide whether to step page back.
     */
    private int clearflag = 0;
    private int page = 1;

    private RefreshableView mRefreshableView;

    /**
     * 通用请求类
     */
    public HttpClazz clazz = null;

    /**
     * The attached arguments bundle carries no values.
     */
    public static MainVideoFragment newInstance() {
        MainVideoFragment f = new MainVideoFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clazz = new HttpClazz();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Picks the night or default theme from SystemTools.isNightMode. Inflating through a clone
        // of the inflater bound to that theme applies it only to this fragment's views.
        Context contextThemeWrapper;
        if (SystemTools.isNightMode(getActivity())) {
            contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MyThemeNight);
        } else {
            contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.MyThemeDefault);
        }
        // clone the inflater using the ContextThemeWrapper
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        // false because the fragment manager adds the returned view to container itself.
        return localInflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _scroll_view = (ScrollView) view.findViewById(R.id._scroll_view);
        _scrollview_linear = (LinearLayout) view.findViewById(R.id._scrollview_linear);
        _news_container = (LinearLayout) view.findViewById(R.id._news_container);
        _load_more_liear = (LinearLayout) view.findViewById(R.id._load_more_liear);
        default_display_linear = (LinearLayout) view.findViewById(R.id.default_display_linear);

        this.view = view;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image_display) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_image_display)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_image_display)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(false)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(false)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型//
                .build();

        // A recreated view starts from an empty list and page 1, since its new container holds no
        // rows.
        if (dataList != null && !dataList.isEmpty()) {
            dataList.clear();
        }

        this.page = 1;
        new LoadDataThread().start();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        try {
            if (dataList == null || dataList.isEmpty()) {
                return;
            } else {
                // Inflater and font assets come from the host activity, so this runs only while
                // the fragment is attached.
                LayoutInflater inflater = SystemTools.getLayoutInflater(getActivity());
                default_display_linear.setVisibility(View.GONE);

                mRefreshableView = (RefreshableView) view.findViewById(R.id.refresh_root);
                mRefreshableView.setRefreshListener(this);

                // Only a refresh clears; load-more appends below the rows already shown.
                if (_news_container != null && clearflag == 1) {
                    _news_container.removeAllViews();
                }

                Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/infosong.ttf");

                for (int i = 0; i < dataList.size(); i++) {
                    Map<String, Object> map = dataList.get(i);
                    String id = ("" + map.get("ID"));
                    String picUrl = String.valueOf(map.get("ENTITY_PIC_PATH"));

                    View view = inflater.inflate(R.layout.main_video_item, null);
                    TextView news_title = (TextView) view.findViewById(R.id.news_title);
                    TextView news_date = (TextView) view.findViewById(R.id.news_date);
                    TextView news_replay = (TextView) view.findViewById(R.id.news_replay);

                    ImageView news_image_view = (ImageView) view.findViewById(R.id.news_image_view);

                    // A missing path reads as "null" through String.valueOf and, like an empty
                    // path, makes no image request.
                    if (!"".equals(picUrl) && !"null".equals(picUrl)) {
                        ImageLoader.getInstance().displayImage("http://203.0.113.10:8888/app//" + picUrl, news_image_view, options);
                    }

                    news_title.setText(String.valueOf(map.get("TITLE")));
                    news_title.setTypeface(typeFace);
                    news_title.getPaint().setFakeBoldText(true);
                    if (SystemTools.isReadable(getActivity(), id)) {
                        news_title.setTextColor(0xFF9A9A9A);
                    }

                    news_date.setText(String.valueOf(map.get("ENTITY_SOURCE")));
                    news_replay.setText(String.valueOf(map.get("AUDIT_DATE")));

                    view.setOnClickListener(new OnClickListeners(id));
                    _news_container.addView(view);
                }

                // Only a page of 10 or more rows enables load-more. The listener set here replaces
                // any previous one on the ScrollView.
                if (dataList.size() > 9) {
                    _scroll_view.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                int mLastY = _scroll_view.getScrollY();
                                // Exact bottom: a 3000 px content in a 1000 px viewport needs
                                // scrollY 2000.
                                if (mLastY == (_scrollview_linear.getHeight() - _scroll_view.getHeight())) {
                                    // The visible footer marks a pending request until LOAD_SUCCESS
                                    // or LOAD_ERROR hides it, which blocks duplicate loads.
                                    if (_load_more_liear != null && _load_more_liear.getVisibility() == View.GONE) {
                                        _load_more_liear.setVisibility(View.VISIBLE);
                                        Message msg = new Message();
                                        msg.what = 130;
                                        handler.sendMessage(msg);
                                        // Raised before the request so it asks for the next page;
                                        // LOAD_ERROR steps it back.
                                        page++;
                                        clearflag = 0;
                                        new LoadDataThread().start();
                                    }
                                }
                            }
                            return false;
                        }
                    });
                }
            }

        } catch (Exception e) {
            Log.e("MainVideoFragment", "加载失败.");
        }
    }

    /**
     * Grays the tapped row's title at once and opens the detail screen with that row's id.
     */
    private class OnClickListeners implements View.OnClickListener {

        private String id;

        public OnClickListeners(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            TextView news_title = (TextView) v.findViewById(R.id.news_title);
            news_title.setTextColor(0xFF9A9A9A);

            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            SystemConsts.interceptor.startActivityNotFinishCurrent(getActivity(), InfoForWapActivity.class, bundle);
        }
    }

    /**
     * Started anew for each load; any exception from initDatas is dropped, since failed requests
     * already post LOAD_ERROR.
     */
    private class LoadDataThread extends Thread {
        public LoadDataThread() {
        }

        public void run() {
            try {
                initDatas();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Sends page, type VIDEO and an empty sectionId from the worker thread; the result reaches the
     * UI only through handler messages.
     */
    private void initDatas() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", "" + page));
        params.add(new BasicNameValuePair("type", "VIDEO"));
        params.add(new BasicNameValuePair("sectionId", ""));

        // A null result, or any status other than "1", posts LOAD_ERROR.
        Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/app/service/getArticleList.htm", params);
        if (moduleObj != null) {
            if (String.valueOf(moduleObj.get("status")).equals("1")) {
                try {
                    // Replaces the list with this page only. A value that is not a List fails the
                    // cast and posts LOAD_ERROR.
                    dataList = (List<Map<String, Object>>) moduleObj.get("list");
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
     * Page 1 with clearing: the next successful render replaces all rows, and a failed one leaves
     * them in place.
     */
    @Override
    public void onRefresh(RefreshableView view) {
        if (dataList == null) {
            return;
        }

        this.page = 1;
        clearflag = 1;
        dataList.clear();
        new LoadDataThread().start();
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, and LoadDataThread
     * messages are handled there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case What.LOAD_SUCCESS: {
                    if (_load_more_liear != null
                            && _load_more_liear.getVisibility() == View.VISIBLE) {
                        _load_more_liear.setVisibility(View.GONE);
                    }
                    // Renders the new page, then ends any running pull-to-refresh.
                    initViews();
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
                    SystemTools.Toast(getActivity(), "网络异常,获取信息失败.");
                    break;
                }
                // Posted by the touch listener so the footer it just showed scrolls into view.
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

    /**
     * When the view is torn down only the memory cache is cleared; the disk cache is cleared in
     * onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

}
