/*
 * Lets the user file a report: choose a type from a list fetched from the server, choose an area
 * in a separate activity, enter a title and content, and attach up to four cropped images. Each
 * image is saved as a JPEG in a local temporary folder, and that folder is the shared state
 * linking capture, upload and cleanup. On submit, a background thread uploads every file in the
 * folder, joins the returned paths with commas and posts the report. Background work reports back
 * to the UI thread only through the handler's message codes, and onDestroy empties the folder.
 */
package com.zenroria.dicommittee.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.http.HttpClazz;
import com.zenroria.framework.http.NameValuePairs;
import com.zenroria.framework.tools.SystemTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportActivity extends BaseActivity {
	
	@ViewInject(R.id.gy_pub_image_container)
	private LinearLayout gy_pub_image_container;
	@ViewInject(R.id.gy_title_view)
	private EditText gy_title_view;
	@ViewInject(R.id.gy_desc_view)
	private EditText gy_desc_view;
	@ViewInject(R.id.area_title_view)
	private TextView area_title_view;
	@ViewInject(R.id.type_title_view)
	private TextView type_title_view;
	
	private AlertDialog load_dlg;
	/**
	 * Request codes for the image flow; the area picker uses 10, so these must not collide with
	 * it.
	 */
	private final static int FROM_GALLERY = 1; // 相册
	private final static int FROM_CAMERA = 2; // 摄像机
	private final static int AFTER_CUTTING = 3; //裁图后
	
	/**
	 * An empty string means nothing has been chosen yet, and submit refuses until both IDs are
	 * set.
	 */
	private String areaId = "";
	private String typeId = "";
	/**
	 * Built on the main thread, so background threads use it to reach the UI: LOAD_SUCCESS opens
	 * the type dialog, 8080 means the report was accepted, LOAD_ERROR reports a failure and 1010
	 * carries the chosen type title in obj.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				typeSelectDialog(ReportActivity.this, handler);
				break;
			case 8080:
				if(load_dlg != null){
					load_dlg.dismiss();
				}
				SystemTools.Toast(ReportActivity.this, "举报成功.");
				ReportActivity.this.finish();
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(ReportActivity.this, "网络异常.");
				if(load_dlg != null){
					load_dlg.dismiss();
				}
				break;
			case 1010:
				type_title_view.setText(msg.obj+"");
				break;
			}
		}
	};
	@Override
	public int getLayoutId() {
		return R.layout.report;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public void clickBtn(View view){
		switch (view.getId()) {
			case R.id.back_pre:
				this.finish();
				break;
			case R.id._pub_btn:
				// Appending "" turns a null into the text "null", which is why the checks below
				// also reject "null".
				String title = gy_title_view.getText()+"";
				String content = gy_desc_view.getText()+"";
				if("".equals(typeId)){
					SystemTools.Toast(this, "请选择问题类别.");
					return;
				}
				if("".equals(title) || "null".equals(title)){
					SystemTools.Toast(this, "请填写标题.");
					return;
				}
				if("".equals(content) || "null".equals(content)){
					SystemTools.Toast(this, "请填写举报内容.");
					return;
				}
				if("".equals(areaId)){
					SystemTools.Toast(this, "请选择问题所属地.");
					return;
				}
				// The paths come from whatever the temp folder holds now, so images removed with
				// their delete button are no longer sent.
				final List<String> paths = getFilePaths();
				load_dlg = SystemDialog.initDownloadProcessBar(this, "正在提交,请稍后.");
				new PublishThread(paths, title, content).start();
				break;
			case R.id.sc_addimg_btn:
				List<String> pathes = getFilePaths();
				// More than three files means four are already attached; for example, with 4 files
				// the fifth is refused.
				if(pathes != null && pathes.size() > 3){
					SystemTools.Toast(this, "最多上传4张图片.");
				}else{
					ShowPickDialog();
				}
				break;
			case R.id.select_area_btn:
				Intent intent = new Intent(this, ReportAreaSelectActivity.class);
				startActivityForResult(intent, 10);
				break;
			case R.id.type_select_btn:
				// Types are fetched once over the network, off the UI thread; later taps reuse the
				// cached list.
				if(typeList == null || typeList.isEmpty()){
					new Thread(new Runnable() {
						public void run() {
							initTypeList();
						}
					}).start();
				}else{
					typeSelectDialog(ReportActivity.this, handler);
				}
				break;
		}
	}
	/**异步上传图片*/
	private void uploadImages(List<String> paths, String title, String content){
		// Each non-empty response is trimmed and followed by a comma; for example, uploads
		// returning "a.jpg" and "b.jpg" give "a.jpg,b.jpg,". With no images it stays empty and the
		// report is still posted.
		String result = "";
		if(paths != null && !paths.isEmpty()){
			try {
				for(String path : paths){
					String res = HttpClazz.upload(path, "http://203.0.113.10:8888/gsjw/service/updateHeadPic.htm");
					if(res != null && !"".equals(res) && !"null".equals(res)){
						result += res.trim()+",";
					}
				}
			} catch (Exception e) {
				// Any upload exception aborts the whole submission before the report is posted.
				Log.e("ReportActivity", "文件上传失败.");
				handler.sendEmptyMessage(What.LOAD_ERROR);
				return;
			}
		}
		//发布内容
		publicContent(title, content, result);
	}
	/**发布内容*/
	private void publicContent(String title, String content, String result){
		// Runs on the publish thread, so it touches no views and only sends handler messages. The
		// common parameters come first, followed by the report fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buildNameValuePairList(params, this);
		params.add(new BasicNameValuePair("userId", this.user_id));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("typeId", typeId));
		params.add(new BasicNameValuePair("areaId", areaId));
		params.add(new BasicNameValuePair("osType", "android"));
		params.add(new BasicNameValuePair("picPath", result));
		Map<String,Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/addReport.htm", params);
		if(moduleObj == null){
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}else{
			// String.valueOf turns a missing status into "null", which counts as failure like any
			// value other than "1".
			if(String.valueOf(moduleObj.get("status")).equals("1")){
				handler.sendEmptyMessage(8080);
			}else{
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}
		}
	}
	/**
	 * Carries the title and content read on the UI thread, so the background thread never reads
	 * the EditTexts.
	 */
	private class PublishThread extends Thread{
		private List<String> paths;
		private String title;
		private String content;
		public PublishThread(List<String> paths,String title, String content){
			this.paths = paths;
			this.title = title;
			this.content = content;
		}
		public void run() {
			uploadImages(paths,title,content);
		}
	}
	
	/**
	 * Starts empty so that the first tap on the type button triggers a fetch.
	 */
	List<Map<String, Object>> typeList = new ArrayList<Map<String,Object>>();
	private void initTypeList(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", ""));
		Map<String,Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/getReportTypeList.htm", params);
		if(moduleObj == null){
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}else{
			if(String.valueOf(moduleObj.get("status")).equals("1")){
				// Replaces the cached list with the server's "list" entry, then asks the handler
				// to open the dialog.
				typeList = (List<Map<String, Object>>) moduleObj.get("list");
				handler.sendEmptyMessage(What.LOAD_SUCCESS);
			}else{
				handler.sendEmptyMessage(What.LOAD_ERROR);
			}
		}
	}
	private AlertDialog typeSelectDialog(final Activity activity, final Handler handler) {
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		// The custom layout is set after show(), once the dialog window exists.
		dlg.getWindow().setContentView(R.layout.dialog_report_type);
		LinearLayout report_type_container = (LinearLayout) dlg.findViewById(R.id.report_type_container);
		if(typeList != null && !typeList.isEmpty()){
			for(Map<String, Object> map : typeList){
				View view = getLayoutInflater().inflate(R.layout.dialog_report_type_item, null);
				TextView type_title_view = (TextView) view.findViewById(R.id.type_title_view);
				// Appending "" turns a missing key into "null" instead of throwing.
				final String title = map.get("TITLE")+"";
				final String tid = map.get("ID")+"";
				type_title_view.setText(title);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The ID is stored right away, while the label is updated through the
						// handler using code 1010.
						typeId = tid;
						Message msg = new Message();
						msg.obj = title;
						msg.what = 1010;
						handler.sendMessage(msg);
						dlg.dismiss();
					}
				});
				report_type_container.addView(view);
			}
		}
		LinearLayout cancel_btn = (LinearLayout) dlg.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(dlg != null){
					dlg.dismiss();
				}
			}
		});
		return dlg;
	}
	/**
	 * Gallery is the negative button and camera the positive one; both lead to a crop step through
	 * onActivityResult.
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("添加图片")
				.setNegativeButton(
						"相册",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, FROM_GALLERY);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// 得到手机SD卡的默认绝对路径
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes into this file; its path is kept in tempFile
								// so the result handler can find the photo.
								tempFile = new File(Environment
										.getExternalStorageDirectory(),
										getPhotoFileName());

								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(tempFile));
								startActivityForResult(intent, FROM_CAMERA);
							}
						}).show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The area activity returns result code 10 and leaves its choice in SystemConsts.AREA_ID
		// and AREA_TITLE.
		if(requestCode == 10 && resultCode == 10){
			areaId = SystemConsts.AREA_ID;
			area_title_view.setText(SystemConsts.AREA_TITLE);
		}else{
			// These cases ignore resultCode; a cancelled gallery pick gives null data, and a
			// cancelled capture leaves no file, so both are skipped.
			switch (requestCode) {
				case FROM_GALLERY:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
				case FROM_CAMERA:
	
				if (tempFile != null && tempFile.exists()) {
					startPhotoZoom(Uri.fromFile(tempFile));
				}
				break;
				case AFTER_CUTTING:
				if (data != null) {
					setPicToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Set when the camera is launched and read when its result arrives.
	 */
	private File tempFile = null;
	/**
	 * Hold the most recently added image and its row.
	 */
	Drawable drawable = null;
	View view;
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The crop step was asked for return-data, so the cropped bitmap arrives in the extras
			// under "data".
			Bitmap photo = extras.getParcelable("data");
			final String fileName = getPhotoFileName();
			boolean flag = saveBitmap2file(photo, fileName); //保存到本地文件夹
			if(flag){
				drawable = new BitmapDrawable(photo);
				if (drawable != null) {
					view = getLayoutInflater().inflate(R.layout.report_image_item, null);
					final LinearLayout image_linear = (LinearLayout) view.findViewById(R.id.image_linear);
					LinearLayout sc_write_item_image = (LinearLayout) view.findViewById(R.id.sc_write_item_image);
					ImageView delete_cur_img = (ImageView) view.findViewById(R.id.delete_cur_img);
					sc_write_item_image.setBackgroundDrawable(drawable);
					delete_cur_img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								// Deleting the file takes the image out of the next upload,
								// because submit lists the folder again.
								File f = new File(SystemConsts.SDCARD_PATH+"/ZGDXTMPFOLDER/"+fileName);
								if(f.exists()){f.delete();}
							} catch (Exception e) { }
							image_linear.setVisibility(View.GONE);
						}
					});
					gy_pub_image_container.addView(view);
				}
			}else{
				SystemTools.Toast(this, "文件加载失败,请重试.");
			}
		}
	}
	/**保存图片到本地*/
	private boolean saveBitmap2file(Bitmap bmp, String filename) {
		// Creates the folder on first use and writes a full-quality JPEG. It returns false if the
		// stream cannot be opened or closed, and otherwise returns the result of compress.
		String localFilePath = SystemConsts.SDCARD_PATH+"/ZGDXTMPFOLDER/";
		File file = new File(localFilePath);
		if (!file.exists()){
			file.mkdirs();
		}
		File imageFile = new File(localFilePath+filename);
		if(!imageFile.exists()){
			try {
				imageFile.createNewFile();
			} catch (Exception e) { }
		}
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(localFilePath + filename);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		boolean saved = bmp.compress(format, quality, stream);
		try {
			stream.close();
		} catch (Exception e) {
			return false;
		}
		return saved;
	}
	public void startPhotoZoom(Uri uri) {
		// Requests a 1:1 crop scaled to 200x200 and returned as a bitmap, which setPicToView then
		// saves.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, AFTER_CUTTING);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, so onDestroy clears the temp folder.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	/**
	 * 使用当前系统时间作为上传图片的名称
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal, giving "IMG_", then the date and time to the second, then
		// ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	@Override
	protected void onDestroy() {
		// Removes the saved images so a later report does not pick them up from the folder.
		clearLocalTmpImage();//删除本地的文件夹
		super.onDestroy();
	}
	/**清空本地临时图片文件夹*/
	private void clearLocalTmpImage(){
		try {
			File file = new File(SystemConsts.SDCARD_PATH+"/ZGDXTMPFOLDER");
			deleteFolderFiles(file);
		} catch (Exception e) {}
	}
	/**删除文件夹中所有的文件*/
	private void deleteFolderFiles(File file){
		try {
			// If the folder is missing, listFiles returns null, the loop throws and the catch
			// ignores it. Only direct children are deleted before the folder itself.
			File [] files = file.listFiles();
			for(File f : files){
				f.delete();
			}
			file.delete();
		} catch (Exception e) {}
	}
	/**获取文件夹下的所有文件*/
	private List<String> getFilePaths(){
		File file = new File(SystemConsts.SDCARD_PATH+"/ZGDXTMPFOLDER/");
		List<String> list = new ArrayList<String>();
		return getFolderFiles(file, list);
	}
	/**
	 * Walks the folder recursively and adds directory paths as well as file paths, each directory
	 * before its contents.
	 */
	private List<String>  getFolderFiles(File file, List<String> resultFileName){
		File files[] = file.listFiles();
		if(files != null){
			for ( File f : files){
				if (f.isDirectory()){
					resultFileName.add(f.getPath());
					getFolderFiles(f, resultFileName);
				}
				else{
					resultFileName.add(f.getPath());
				}
			}
		}
		return resultFileName;
	}
	
}
