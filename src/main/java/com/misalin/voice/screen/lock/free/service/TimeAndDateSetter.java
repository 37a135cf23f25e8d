/*
 * Writes the current time as 12-hour "hh:mm" and the date as weekday, day and month name into two
 * text views, formatted in the default locale.
 */
package com.misalin.voice.screen.lock.free.service;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAndDateSetter {
	private final TextView timeTxt, dateTxt;

	public TimeAndDateSetter(TextView timeTxt, TextView dateTxt) {
		this.timeTxt = timeTxt;
		this.dateTxt = dateTxt;
	}

	public void setTimeAndDate() {
		Date now = new Date();
		timeTxt.setText(new SimpleDateFormat("hh:mm", Locale.getDefault()).format(now));
		dateTxt.setText(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now));
	}
}
