package com.example.tengzhouplay.test.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.zibo.quan.NoJSBrightMainActivity;

public class OpenMainActiBrostCast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intent2 = new Intent(context,ToActivity.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent2);
		Intent intent3 = new Intent(context,NoJSBrightMainActivity.class);
		intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent3);
	}

}
