/*
 * Shows a dialog with a colour swatch above three seek bars, for hue (0–360) and for saturation
 * and value (0–100 each), all seeded from the initial colour. Every bar change rebuilds the shared
 * hsv array from all three bars and repaints the swatch. OK passes the colour built from that
 * array to the listener, while Cancel closes without calling it.
 */
package com.misalin.voice.screen.lock.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class HSVColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	/**
	 * Shared by the constructor, the bar callback and the OK button. Hue holds degrees, while
	 * saturation and value hold fractions from 0 to 1.
	 */
	private final float[] hsv = new float[3];
	private final View swatch;
	private final SeekBar hueBar, saturationBar, valueBar;

	public HSVColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
		super(context);
		Color.colorToHSV(initialColor, hsv);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new View(context);
		swatch.setBackgroundColor(Color.HSVToColor(hsv));
		layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
		hueBar = addSeekBar(layout, 360, hsv[0]);
		// Fractions are scaled to whole percents, so Color.GREEN (hsv 120, 1, 1) puts the bars at
		// 120, 100 and 100.
		saturationBar = addSeekBar(layout, 100, hsv[1] * 100);
		valueBar = addSeekBar(layout, 100, hsv[2] * 100);
		setView(layout);
		setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.colorSelected(Color.HSVToColor(hsv));
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
	}

	private SeekBar addSeekBar(LinearLayout layout, int max, float progress) {
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		// Progress is set before the listener is attached, so no callback fires while the bars
		// built later are still null.
		bar.setProgress(Math.round(progress));
		bar.setOnSeekBarChangeListener(this);
		layout.addView(bar);
		return bar;
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		hsv[0] = hueBar.getProgress();
		hsv[1] = saturationBar.getProgress() / 100f;
		hsv[2] = valueBar.getProgress() / 100f;
		swatch.setBackgroundColor(Color.HSVToColor(hsv));
	}

	public void onStartTrackingTouch(SeekBar bar) {
	}

	public void onStopTrackingTouch(SeekBar bar) {
	}
}
