package com.zenroria.dicommittee.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.dicommittee.activities.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新容器: 头部为 refresh_top_item, 内容为唯一的子视图(ScrollView 等).
 * 内容在顶部时下拉超过头部高度再松开, 调用 RefreshListener.
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	private RefreshListener refreshListener;
	private View header;
	private TextView hint;
	private TextView time;
	private int headerHeight;
	private float downY;
	private boolean pulling;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_top_item, this, false);
		hint = (TextView) header.findViewById(R.id.refresh_hint);
		time = (TextView) header.findViewById(R.id.refresh_time);
		headerHeight = header.getLayoutParams().height;
		setHeaderTop(-headerHeight);
		addView(header, 0);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void finishRefresh() {
		setHeaderTop(-headerHeight);
		time.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		header.findViewById(R.id.refresh_time_layout).setVisibility(VISIBLE);
	}

	private void setHeaderTop(int top) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = top;
		header.setLayoutParams(lp);
	}

	private boolean contentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() > downY && contentAtTop()) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int pulled = (int) (ev.getY() - downY) / 2;
		boolean release = pulled > headerHeight;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderTop(Math.max(pulled, 0) - headerHeight);
			hint.setText(release ? R.string.refresh_release_text : R.string.refresh_down_text);
			hint.setCompoundDrawablesWithIntrinsicBounds(release ? R.drawable.refresh_arrow_up : R.drawable.refresh_arrow_down, 0, 0, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			if (release && refreshListener != null) {
				setHeaderTop(0);
				refreshListener.onRefresh(this);
			} else {
				setHeaderTop(-headerHeight);
			}
			return true;
		}
		return true;
	}
}
