/*
 * A settings screen that toggles the lock-screen service and the touch-to-unlock wave option,
 * picks the time and date colors, and records a voice password. Every value goes into the same
 * shared-preferences file and keys that LockScreenActivity reads. onCreate starts the ad SDKs,
 * binds the views, routes six rows to onClick, and then calls initialValue to show the stored
 * values. The lock toggle and voice recording go through public methods that take a View.
 * setVoicePassword launches the recognizer with request code 1337, and onActivityResult saves the
 * first phrase heard. The interstitial ad object receives the back, resume and pause events.
 */
package com.misalin.voice.screen.lock.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.misalin.voice.screen.lock.free.constant.Constant;
import com.misalin.voice.screen.lock.free.service.LockScreenService;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {

	private RelativeLayout timeLayout, dateLayout, waveLayout, moreAppLayout, shareLayout, helpLayout;
	private Button dateColorBtn, timeColorBtn;
	private TextView default_voice_password;
	private ImageView lockerCheckBox, waveCheckBox;
	private SharedPreferences prefs;
	/**
	 * Built when the field is initialized, with this activity as its context. onBackPressed,
	 * onResume and onPause below forward to it before calling super.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The SDK is initialized before the layout is set and before showSplash is called.
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		setContentView(R.layout.activity_main);
		StartAppAd.showSplash(this, savedInstanceState);
		// Set Ad View
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adLayout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());

		// The file name and keys match LockScreenActivity, so anything saved here is what the lock
		// screen reads.
		prefs = getSharedPreferences(Constant.SETTING_PREFERENCE, Context.MODE_PRIVATE);
		lockerCheckBox = (ImageView) findViewById(R.id.lockerCheckBox);
		waveCheckBox = (ImageView) findViewById(R.id.waveCheckBox);
		default_voice_password = (TextView) findViewById(R.id.default_voice_password);
		timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
		dateLayout = (RelativeLayout) findViewById(R.id.dateLayout);
		waveLayout = (RelativeLayout) findViewById(R.id.waveLayout);
		moreAppLayout = (RelativeLayout) findViewById(R.id.moreAppLayout);
		helpLayout = (RelativeLayout) findViewById(R.id.helpLayout);
		shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
		timeColorBtn = (Button) findViewById(R.id.time_color);
		dateColorBtn = (Button) findViewById(R.id.date_color);
		waveCheckBox = (ImageView) findViewById(R.id.waveCheckBox);
		// Only these six rows are handled by onClick. The lock toggle and the mic are handled by
		// turnOnOffLockScreen and setVoicePassword.
		timeLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		waveLayout.setOnClickListener(this);
		moreAppLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		initialValue();
	}

	/**
	 * The defaults are green, red, wave on, and the password string resource; they must stay equal
	 * to those in LockScreenActivity so both screens agree before anything is saved. Service
	 * status defaults to off.
	 */
	private void initialValue() {
		timeColorBtn.setBackgroundColor(prefs.getInt(Constant.SETTING_TIME_COLOR_KEY, Color.GREEN));
		dateColorBtn.setBackgroundColor(prefs.getInt(Constant.SETTING_DATE_COLOR_KEY, Color.RED));
		// The saved text is shown as stored here, while onActivityResult shows a newly recorded
		// password in upper case.
		default_voice_password.setText(prefs.getString(Constant.SETTING_DEFAULT_VOICE,getResources().getString(R.string.default_password)));
		if (prefs.getBoolean(Constant.SETTING_LOCKSCREEN_SERVICE_STATUS, false)) {
			lockerCheckBox.setBackgroundResource(R.drawable.check);
		} else {
			lockerCheckBox.setBackgroundResource(R.drawable.uncheck);
		}
		// check or uncheck wave
		if (prefs.getBoolean(Constant.SETTING_WAVE_CHECK, true)) {
			waveCheckBox.setBackgroundResource(R.drawable.check);
		} else {
			waveCheckBox.setBackgroundResource(R.drawable.uncheck);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeLayout:
			// Both pickers open on the same fixed starting color whatever color is saved. The
			// callback repaints the button and then saves the value.
			HSVColorPickerDialog timePicker = new HSVColorPickerDialog(this, -12285748, new HSVColorPickerDialog.OnColorSelectedListener() {
				public void colorSelected(Integer color) {
					timeColorBtn.setBackgroundColor(color);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(Constant.SETTING_TIME_COLOR_KEY, color);
					// commit writes synchronously and returns whether it succeeded; that result is
					// ignored here.
					editor.commit();
				}
			});
			timePicker.setTitle("Pick Time color");
			timePicker.show();
			break;

		case R.id.dateLayout:
			HSVColorPickerDialog datePicker = new HSVColorPickerDialog(this, -12285748, new HSVColorPickerDialog.OnColorSelectedListener() {
				public void colorSelected(Integer color) {
					dateColorBtn.setBackgroundColor(color);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(Constant.SETTING_DATE_COLOR_KEY, color);
					editor.commit();
				}
			});
			datePicker.setTitle("Pick Date color");
			datePicker.show();
			break;
		case R.id.waveLayout:
			// The toggle reads the current value with the same default of true and writes the
			// opposite to both the icon and the preference. On a fresh install, the first tap
			// turns the wave unlock off.
			if (prefs.getBoolean(Constant.SETTING_WAVE_CHECK, true)) {
				waveCheckBox.setBackgroundResource(R.drawable.uncheck);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Constant.SETTING_WAVE_CHECK, false);
				editor.commit();
			} else {
				waveCheckBox.setBackgroundResource(R.drawable.check);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(Constant.SETTING_WAVE_CHECK, true);
				editor.commit();
			}
			break;
		case R.id.moreAppLayout:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Developer")));
			break;
		case R.id.shareLayout:
			btnShareOnClick();
			break;
		case R.id.helpLayout:
			helpDialog();
			break;
		}
	}

	/**
	 * Sends plain text through a system chooser; the subject extra is used by apps that support
	 * one, such as mail clients.
	 */
	private void btnShareOnClick() {
		String url = "https://play.google.com/store/apps/details?id=com.misalin.voice.screen.lock.free&hl=en";
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Voice Screen Lock Free App Available here..Play Link" + url);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Voice Screen Lock Free App");
		startActivity(Intent.createChooser(sendIntent, "Share this app via"));
	}

	/**
	 * The stored status flag, not whether the service is actually running, decides between start
	 * and stop. Example: the flag is false, so startService runs, the icon switches to check, and
	 * the flag becomes true; the next tap takes the stop branch.
	 */
	public void turnOnOffLockScreen(View view) {
		if (!prefs.getBoolean(Constant.SETTING_LOCKSCREEN_SERVICE_STATUS, false)) {
			startService(new Intent(this, LockScreenService.class));
			lockerCheckBox.setBackgroundResource(R.drawable.check);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(Constant.SETTING_LOCKSCREEN_SERVICE_STATUS, true);
			editor.commit();
		} else {
			stopService(new Intent(this, LockScreenService.class));
			lockerCheckBox.setBackgroundResource(R.drawable.uncheck);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(Constant.SETTING_LOCKSCREEN_SERVICE_STATUS, false);
			editor.commit();
		}
	}

	/**
	 * This follows the same checks as unlockScreenWithVoice and uses the same request code, but
	 * the result comes back to this activity's onActivityResult.
	 */
	public void setVoicePassword(View view) {
		if (hasInternetConnection()) {
			if (isVoiceRecognitionSupported()) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				startActivityForResult(intent, 1337);
			} else // Give message to user if voice recognition is not present in device.
			{
				Toast.makeText(MainActivity.this, "Your device does not support voice recognition.", Toast.LENGTH_LONG).show();
			}
		} else // in case Internet is not ON//
		{
			Toast.makeText(MainActivity.this, "Internet connection error .", Toast.LENGTH_LONG).show();
		}
	}

	private boolean hasInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network, for example with no connection at all, makes this return false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected())
			return true;
		else
			return false;
	}

	private boolean isVoiceRecognitionSupported() {
		PackageManager pm = getPackageManager();
		// With no matching activity, starting the recognizer intent would throw
		// ActivityNotFoundException, so an empty list means not supported.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Only the first, most likely phrase is saved, and it is saved unchanged; only the label is
	 * upper-cased. Example: "open sesame" is stored as "open sesame" and shown as "OPEN SESAME".
	 * The lock screen compares with exact equals, so it is the stored text that has to be
	 * recognized. An empty result list keeps the old password.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1337 && resultCode == RESULT_OK) {
			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (thingsYouSaid.size() > 0) {
				String voicePassword = thingsYouSaid.get(0);
				default_voice_password.setText(voicePassword.toUpperCase());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(Constant.SETTING_DEFAULT_VOICE, voicePassword);
				editor.commit();
			}
		}

	}

	/**
	 * Builds the help dialog with the CustomStyle theme and no title bar. The close icon cancels
	 * it.
	 */
	private void helpDialog() {
		final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // For if you need to remove the Title bar

		dialog.setContentView(R.layout.help_dialog);
		ImageView close = (ImageView) dialog.findViewById(R.id.close);
		TextView txt = (TextView) dialog.findViewById(R.id.txt);
		txt.setText("If Internet is ON, Tap on the Mic icon and set your Voice password.\n" + "Make sure if the Internet is ON the password will work.\n"
				+ "In case the Internet is OFF, you have to touch your figure at Sound waves frequency Bar." + "Screen will be unlocked");

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		// The ad object gets the back press first; super then finishes the activity as usual.
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		startAppAd.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		startAppAd.onPause();
		super.onPause();
	}

}
