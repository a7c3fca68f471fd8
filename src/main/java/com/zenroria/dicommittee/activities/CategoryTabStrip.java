package com.zenroria.dicommittee.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 主界面栏目标签条: 每个页面标题一个标签, 点击切换页面, 选中标签跟随翻页. */
public class CategoryTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private Typeface typeFace;

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer);
	}

	public void setTypeFace(Typeface typeFace) {
		this.typeFace = typeFace;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.category_tab, tabsContainer, false);
			TextView text = (TextView) tab.findViewById(R.id.category_text);
			text.setText(pager.getAdapter().getPageTitle(i));
			text.setTypeface(typeFace);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CategoryTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab);
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			tab.setSelected(i == position);
			tab.findViewById(R.id.category_text).setSelected(i == position);
			tab.findViewById(R.id.indicator).setVisibility(i == position ? VISIBLE : INVISIBLE);
		}
		smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
	}
}
