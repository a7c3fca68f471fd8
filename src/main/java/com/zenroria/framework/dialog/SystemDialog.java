/*
 * Two builders for modal progress dialogs: each creates an AlertDialog, blocks dismissal by
 * outside touch, shows it, then swaps in a custom layout.
 */
package com.zenroria.framework.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenroria.dicommittee.activities.R;

/**
 * 系统对话框类
 * @path com.zenroria.framework.dialog.SystemDialog
 *
 */
public class SystemDialog {

	/**
	 * 初始化下载对话框
	 * @return
	 */
	public static AlertDialog initDownloadProcessBar(Activity ac, String loadText) {
		AlertDialog dlg = new AlertDialog.Builder(ac).create();
		try {
			dlg.setCanceledOnTouchOutside(false);
			dlg.setInverseBackgroundForced(true);
			// The dialog is shown before its window content is replaced, and loading_text can only
			// be found after that replacement.
			dlg.show();
			dlg.getWindow().setContentView(R.layout.loadding_dialog);
			
			TextView tv=(TextView) dlg.findViewById(R.id.loading_text);
			tv.setText(loadText);
	        
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// The switch has no cases, so every key returns false and back keeps its
					// default behaviour.
					boolean result = false;
					switch (keyCode) {
					}
					return result;
				}

			});
		} catch (Exception ex) {
			// 错误不处理
		}
		// Any exception is swallowed, so the dialog is still returned, possibly shown without its
		// text.
		return dlg;
	}
	
	public static AlertDialog downloadProcessBar(Activity ac) {
		AlertDialog dlg = new AlertDialog.Builder(ac).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				boolean result = false;
				switch (keyCode) {
				// Consuming back means only code can close this dialog.
				case KeyEvent.KEYCODE_BACK:
					result = true;
					break;
				}
				return result;
			}
			
		});
		dlg.show();
		dlg.getWindow().setContentView(R.layout.update_loading_style);
        
		return dlg;
	}
}
