package com.zenroria.dicommittee.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/** 频道排序表格的单元格: 显示栏目名称. */
public class TypeGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> list;

	public TypeGridAdapter(Context c, List<Map<String, Object>> list) {
		this.mContext = c;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.type_grid_item, null);
		}
		((TextView) convertView.findViewById(R.id.text_item)).setText("" + list.get(position).get("SECTION_NAME"));
		return convertView;
	}
}
