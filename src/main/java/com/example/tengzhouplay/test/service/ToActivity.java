/*
 * An activity that finishes itself during onCreate, so it opens and closes without staying on
 * screen.
 */
package com.example.tengzhouplay.test.service;

import android.app.Activity;
import android.os.Bundle;

/** 开机时先打开的空页面，随即关闭，让门户显示出来 */
public class ToActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
