/*
 * Backs an endlessly scrolling image gallery whose rows show a title, a picture and a row of
 * position dots. The adapter reports an effectively unlimited count and folds every position back
 * onto the data list with a modulo, so scrolling wraps around. Each bind reads the TITLE,
 * ENTITY_PIC_PATH and LOCALPICPATH keys from the folded item. A bitmap decoded from the local path
 * is preferred; without one, ImageLoader fetches the remote picture into the same ImageView using
 * the options given to the constructor.
 */
package com.zenroria.dicommittee.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.framework.tools.SystemTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ImageGalleryAdapter extends BaseAdapter {
	private List<Map<String, Object>> dataList;
	private Context mContext;
	private DisplayImageOptions options;
	private LayoutInflater inflater;

	public static class ViewHolder {
		public TextView title_view_item;
		public ImageView image_view_item;
		public LinearLayout point_linear;
		/**
		 * Bitmap decoded from a local file for this row. It lives on the holder so the next bind
		 * of a recycled row can recycle it before decoding a new one.
		 */
		private Bitmap bm = null;

	}

	public ImageGalleryAdapter(Context c, List<Map<String, Object>> list,
			DisplayImageOptions opts) {
		this.mContext = c;
		inflater = LayoutInflater.from(c);
		this.dataList = list;
		this.options = opts;
	}

	@Override
	public int getCount() {
		// Reporting Integer.MAX_VALUE lets the gallery scroll almost without end. The real item is
		// always found with position % size, so the list must not be empty: a modulo by zero would
		// throw ArithmeticException.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Maps an unbounded position onto the list, e.g. with 3 items position 7 gives 7 % 3 = 1,
		// the second item.
		return this.dataList.get(position % this.dataList.size());
	}

	@Override
	public long getItemId(int position) {
		return position % this.dataList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_gallery_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title_view_item = (TextView) convertView
					.findViewById(R.id.title_view_item);
			viewHolder.image_view_item = (ImageView) convertView
					.findViewById(R.id.image_view_item);
			viewHolder.point_linear = (LinearLayout) convertView
					.findViewById(R.id.point_linear);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// From here on, position is the real list index, which the dot loop below compares
		// against.
		position = position % this.dataList.size();
		Map<String, Object> map = this.dataList
				.get(position);
		String title = String.valueOf(map.get("TITLE"));
		String picUrl = String.valueOf(map.get("ENTITY_PIC_PATH"));
		String localPath = String.valueOf(map.get("LOCALPICPATH"));

		viewHolder.title_view_item.setText(title);
		// Adds one dot per data item, and the dot whose index equals the current item uses the
		// highlighted drawable, e.g. with 4 items at index 2 the third dot is highlighted.
		for (int i = 0; i < this.dataList.size(); ++i) {
			ImageView imageView = new ImageView(this.mContext);
			if (i == position)// 当选中第position项时，显示为选中状态
			{
				imageView.setImageResource(R.drawable.feature_point_cur);
			} else {
				imageView.setImageResource(R.drawable.feature_point);
			}
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			viewHolder.point_linear.addView(imageView);
		}
		// A local file is tried first. If decoding succeeds, the remote image is not requested at
		// all.
		if ((localPath != null) && !"".equals(localPath)) {
			if (viewHolder.bm != null) {
				// Frees the previous row's pixels before the holder's field is overwritten by the
				// new decode.
				viewHolder.bm.recycle();
			}
			try {
				viewHolder.bm = BitmapFactory.decodeFile(localPath);
			} catch (OutOfMemoryError e) {
				SystemTools.Toast(this.mContext, "置顶信息加载失败.");
				Log.e("ImageGalleryAdapter", "首面图片内存溢出");
			}
		}
		if (viewHolder.bm != null) {
			viewHolder.image_view_item.setImageBitmap(viewHolder.bm);
		} else {
			// No bitmap was decoded, so the picture is loaded from the server path built from
			// ENTITY_PIC_PATH.
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8888/gsjw//" + picUrl,
					viewHolder.image_view_item, this.options);
		}
		return convertView;
	}
}
