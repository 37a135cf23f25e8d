/*
 * Updates a battery percentage text and a battery image from the broadcasts it receives, using the
 * two views given at construction.
 */
package com.misalin.voice.screen.lock.free.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

public class PowerChangeReceiver extends BroadcastReceiver {
	private final TextView bateryTxt;
	private final ImageView batteryImg;

	public PowerChangeReceiver(TextView bateryTxt, ImageView batteryImg) {
		this.bateryTxt = bateryTxt;
		this.batteryImg = batteryImg;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// The level is scaled to a percent of the reported scale: level 21 on scale 50 gives 42,
		// which shows as "42%" and sets the image level to 4200.
		int percent = level * 100 / scale;
		bateryTxt.setText(percent + "%");
		// batteryImg shows a clip drawable, whose level runs from 0 to 10000
		batteryImg.setImageLevel(percent * 100);
	}
}
