/*
 * Runs in the background and, from onCreate until onDestroy, opens LockScreenActivity in a new
 * task whenever the screen turns off. It cannot be bound.
 */
package com.misalin.voice.screen.lock.free.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.misalin.voice.screen.lock.free.LockScreenActivity;

public class LockScreenService extends Service {
	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent lockIntent = new Intent(context, LockScreenActivity.class);
			// The receiver's context is not an activity, so starting an activity from it needs a
			// new task.
			lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lockIntent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		// Unregistering here stops any later screen-off broadcast from opening the lock screen
		// once the service has ended.
		unregisterReceiver(screenOffReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
