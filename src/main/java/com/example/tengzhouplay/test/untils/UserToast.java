/*
 * Shows long, centred toasts through one shared Toast object. A new message replaces the text of
 * the toast already made instead of building another.
 */
package com.example.tengzhouplay.test.untils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class UserToast {
	private static Toast mToast = null;
	private static Toast imageToast = null;

	/*********************************************
	 * 弹出提示条
	 ********************************************/
	public static void toSetToast(Context context,String text) {
		// A null context or empty text returns without showing anything.
		if(context==null||TextUtils.isEmpty(text)){
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG); // 静态的提示条不持有页面
		} else {
			mToast.setText(text);
		}
		// Gravity is set again on every call, so the reused toast always appears centred.
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
}
