/*
 * Names the shared preferences file and the keys that store the time and date colours, the voice
 * password, the lock service state and the touch unlock flag.
 */
package com.misalin.voice.screen.lock.free.constant;

public class Constant {
	public static final String SETTING_PREFERENCE = "setting_preference";
	public static final String SETTING_TIME_COLOR_KEY = "setting_time_color";
	public static final String SETTING_DATE_COLOR_KEY = "setting_date_color";
	public static final String SETTING_DEFAULT_VOICE = "setting_default_voice";
	public static final String SETTING_LOCKSCREEN_SERVICE_STATUS = "setting_lockscreen_service_status";
	public static final String SETTING_WAVE_CHECK = "setting_wave_check";
}
