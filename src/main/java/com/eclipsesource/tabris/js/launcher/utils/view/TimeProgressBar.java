package com.eclipsesource.tabris.js.launcher.utils.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that fills up over a given time.
 */
public class TimeProgressBar extends ProgressBar {

  private ObjectAnimator animator;

  public TimeProgressBar(Context context, AttributeSet attrs) {
    // Passing the horizontal style as the default style makes it a bar without any XML style.
    super(context, attrs, android.R.attr.progressBarStyleHorizontal);
  }

  /**
   * Starts filling the bar after delay milliseconds; it is full after another duration milliseconds.
   */
  public void startProgress(int delay, int duration) {
    // Cancels any running animation first, so two animators never set progress at the same time.
    stop();
    setProgress(0);
    // Animates through setProgress from 0 to getMax(). With delay 1000 and duration 3000, the bar
    // is full at 4000 ms.
    animator = ObjectAnimator.ofInt(this, "progress", 0, getMax());
    animator.setStartDelay(delay);
    animator.setDuration(duration);
    animator.setInterpolator(new LinearInterpolator());
    animator.start();
  }

  public void stop() {
    if (animator != null) {
      // Cancelling leaves the bar at its current progress.
      animator.cancel();
      animator = null;
    }
  }

}
