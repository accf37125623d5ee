/*
 * Fires a "Run" notification on the remote object registered for this timer after a delay,
 * optionally repeating. On API 16 and up it schedules through postOnAnimationDelayed on the
 * activity's display view; below that it uses a Handler created in the constructor. start cancels
 * any pending run and then posts a new TimerRunnable. That runnable copies the current delay and
 * repeat values, so setDelay and setRepeat take effect only on the next start.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class Timer {

  private final TabrisActivity activity;
  private long delay;
  private boolean repeat;
  private TimerRunnable timerRunnable;
  /**
   * Only one of handler and display is set by the constructor, matching the API branch that start,
   * cancel and run take.
   */
  private Handler handler;
  private View display;

  public Timer(TabrisActivity activity) {
    ParamCheck.notNull(activity, TabrisActivity.class);
    this.activity = activity;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      display = activity.findViewById(R.id.display);
    } else {
      handler = new Handler();
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void start() {
    cancel();
    // Copying delay and repeat here means changing them while a timer is pending does not alter
    // the running schedule.
    timerRunnable = new TimerRunnable(delay, repeat);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      display.postOnAnimationDelayed(timerRunnable, delay);
    } else {
      handler.postDelayed(timerRunnable, delay);
    }
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void cancel() {
    // Null until the first start, so cancel before start does nothing.
    if (timerRunnable != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        display.removeCallbacks(timerRunnable);
      } else {
        handler.removeCallbacks(timerRunnable);
      }
    }
  }

  public void setDelay(long delay) {
    this.delay = delay;
  }

  public long getDelay() {
    return delay;
  }

  public void setRepeat(boolean repeat) {
    this.repeat = repeat;
  }

  public boolean getRepeat() {
    return repeat;
  }

  void setHandler(Handler handler) {
    this.handler = handler;
  }

  void setDisplay(View display) {
    this.display = display;
  }

  class TimerRunnable implements Runnable {

    private final long delay;
    private final boolean repeat;

    public TimerRunnable(long delay, boolean repeat) {
      this.delay = delay;
      this.repeat = repeat;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void run() {
      // The remote object is looked up on every run. If none is found, nothing is sent and nothing
      // is reposted, which ends a repeating timer.
      RemoteObject remoteObject = activity.getRemoteObject(Timer.this);
      if (remoteObject != null) {
        remoteObject.notify("Run");
        if (repeat) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            display.postOnAnimationDelayed(this, delay);
          } else {
            handler.postDelayed(this, delay);
          }
        }
      }
    }
  }
}
