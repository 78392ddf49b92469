/*
 * Gives each portal activity one loading dialog, built on the first show and reused afterwards, so
 * later calls only change its title and message.
 */
package com.example.zibo.quan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 门户页面的基类：页面加载时显示加载对话框
 */
public class BaseActivity extends Activity {
	private ProgressDialog loadingDialog;

	public void showLoadingDialog(Context context, String title, String message) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(context);
		}
		loadingDialog.setTitle(title);
		loadingDialog.setMessage(message);
		// Showing is skipped while the dialog is already up or the activity is finishing, so no
		// window is added to an activity on its way out.
		if (!loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.show();
		}
	}

	public void dismisLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
