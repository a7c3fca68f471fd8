/*
 * Presents question pages from a remote service in a ProgressWebView, with a row of three tabs
 * that reload the page as the single, multi or judge type. Every page URL carries the day or night
 * view mode, a user id and a font size. A dialog opened from pop_more_btn posts message codes to
 * the activity's handler. The handler either shows the tab row and loads the multi list, or hides
 * the row and loads one of two other pages. Other buttons switch to sibling activities, and a
 * second back press within two seconds exits.
 */
package com.zenroria.dicommittee.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.dicommittee.views.ProgressWebView;
import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.SystemConsts;
import com.zenroria.framework.tools.SystemTools;

/**
 * Main Question.
 *
 */
public class MainQuestionActivity extends BaseActivity{

	private TextView zix_text,tus_text,ship_text,tik_text,zhuant_text;
    
	@ViewInject(R.id.question_type_linear) 
	private LinearLayout question_type_linear;  
	
	@ViewInject(R.id.single_select_btn) 
	private LinearLayout single_select_btn; 
	
	@ViewInject(R.id.mult_select_btn) 
	private LinearLayout mult_select_btn; 
	
	@ViewInject(R.id.judge_btn) 
	private LinearLayout judge_btn; 
	
	@ViewInject(R.id.single_select_text) 
	private TextView single_select_text; 
	
	@ViewInject(R.id.mult_select_text) 
	private TextView mult_select_text; 
	
	@ViewInject(R.id.judge_text) 
	private TextView judge_text; 
		
	private ProgressWebView webview;
	
	@ViewInject(R.id.pop_more_btn) 
	private LinearLayout pop_more_btn; 
	
	/**
	 * View mode passed as viewModel in every page URL; onCreate switches it to "night" when night
	 * mode is on.
	 */
	String model  = "day";
	
