/*
 * Supplies the gallery's item views from a list of maps, each holding a local image file path and
 * a description. Every getView call also writes the 1-based "n / total" counter and that item's
 * description into the two text views passed to the constructor. It decodes the file into a bitmap
 * and sizes the custom image view from it. If anything fails, it returns an empty zero-sized view.
 * getItem and getItemId both return the position itself.
 */
package com.welnelio.imageswitcher.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {
	/**
	 * Holds the most recently decoded bitmap and is shared across getView calls.
	 */
	Bitmap bmp = null;
	private Context mContext;
	private List<Map<String, Object>> list;
	private TextView tv;
	private TextView contentView;

	/**
	 * 初始化
	 * 
	 * @param c
	 */
	public ImageAdapter(Context c, List<Map<String, Object>> list, TextView tv, TextView contentView) {
		mContext = c;
		this.list = list;
		this.tv = tv;
		this.contentView = contentView;
	}

	/**
	 * 获取内容长度
	 */
	@Override
	public int getCount() {
		return this.list.size();
	}

	/**
	 * 获取位置
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * 获取ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView iv = null;
		try {
			// Counter is 1-based, so position 0 in a list of 5 shows "1 / 5".
			tv.setText((position + 1) + " / " + list.size());
			if (bmp != null && bmp.isRecycled()) {
				bmp.recycle();
			}
			Map<String, Object> map = list.get(position);
			
			// A missing key becomes the string "null" through String.valueOf and is shown as empty
			// text.
			String desc = String.valueOf(map.get("DESCRIPTION"));
			if("null".equals(desc))
				desc = "";
			
			contentView.setText(desc);
			// A missing path concatenates to "null"; decodeFile returns null for an unreadable
			// file, so the getWidth call below throws and the catch supplies the fallback view.
			bmp = BitmapFactory.decodeFile("" + map.get("LOCALIMAGEPATH"));
			iv = new MyImageView(mContext, bmp.getWidth(), bmp.getHeight());
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			iv.setImageBitmap(bmp);
		} catch (Exception e) {
			e.printStackTrace();
			iv = new MyImageView(mContext, 0,0);
			iv.setImageBitmap(null);
		}
		return iv;
	}
}
