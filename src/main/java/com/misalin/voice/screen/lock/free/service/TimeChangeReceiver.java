/*
 * On each broadcast it receives, rewrites the two text views it was built with to the current time
 * and date, through one TimeAndDateSetter.
 */
package com.misalin.voice.screen.lock.free.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

public class TimeChangeReceiver extends BroadcastReceiver {
	private final TimeAndDateSetter timeAndDateSetter;

	public TimeChangeReceiver(TextView timeTxt, TextView dateTxt) {
		timeAndDateSetter = new TimeAndDateSetter(timeTxt, dateTxt);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		timeAndDateSetter.setTimeAndDate();
	}
}
