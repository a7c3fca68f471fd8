/*
 * Collects account details, checks them when the register button is pressed, then posts them to
 * the registration service on a background thread while a progress dialog shows. register reports
 * the outcome through the handler. The handler dismisses the dialog on the main thread and then
 * either finishes the activity after success or leaves the form open for another try.
 */
package com.zenroria.dicommittee.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.consts.What;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.framework.tools.SystemTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {

	private AlertDialog dlg;
	
	@ViewInject(R.id.reg_uname)
	private EditText reg_uname;
	@ViewInject(R.id.reg_pass)
	private EditText reg_pass;
	@ViewInject(R.id.reg_pass_ok)
	private EditText reg_pass_ok;
	@ViewInject(R.id.reg_nick)
	private EditText reg_nick;
	@ViewInject(R.id.reg_tel)
	private EditText reg_tel;
	
	@Override
	public int getLayoutId() {
		return R.layout.register;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Checks run in order, and the first failure shows its message and ends the click: if both
	 * name and password are empty, only the name message appears. Passing getText through
	 * String.valueOf means the literal text "null" is rejected too. The phone number is sent
	 * unchecked and may be empty.
	 */
	public void clickBtn(View view){
		switch(view.getId()){
		case R.id.back_pre:
			finish();
			break;
		case R.id.reg_btn:
			final String userName = String.valueOf(reg_uname.getText());
			final String passWord = String.valueOf(reg_pass.getText());
			final String passWordOk = String.valueOf(reg_pass_ok.getText());
			final String userNick = String.valueOf(reg_nick.getText());
			final String userTel = String.valueOf(reg_tel.getText());
			
			if("".equals(userName) || "null".equals(userName)){
				SystemTools.Toast(this, "请填写登录帐号.");
				break;
			}
			
			if("".equals(passWord) || "null".equals(passWord)){
				SystemTools.Toast(this, "请填写登录密码.");
				break;
			}
			
			if("".equals(userNick) || "null".equals(userNick)){
				SystemTools.Toast(this, "请填写昵称.");
				break;
			}
			
			if(!passWord.equals(passWordOk)){
				SystemTools.Toast(this, "两次密码不一致.");
				break;
			}
			
			// Kept in dlg so the handler can dismiss it when the result arrives.
			dlg = SystemDialog.initDownloadProcessBar(this, "正在注册");
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					register(userName,passWord,userNick,userTel);
				}
			}).start();
			break;
		}
	}
	
	/**
	 * Success needs a non-null map whose res prints as "1". A null map, any other res value or a
	 * missing key all send LOAD_ERROR.
	 */
	private void register(String userName, String passWord, String userNick, String userTel) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName",userName));
		params.add(new BasicNameValuePair("password",passWord));
		params.add(new BasicNameValuePair("memberName",userNick));
		params.add(new BasicNameValuePair("tel",userTel));
		
		Map<String,Object> moduleObj = clazz.getResultMap("http://203.0.113.10:8888/gsjw/service/registerUser.htm",params);
		if(moduleObj != null){
			if(String.valueOf(moduleObj.get("res")).equals("1")){
				Message msg = new Message();
				msg.what = What.LOAD_SUCCESS;
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = What.LOAD_ERROR;
				handler.sendMessage(msg);
			}
		}else{
			handler.sendEmptyMessage(What.LOAD_ERROR);
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case What.LOAD_SUCCESS://注册成功
					if(dlg!=null){
						dlg.dismiss();
					}
					SystemTools.Toast(RegisterActivity.this, "注册成功,请登录.");
					// Returns to the previous screen after success; on error the activity stays
					// open with the entered values.
					finish();
					break;
				case What.LOAD_ERROR://注册失败
					if(dlg!=null){
						dlg.dismiss();
					}
					SystemTools.Toast(RegisterActivity.this, "操作失败,请重试.");
					break;
			}
		};
	};
}
