/*
 * Drives the app through Robolectric the way a user would: it launches the settings screen, taps
 * its rows and buttons, answers speech requests with canned results and sends system broadcasts.
 * Settings are read and seeded through the same shared preferences file the app uses. Lock screen
 * tests first turn the lock on in settings, create the service it starts, send screen-off and open
 * the activity from the intent the service starts, so manifest entries and intents are checked
 * along the way. Idling the main looper runs posted work, such as broadcast delivery and dialog
 * button callbacks, before the assertions.
 */
package com.misalin.voice.screen.lock.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.misalin.voice.screen.lock.free.constant.Constant;
import com.misalin.voice.screen.lock.free.service.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VoiceScreenLockTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Uses the same file name and mode as the app, so writes made here are seen by the activities,
	 * and the activities' writes are seen by the assertions.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(Constant.SETTING_PREFERENCE, Context.MODE_PRIVATE);

	/** Starts the activity that the manifest names as the launcher, as the home screen does. */
	private MainActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the launcher entry points anywhere but MainActivity.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Taps the button with this word, through its android:onClick. */
	private static void click(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches contained text without regard to case, so "Voice" would
		// also find "Voice unlock". The exact comparison below keeps only the intended button.
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(word)) {
				// Every exact match is clicked. A word that is on no view clicks nothing and fails
				// only at a later assertion.
				view.performClick();
			}
		}
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int color(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private static int icon(Activity activity, int id) {
		// Robolectric records the drawable resource each background was inflated from, which tells
		// the check and uncheck images apart.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void addSpeechRecognizer() {
		// Until this is called, no activity resolves the recognise-speech action, and the app
		// shows the unsupported toast, as the assertions below check.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),
				ShadowResolveInfo.newResolveInfo("Speech", "com.example.speech"));
	}

	/** Asks by voice through the button with this word, and answers with what was said. */
	private static void say(Activity activity, String button, String... words) {
		click(activity, button);
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// The results list is handed back in the order given, so a test can put the password first
		// or later.
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, said);
	}

	/** Without a recogniser, then without a network, the button only shows a toast. */
	private void voiceNeedsARecogniserAndANetwork(Activity activity, String button) {
		click(activity, button);
		assertEquals("Your device does not support voice recognition.", ShadowToast.getTextOfLatestToast());
		addSpeechRecognizer();
		// A null active network makes the device look offline now that the recogniser is present.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(activity, button);
		assertEquals("Internet connection error .", ShadowToast.getTextOfLatestToast());
		// Neither click may have reached the recogniser.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static void pickColor(Activity activity, int row, int hue, int button) {
		activity.findViewById(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// android.R.id.custom holds the view passed to setView, whose children are the swatch
		// followed by the hue, saturation and value bars.
		ViewGroup picker = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		((SeekBar) picker.getChildAt(1)).setProgress(hue);
		((SeekBar) picker.getChildAt(2)).setProgress(100);
		((SeekBar) picker.getChildAt(3)).setProgress(100);
		// Full saturation and value give a pure hue: 240 is Color.BLUE, 60 is Color.YELLOW and 0
		// is Color.RED. This also checks that the bar changes repainted the swatch.
		assertEquals(Color.HSVToColor(new float[] { hue, 1, 1 }), ((ColorDrawable) picker.getChildAt(0).getBackground()).getColor());
		((android.app.AlertDialog) dialog).getButton(button).performClick();
		// AlertDialog delivers button clicks through the main looper, so idling runs the picker's
		// listener before callers read the preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the lock on in the settings screen and creates the service that it starts. */
	private ServiceController<LockScreenService> startLockService(MainActivity main) {
		click(main, "Lock");
		Intent started = shadowOf(app).getNextStartedService();
		// A null result here would mean the service is not declared in the manifest.
		assertNotNull(app.getPackageManager().resolveService(started, 0));
		// Robolectric does not run a started service on its own, so create is called to run
		// onCreate, which registers the screen-off receiver.
		return Robolectric.buildService(LockScreenService.class, started).create();
	}

	private Intent screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Broadcasts are delivered on the main looper, so the receiver has run once the looper is
		// idle. Null comes back when no activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** From the app's start: lock on, screen off, and the lock screen that the service opens. */
	private ActivityController<LockScreenActivity> lockScreen(MainActivity main) {
		startLockService(main);
		return Robolectric.buildActivity(LockScreenActivity.class, screenOff()).setup();
	}

	// Settings screen

	@Test
	public void opensWithDefaultsThenSavedSettings() {
		// Fresh preferences give a green time, a red date, the default password, the lock off and
		// touch unlock on.
		MainActivity main = launch();
		assertEquals(Color.GREEN, color(main, R.id.time_color));
		assertEquals(Color.RED, color(main, R.id.date_color));
		assertEquals(main.getString(R.string.default_password), text(main, R.id.default_voice_password));
		assertEquals(R.drawable.uncheck, icon(main, R.id.lockerCheckBox));
		assertEquals(R.drawable.check, icon(main, R.id.waveCheckBox));

		// commit writes synchronously, so the second launch reads every value; the date colour is
		// left unset.
		prefs.edit().putInt(Constant.SETTING_TIME_COLOR_KEY, Color.BLUE).putString(Constant.SETTING_DEFAULT_VOICE, "sesame")
				.putBoolean(Constant.SETTING_LOCKSCREEN_SERVICE_STATUS, true).putBoolean(Constant.SETTING_WAVE_CHECK, false).commit();
		main = launch();
		assertEquals(Color.BLUE, color(main, R.id.time_color));
		assertEquals("sesame", text(main, R.id.default_voice_password));
		assertEquals(R.drawable.check, icon(main, R.id.lockerCheckBox));
		assertEquals(R.drawable.uncheck, icon(main, R.id.waveCheckBox));
	}

	/**
	 * The third pick, with hue 0, is cancelled, so the yellow date colour must stay in both the
	 * preferences and the row swatch.
	 */
	@Test
	public void pickedColorsAreSavedAndShownAndCancelKeepsThem() {
		MainActivity main = launch();
		pickColor(main, R.id.timeLayout, 240, Dialog.BUTTON_POSITIVE);
		pickColor(main, R.id.dateLayout, 60, Dialog.BUTTON_POSITIVE);
		pickColor(main, R.id.dateLayout, 0, Dialog.BUTTON_NEGATIVE);
		assertEquals(Color.BLUE, prefs.getInt(Constant.SETTING_TIME_COLOR_KEY, 0));
		assertEquals(Color.YELLOW, prefs.getInt(Constant.SETTING_DATE_COLOR_KEY, 0));
		assertEquals(Color.BLUE, color(main, R.id.time_color));
		assertEquals(Color.YELLOW, color(main, R.id.date_color));
	}

	/**
	 * Each tap on the wave row flips the stored flag and its icon, starting from on.
	 */
	@Test
	public void waveRowFlipsTouchUnlock() {
		MainActivity main = launch();
		main.findViewById(R.id.waveLayout).performClick();
		assertFalse(prefs.getBoolean(Constant.SETTING_WAVE_CHECK, true));
		assertEquals(R.drawable.uncheck, icon(main, R.id.waveCheckBox));
		main.findViewById(R.id.waveLayout).performClick();
		assertTrue(prefs.getBoolean(Constant.SETTING_WAVE_CHECK, false));
		assertEquals(R.drawable.check, icon(main, R.id.waveCheckBox));
	}

	/**
	 * The same Lock button first starts the service and turns the stored flag on, then stops the
	 * service and turns the flag off.
	 */
	@Test
	public void lockButtonStartsAndStopsTheService() {
		MainActivity main = launch();
		click(main, "Lock");
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(prefs.getBoolean(Constant.SETTING_LOCKSCREEN_SERVICE_STATUS, false));
		assertEquals(R.drawable.check, icon(main, R.id.lockerCheckBox));
		click(main, "Lock");
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean(Constant.SETTING_LOCKSCREEN_SERVICE_STATUS, true));
		assertEquals(R.drawable.uncheck, icon(main, R.id.lockerCheckBox));
	}

	/**
	 * The first result, "sesame", is stored as it was said and shown in upper case; the second
	 * result, "sesamy", is ignored.
	 */
	@Test
	public void voicePasswordIsSavedAndShownInUpperCase() {
		MainActivity main = launch();
		addSpeechRecognizer();
		say(main, "Voice", "sesame", "sesamy");
		assertEquals("SESAME", text(main, R.id.default_voice_password));
		assertEquals("sesame", prefs.getString(Constant.SETTING_DEFAULT_VOICE, null));
	}

	@Test
	public void voicePasswordNeedsARecogniserAndANetwork() {
		voiceNeedsARecogniserAndANetwork(launch(), "Voice");
	}

	/**
	 * Share must open only a chooser, wrapping a send intent whose text ends with the app's store
	 * link. Help opens a dialog that its close view dismisses.
	 */
	@Test
	public void moreAppsShareAndHelp() {
		MainActivity main = launch();
		main.findViewById(R.id.moreAppLayout).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Example%20Developer", store.getDataString());

		main.findViewById(R.id.shareLayout).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.misalin.voice.screen.lock.free&hl=en"));

		main.findViewById(R.id.helpLayout).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) help.findViewById(R.id.txt)).getText().toString().startsWith("If Internet is ON"));
		help.findViewById(R.id.close).performClick();
		assertFalse(help.isShowing());
	}

	// Lock screen

	@Test
	public void screenOffOpensTheLockScreenWhileTheServiceRuns() {
		// After destroy the receiver is gone, so a screen-off broadcast starts nothing.
		ServiceController<LockScreenService> service = startLockService(launch());
		Intent opened = screenOff();
		assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
		assertNotNull(app.getPackageManager().resolveActivity(opened, 0));
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		service.destroy();
		assertNull(screenOff());
	}

	/**
	 * Colours picked in settings reach the lock screen text. Clearing the time first proves that
	 * the tick broadcast rewrote it. The battery broadcast carries level 21 of 50, which is 42
	 * percent and image level 4200.
	 */
	@Test
	public void timeDateAndBatteryShowAndFollowTheirBroadcasts() {
		MainActivity main = launch();
		pickColor(main, R.id.timeLayout, 240, Dialog.BUTTON_POSITIVE);
		pickColor(main, R.id.dateLayout, 60, Dialog.BUTTON_POSITIVE);
		LockScreenActivity lock = lockScreen(main).get();
		TextView time = lock.findViewById(R.id.timeTxt);
		assertEquals(Color.BLUE, time.getCurrentTextColor());
		assertEquals(Color.YELLOW, ((TextView) lock.findViewById(R.id.dateTxt)).getCurrentTextColor());
		assertTrue(time.getTypeface() != Typeface.DEFAULT);
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
		time.setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
		assertFalse(text(lock, R.id.dateTxt).isEmpty());
		assertEquals("42%", text(lock, R.id.bateryTxt));
		assertEquals(4200, ((ImageView) lock.findViewById(R.id.batteryImg)).getDrawable().getLevel());
	}

	/**
	 * The video comes from the raw resource, is started, and loops once the player is prepared.
	 */
	@Test
	public void backgroundVideoPlaysFromRawAndLoops() {
		ShadowVideoView video = shadowOf((VideoView) lockScreen(launch()).get().findViewById(R.id.video_surface));
		assertEquals("android.resource://com.misalin.voice.screen.lock.free/" + R.raw.video, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		MediaPlayer player = new MediaPlayer();
		video.getOnPreparedListener().onPrepared(player);
		assertTrue(player.isLooping());
	}

	/**
	 * Touch unlock is on by default, so a touch finishes the first lock screen. After the wave row
	 * turns it off, the same touch leaves a new lock screen open. The same down event is reused
	 * for both touches.
	 */
	@Test
	public void touchUnlocksOnlyWhenTouchWaveIsOn() {
		MainActivity main = launch();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		LockScreenActivity lock = lockScreen(main).get();
		lock.findViewById(R.id.video_surface).dispatchTouchEvent(down);
		assertTrue(lock.isFinishing());

		main.findViewById(R.id.waveLayout).performClick();
		lock = Robolectric.buildActivity(LockScreenActivity.class, screenOff()).setup().get();
		lock.findViewById(R.id.video_surface).dispatchTouchEvent(down);
		assertFalse(lock.isFinishing());
	}

	/**
	 * On the wrong try the toast quotes "close", the first result. On the next try the password
	 * comes as the second result, and that is enough to unlock.
	 */
	@Test
	public void voiceUnlocksOnlyWithThePassword() {
		LockScreenActivity lock = lockScreen(launch()).get();
		addSpeechRecognizer();
		say(lock, "Voice unlock", "close", "shut");
		assertEquals("Wrong Voice Password close", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());
		say(lock, "Voice unlock", "close", lock.getString(R.string.default_password));
		assertTrue(lock.isFinishing());
	}

	/**
	 * Runs the same toast checks as the settings screen, through the lock screen's own button.
	 */
	@Test
	public void voiceUnlockNeedsARecogniserAndANetwork() {
		voiceNeedsARecogniserAndANetwork(lockScreen(launch()).get(), "Voice unlock");
	}

	/**
	 * The first lock screen is destroyed before the call state changes, so only the open one may
	 * finish; the destroyed one must no longer react.
	 */
	@Test
	public void callGoingOffHookUnlocksTheOpenLockScreenOnly() {
		MainActivity main = launch();
		LockScreenActivity closed = lockScreen(main).destroy().get();
		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, screenOff()).setup().get();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(lock.isFinishing());
		assertFalse(closed.isFinishing());
	}

	/**
	 * Back and the home key are swallowed without finishing the lock screen. Then the running task
	 * is set to another app's home activity, and pausing finishes the lock screen while starting a
	 * new one.
	 */
	@Test
	public void backAndKeysDoNothingAndItComesBackFromTheBackground() {
		ActivityController<LockScreenActivity> controller = lockScreen(launch());
		LockScreenActivity lock = controller.get();
		lock.onBackPressed();
		assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertFalse(lock.isFinishing());

		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.baseActivity = new ComponentName("com.example.home", "com.example.home.Home");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
		controller.pause();
		assertTrue(lock.isFinishing());
		assertEquals(LockScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
