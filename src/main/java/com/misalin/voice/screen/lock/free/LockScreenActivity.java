/*
 * Shows a full-screen lock screen with a clock, a date, a battery readout and a looping video, and
 * closes itself when the spoken phrase matches the stored voice password or, if the wave setting
 * is on, when the video is touched. onCreate binds the views, opens the shared preferences and
 * calls initialValue, which registers a time-tick receiver, a battery receiver and a call-state
 * listener; onDestroy undoes these using the registration flags. Back and key presses are
 * swallowed, and onPause relaunches the activity when another package's task is in front.
 * unlockScreenWithVoice starts the recognizer with request code 1337, and onActivityResult
 * compares the returned phrases with the stored password.
 */
package com.misalin.voice.screen.lock.free;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.misalin.voice.screen.lock.free.constant.Constant;
import com.misalin.voice.screen.lock.free.service.PowerChangeReceiver;
import com.misalin.voice.screen.lock.free.service.TimeAndDateSetter;
import com.misalin.voice.screen.lock.free.service.TimeChangeReceiver;

import java.util.ArrayList;
import java.util.List;

public class LockScreenActivity extends Activity {
	private TimeChangeReceiver timeChangeReceiver;
	private PowerChangeReceiver powerChangeReceiver;
	private TextView timeTxt, dateTxt, bateryTxt;
	private ImageView batteryImg;
	private VideoView video_surface;
	private SharedPreferences prefs;
	/**
	 * These flags are set only after registerReceiver returns, so onDestroy unregisters only
	 * receivers that were actually registered; unregistering one that was not throws
	 * IllegalArgumentException.
	 */
	private boolean isTimeReceiverRegistered;
	private boolean isPowerReceiverRegistered;
	/**
	 * Kept as a field so onDestroy can pass this same instance with LISTEN_NONE to stop call-state
	 * callbacks.
	 */
	private StateListener phoneStateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lock_screen);
		// Set Ad View
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				adLayout.addView(adView);
				adView.loadAd(new AdRequest.Builder().build());
				
		prefs = getSharedPreferences(Constant.SETTING_PREFERENCE, Context.MODE_PRIVATE);

		timeTxt = (TextView) findViewById(R.id.timeTxt);
		dateTxt = (TextView) findViewById(R.id.dateTxt);
		bateryTxt = (TextView) findViewById(R.id.bateryTxt);
		batteryImg = (ImageView) findViewById(R.id.batteryImg);
		video_surface = (VideoView) findViewById(R.id.video_surface);
		// initialValue reads prefs and the text views, so it must run after the findViewById calls
		// and the getSharedPreferences line above.
		initialValue();
		video_surface.setMediaController(null);
		// set the uri of the video to be played
		Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video);
		video_surface.setVideoURI(videoUri);
		video_surface.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// Looping is set once the player is prepared, so the background video repeats
				// until stopPlayback is called.
				mediaPlayer.setLooping(true);
			}
		});
		video_surface.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The wave setting defaults to true, the same default MainActivity uses, so on a
				// fresh install any touch on the video unlocks; returning false leaves the event
				// unconsumed.
				if (prefs.getBoolean(Constant.SETTING_WAVE_CHECK, true)) {
					closeLockScreen();
				}
				return false;
			}

		});
	}

	/**
	 * Shared by the touch path and the voice path; playback is stopped before the activity
	 * finishes.
	 */
	public void closeLockScreen() {
		video_surface.stopPlayback();
		finish();
	}

	private void initialValue() {
		Typeface timeTypeface = Typeface.createFromAsset(getAssets(), "fonts/abc.ttf");
		Typeface dateTypeface = Typeface.createFromAsset(getAssets(), "fonts/abc.ttf");
		
		timeTxt.setTypeface(timeTypeface);
		// An int passed to setTextSize is read as scaled pixels (sp).
		timeTxt.setTextSize(85);
		dateTxt.setTypeface(dateTypeface);
		dateTxt.setTextSize(30);
		// The defaults, green for time and red for date, match the ones MainActivity shows on its
		// color buttons before any color is saved.
		timeTxt.setTextColor(prefs.getInt(Constant.SETTING_TIME_COLOR_KEY, Color.GREEN));
		dateTxt.setTextColor(prefs.getInt(Constant.SETTING_DATE_COLOR_KEY, Color.RED));
		IntentFilter timeFilter = new IntentFilter();
		// ACTION_TIME_TICK fires once a minute and is only delivered to receivers registered at
		// runtime.
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		this.timeChangeReceiver = new TimeChangeReceiver(timeTxt, dateTxt);
		registerReceiver(timeChangeReceiver, timeFilter);
		isTimeReceiverRegistered = true;
		// The first tick arrives only at the next minute boundary, so the setter fills both views
		// straight away.
		new TimeAndDateSetter(timeTxt, dateTxt).setTimeAndDate();

		IntentFilter batteryFilter = new IntentFilter();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state as soon as it is registered.
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		this.powerChangeReceiver = new PowerChangeReceiver(bateryTxt, batteryImg);
		registerReceiver(powerChangeReceiver, batteryFilter);
		isPowerReceiverRegistered = true;

		// Phone Listener
		try {
			phoneStateListener = new StateListener();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
		}
	}

	class StateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			// Only the off-hook state is handled: when a call is answered or placed, the lock
			// screen finishes; ringing and idle are ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				System.out.println("call Activity off hook");
				finish();

				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isTimeReceiverRegistered) {
			unregisterReceiver(timeChangeReceiver);
			video_surface.stopPlayback();
		}

		if (isPowerReceiverRegistered) {
			unregisterReceiver(powerChangeReceiver);
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * The empty body keeps the back button from closing the lock screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStop calls stopPlayback, so the URI is set again here before start; without that,
		// resuming would not restart the video.
		video_surface.setMediaController(null);
		// set the uri of the video to be played
		Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video);

		video_surface.setVideoURI(videoUri);
		video_surface.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// If the front task belongs to another package, this instance finishes and a new one is
		// started with FLAG_ACTIVITY_NEW_TASK, bringing the lock screen back to the front.
		if (isApplicationSentToBackground(this)) {
			finish();
			Intent i = new Intent(this, LockScreenActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		super.onPause();
	}

	/**
	 * getRunningTasks(1) returns at most the front task, and the package of its base activity is
	 * compared with ours. The result is true only when they differ; an empty list or any exception
	 * gives false.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
		try {

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

			if (!tasks.isEmpty()) {

				ComponentName topActivity = tasks.get(0).baseActivity;

				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}

			}

		} catch (Exception e) {
			e.toString();
		}

		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		video_surface.stopPlayback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed so the lock screen cannot be left with hardware keys
		return true;
	}

	/**
	 * It checks connectivity first, then recognizer support, and only then launches recognition.
	 * Request code 1337 is the value onActivityResult checks for.
	 */
	public void unlockScreenWithVoice(View view) {
		if (hasInternetConnection()) {
			if (isVoiceRecognitionSupported()) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				startActivityForResult(intent, 1337);
			} else // Give message to user if voice recognition is not present in device.
			{
				Toast.makeText(LockScreenActivity.this, "Your device does not support voice recognition.", Toast.LENGTH_LONG).show();
			}
		} else // in case Internet is not ON//
		{
			Toast.makeText(LockScreenActivity.this, "Internet connection error .", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The result is true only when there is an active network that reports itself connected; a
	 * null active network gives false.
	 */
	private boolean hasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected())
			return true;
		else
			return false;
	}

	/**
	 * An empty list means no installed activity handles ACTION_RECOGNIZE_SPEECH, and starting it
	 * would throw ActivityNotFoundException.
	 */
	private boolean isVoiceRecognitionSupported() {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Each candidate is compared with the stored password by exact, case-sensitive equals.
	 * Example: results ["open says me", "open sesame"] with stored "open sesame": i=0 misses and
	 * is not last, i=1 matches and unlocks. If nothing matches, the last iteration shows a toast
	 * with the first candidate. An empty result list runs no iteration and shows nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<String> thingsYouSaid = new ArrayList<String>();
		if (requestCode == 1337 && resultCode == RESULT_OK) {
			// The fallback is the same string resource MainActivity shows when no password is
			// saved.
			String defaultVoice = prefs.getString(Constant.SETTING_DEFAULT_VOICE,getResources().getString(R.string.default_password));
			thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			for(int i=0;i<thingsYouSaid.size();i++) {
				if(thingsYouSaid.get(i).equals(defaultVoice))
				{
					closeLockScreen();
					break;
				}
				else
				{
				   if(i==thingsYouSaid.size()-1)
				   {
					   String wrongvoicepsd = thingsYouSaid.get(0);
					   Toast.makeText(LockScreenActivity.this, "Wrong Voice Password "+wrongvoicepsd, Toast.LENGTH_LONG).show();
					   break;
				   }
				}
			}
		}
	}

}
