package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.SuppressLint;

import com.eclipsesource.tabris.android.TabrisActivity;

/**
 * Progress bar or spinning indicator with an adjustable minimum and a state ("normal", "error",
 * "paused"). As in Scale, the native range starts at 0, so progress and max are stored shifted
 * down by min.
 */
@SuppressLint("ViewConstructor")
public class ProgressBar extends android.widget.ProgressBar {

  private int min;
  private String state = "normal";

  public ProgressBar(TabrisActivity activity, boolean spinning) {
    super(activity, null, spinning ? android.R.attr.progressBarStyle : android.R.attr.progressBarStyleHorizontal);
  }

  @Override
  public synchronized void setProgress(int progress) {
    // Example: with min 10, progress 30 is stored natively as 20.
    super.setProgress(progress - min);
  }

  @Override
  public synchronized void setMax(int max) {
    super.setMax(max - min);
  }

  @Override
  public synchronized void setMin(int min) {
    // Both are read in unshifted terms before min changes, then stored again against the new min.
    // Example: with max 100 and min going from 0 to 10, the native max goes from 100 to 90.
    int max = getOriginalMax();
    int progress = getOriginalProgress();
    this.min = min;
    setMax(max);
    setProgress(progress);
  }

  public int getOriginalMin() {
    return min;
  }

  public int getOriginalMax() {
    return getMax() + min;
  }

  public int getOriginalProgress() {
    return getProgress() + min;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getState() {
    return state;
  }
}
