/*
 * Binds a list of news items, each a map with ID, TITLE, ENTITY_PIC_PATH, MINI_PIC_PATH and
 * AUDIT_DATE, to rows holding a thumbnail, a bold title and a date. The thumbnail comes from the
 * main picture path if present, otherwise from the first entry of the comma-separated mini picture
 * list, and otherwise a default background is shown. Title colour depends on
 * SystemTools.isReadable for the item's ID, so items already opened appear greyed. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package com.zenroria.dicommittee.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroria.framework.tools.SystemTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ImagePartNewsAdapter extends BaseAdapter {

	private List<Map<String, Object>> datas;
	private LayoutInflater inflater = null;
	private DisplayImageOptions options;
	private Typeface typeFace;
	private Context context;

	public ImagePartNewsAdapter(Context context,LayoutInflater inflater,
			List<Map<String, Object>> datas, DisplayImageOptions opts,
			Typeface typeFace) {
		this.context = context;
		this.inflater = inflater;
		this.datas = datas;
		options = opts;
		this.typeFace = typeFace;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	public static class ViewHolder {
		public TextView ItemText;
		public ImageView ItemImage;
		public TextView ItemDateText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_image_item, null);

			holder = new ViewHolder();
			holder.ItemImage = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			holder.ItemText = (TextView) convertView
					.findViewById(R.id.ItemText);
			holder.ItemDateText = (TextView) convertView
					.findViewById(R.id.ItemDateText);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = datas.get(position);
		// String.valueOf turns a missing key into the text "null", which is why the picture checks
		// below compare against "null" as well as "".
		String id = String.valueOf(map.get("ID"));
		String title = String.valueOf(map.get("TITLE"));
		try {
			String entityPicPath = String.valueOf(map.get("ENTITY_PIC_PATH"));
			// Main picture first: only a non-empty, non-"null" path is requested from the server.
			if ((!"".equals(entityPicPath)) && (!"null".equals(entityPicPath))) {
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10:8888/gsjw//" + entityPicPath,
						holder.ItemImage, options);
			} else {
				String picUrlStr = String.valueOf(map.get("MINI_PIC_PATH"));

				if ((!"".equals(picUrlStr)) && (!"null".equals(picUrlStr))) {
					try {
						// Several mini pictures may be stored comma-separated; only the first is
						// shown, e.g. "a.jpg,b.jpg" loads "a.jpg".
						String[] picUrlArray = picUrlStr.split(",");

						ImageLoader.getInstance().displayImage(
								"http://203.0.113.10:8888/gsjw//"
										+ picUrlArray[0], holder.ItemImage,
								options);
					} catch (Exception e) {
						holder.ItemImage
								.setBackgroundResource(R.drawable.default_image_display2);
					}
				} else {
					// Passing null makes ImageLoader clear whatever a recycled row was showing,
					// and the default drawable is then set as background.
					ImageLoader.getInstance().displayImage(null, holder.ItemImage, options);
					holder.ItemImage
							.setBackgroundResource(R.drawable.default_image_display2);
				}
			}
		} catch (Exception e) {
			// Any failure while choosing or requesting a picture falls back to the default
			// background instead of leaving the row without one.
			holder.ItemImage
					.setBackgroundResource(R.drawable.default_image_display2);
		}
		holder.ItemText.setText(title);
		// 设置字体加粗
		holder.ItemText.setTypeface(typeFace);
		holder.ItemText.getPaint().setFakeBoldText(true); // 一般 加粗

		// 若消息被读过 显示不同的颜色
		if (SystemTools.isReadable(context, id)) {
			holder.ItemText.setTextColor(0xFF9A9A9A);
		} else {
			holder.ItemText.setTextColor(0xFF555555);
		}
		holder.ItemDateText.setText(String.valueOf(map.get("AUDIT_DATE")));
		return convertView;
	}

}