	@Override
	public int getLayoutId() {
		return R.layout.main_question;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SystemTools.isNightMode(this)){
				model = "night";
		}
	    // An empty user_id, or the text "null", is replaced by the value from
	    // SystemTools.getImsiNum before any page is loaded.
	    if("".equals(user_id) || "null".equals(user_id)){
	    	 user_id = SystemTools.getImsiNum(MainQuestionActivity.this);
	    }
        webview = (ProgressWebView) findViewById(R.id.webview);  
		WebSettings settings = webview.getSettings();   
		settings.setJavaScriptEnabled(true); 
		// Clearing the cache here and setting LOAD_NO_CACHE below make every page load fetch from
		// the network.
		webview.clearCache(true);
		webview.setTag(true);
		webview.setWebViewClient(new WebViewClient(){
			// Loads every followed link inside this WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon){
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
		webview.setDownloadListener(new DownloadListener() {  
		    @Override  
		    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {  
		        // Only http and https downloads are passed to an external viewer; if no app
		        // handles the intent, the download is dropped without notice.
		        if ((url != null) && (url.startsWith("http://") || url.startsWith("https://"))) {  
		            try {
		                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
		            } catch (ActivityNotFoundException e) {
		            }
		        }  
		    }  
		});  
		// The first page shown is the single-choice list, matching the single tab.
		webview.loadUrl("http://203.0.113.10:8888/gsjw/service/questionBlankListPage.htm?type=single&viewModel="+model+"&userId="+user_id+"&fontSize="+this.getFontSize());  
	}  
	

	/**
	 * init view style.
	 */
	private void initTextStyle(Typeface typeFace) {
		// Gives the five navigation labels the supplied typeface and synthetic bold.
		zix_text = (TextView)findViewById(R.id.zix_text);		
		zix_text.setTypeface(typeFace);
		zix_text.getPaint().setFakeBoldText(true);
		 tus_text = (TextView)findViewById(R.id.tus_text);		
		 tus_text.setTypeface(typeFace);
		 tus_text.getPaint().setFakeBoldText(true);
		 ship_text = (TextView)findViewById(R.id.ship_text);		
		 ship_text.setTypeface(typeFace);
		 ship_text.getPaint().setFakeBoldText(true);
		 tik_text = (TextView)findViewById(R.id.tik_text);		
		 tik_text.setTypeface(typeFace);
		 tik_text.getPaint().setFakeBoldText(true);
		 zhuant_text = (TextView)findViewById(R.id.zhuant_text);		
		 zhuant_text.setTypeface(typeFace);
		 zhuant_text.getPaint().setFakeBoldText(true);
	}

	private String getFontSize(){
		String size = SystemTools.getFontSize(MainQuestionActivity.this);
		// Falls back to "middle" when the stored size is empty or the text "null".
		if("".equals(size) || "null".equals(size)){
			size = "middle";
		}
		return size;
	}
	
	public void clickBtn(View view) {
		// Dispatches by view id. The user center opens on top of this activity, while the four
		// section buttons replace it. Each of the three tab buttons makes its own label blue at
		// size 18, resets the other two labels to black at size 16, and then loads the matching
		// question type.
		switch (view.getId()) {
		case R.id.user_center_btn:
			interceptor.startActivityNotFinishCurrent(this, UserCenterActivity.class, null);
			break;
		case R.id.chax_view_open:
			interceptor.startActivityAndFinishCurrent(this, MainActivity.class, null);
			break;
		case R.id.image_view_open:
			interceptor.startActivityAndFinishCurrent(this, MainImageActivity.class, null);
			break;
		case R.id.video_view_open:
			interceptor.startActivityAndFinishCurrent(this, MainVideoActivity.class, null);
			break;
		case R.id.zhuant_view_open:
			interceptor.startActivityAndFinishCurrent(this, SpecialActivity.class, null);
			break;
		case R.id.pop_more_btn:
			// The dialog posts the user's choice back to this activity's handler.
			typeSelectDialog(MainQuestionActivity.this,handler);
			break;
		case R.id.single_select_btn:
			single_select_text.setTextColor(Color.parseColor("#2b61bf"));
			single_select_text.setTextSize(18.0f);
			mult_select_text.setTextColor(Color.BLACK);
			mult_select_text.setTextSize(16.0f);
			judge_text.setTextColor(Color.BLACK);
			judge_text.setTextSize(16.0f);
			webview.loadUrl("http://203.0.113.10:8888/gsjw/service/questionBlankListPage.htm?type=single&viewModel="+model+"&userId="+user_id+"&fontSize="+this.getFontSize());  
			break;
		case R.id.mult_select_btn:
			mult_select_text.setTextColor(Color.parseColor("#2b61bf"));
			mult_select_text.setTextSize(18.0f);
			single_select_text.setTextColor(Color.BLACK);
			single_select_text.setTextSize(16.0f);
			judge_text.setTextColor(Color.BLACK);
			judge_text.setTextSize(16.0f);
			webview.loadUrl("http://203.0.113.10:8888/gsjw/service/questionBlankListPage.htm?type=multi&viewModel="+model+"&userId="+user_id+"&fontSize="+this.getFontSize());  
			break;
		case R.id.judge_btn:
			judge_text.setTextColor(Color.parseColor("#2b61bf"));
			judge_text.setTextSize(18.0f);
			mult_select_text.setTextColor(Color.BLACK);
			mult_select_text.setTextSize(16.0f);
			single_select_text.setTextColor(Color.BLACK);
			single_select_text.setTextSize(16.0f);
			webview.loadUrl("http://203.0.113.10:8888/gsjw/service/questionBlankListPage.htm?type=judge&viewModel="+model+"&userId="+user_id+"&fontSize="+this.getFontSize());  
			break;
		default:
			break;
		}
	}

	/**
	 * handler.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the dialog's duox_btn: shows the tab row again and loads the multi list,
			// without changing which tab label is highlighted.
			case 0x03F3:
				if (webview != null){
					question_type_linear.setVisibility(View.VISIBLE);
					webview.loadUrl("http://203.0.113.10:8888/gsjw/service/questionBlankListPage.htm?type=multi&viewModel="+model+"&userId="+user_id+"&fontSize="+getFontSize());  
				}
				break;
			 // Sent by danx_btn: hides the tab row and loads a page outside the three tab types.
			 case 0x03F4:
				 if (webview != null){
						question_type_linear.setVisibility(View.GONE);
					 	webview.loadUrl("http://203.0.113.10:8888/gsjw//elLog/draftPage.htm?viewModel="+model+"&userId="+user_id+"&fontSize="+getFontSize());   
				 }
				break;
			 // Sent by select_btn: hides the tab row and loads the second page outside the tab
			 // types.
			 case 0x03F5:
				 if (webview != null){
					 	question_type_linear.setVisibility(View.GONE);
					 	webview.loadUrl("http://203.0.113.10:8888/gsjw//elLog/testPage.htm?viewModel="+model+"&userId="+user_id+"&fontSize="+getFontSize());  
				 }
				 break;
			default:
				break;
			}
		}
	};
	
	
    /**
     * 自定义隐藏式菜单
     * @param activity 需要显示的活动页
     * @return 隐藏式菜单句柄
     */
    public static AlertDialog typeSelectDialog(Activity activity, final Handler handler) {
        // show() runs before setContentView because showing the dialog installs its default
        // layout, which would replace a custom layout set earlier.
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        // Touching outside does not dismiss the dialog; each of its four buttons dismisses it, and
        // three of them first post a message code to handler.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        dlg.getWindow().setContentView(R.layout.dialog_question_type);
        LinearLayout duox_btn=(LinearLayout) dlg.findViewById(R.id.duox_btn);
        duox_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	handler.sendEmptyMessage(0x03F3);
            	if (dlg != null){
                    dlg.dismiss();
            	}
            }
        });
        LinearLayout danx_btn=(LinearLayout) dlg.findViewById(R.id.danx_btn);
        danx_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	handler.sendEmptyMessage(0x03F4);
            	if (dlg != null){
                    dlg.dismiss();
            	}
            }
        });
        LinearLayout select_btn=(LinearLayout) dlg.findViewById(R.id.select_btn);
        select_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	handler.sendEmptyMessage(0x03F5);
            	if (dlg != null){
                    dlg.dismiss();
            	}
            }
        });
        
        LinearLayout cancel_btn=(LinearLayout) dlg.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (dlg != null){
                    dlg.dismiss();
                }
            }
        });
        // The dialog is returned to the caller; clickBtn ignores it.
        return dlg;
    }
	
	  /**
	   * Time of the last back press that showed the exit hint; the starting value of 0 means the
	   * first press always shows the hint.
	   */
	  private long exitTime = 0;
	
	  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flags = false ;
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				// Example: a press at 10000 ms sets exitTime. A second press at 11500 ms is 1500
				// ms later, which is not over 2000, so the temp image folder is cleared and the
				// activity finishes. A second press at 12500 ms would only show the hint again.
				if((System.currentTimeMillis() - exitTime) > 2000) {
					SystemTools.Toast(MainQuestionActivity.this, "再按一次退出程序.");
					exitTime = System.currentTimeMillis();
				} else {
					SystemTools.clearLocalTmpImage(SystemConsts.SDCARD_PATH+"/dicmt/tmp_img");
					finish();
					System.gc();
				}
				 // Back presses are always consumed so the framework does not finish the activity
				 // on the first press; other keys go to the superclass.
				 flags = true;
			}else{
				flags = super.onKeyDown(keyCode, event);
			}
			return flags;
		}



}
