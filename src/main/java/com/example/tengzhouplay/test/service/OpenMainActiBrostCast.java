/*
 * Whatever broadcast arrives, starts ToActivity and then NoJSBrightMainActivity, each in a new
 * task. The action and extras of the incoming intent are ignored.
 */
package com.example.tengzhouplay.test.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.zibo.quan.NoJSBrightMainActivity;

public class OpenMainActiBrostCast extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent toActivityIntent = new Intent(context,ToActivity.class);
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK; the second intent sets it too.
		toActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(toActivityIntent);
		Intent portalIntent = new Intent(context,NoJSBrightMainActivity.class);
		portalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(portalIntent);
	}

}
