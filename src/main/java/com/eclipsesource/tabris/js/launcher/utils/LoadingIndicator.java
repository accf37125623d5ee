/*
 * Drives a banner view that slides down from above its place while resources load, and reacts to a
 * local broadcast reporting the load result. scheduleShowLoading shows the banner only if no
 * result arrives within a second. The receiver then either starts TabrisActivity with the loaded
 * app, or shows the error for five seconds and can restart the activity. All delayed work shares
 * one Handler, and every clear removes all of its pending callbacks. onResume must run before the
 * other methods, since it looks up the banner view and registers the receiver that onPause
 * unregisters.
 */
package com.eclipsesource.tabris.js.launcher.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptApp;
import com.eclipsesource.tabris.js.launcher.utils.view.TimeProgressBar;

public class LoadingIndicator {
  /**
   * Milliseconds to wait before showing the banner, so quick loads never flash it.
   */
  private static final long INDICATOR_DELAY = 1000;

  private final Activity activity;
  private boolean restartOnError;
  private LoadResourcesBroadcastReceiver loadingReceiver;
  private View indicator;
  private final Handler handler;

  public LoadingIndicator(Activity activity, boolean restartOnError) {
    this.activity = activity;
    this.restartOnError = restartOnError;
    loadingReceiver = new LoadResourcesBroadcastReceiver();
    handler = new Handler();
  }

  public void onResume() {
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
    broadcastManager.registerReceiver(loadingReceiver, new IntentFilter("com.eclipsesource.tabris.js.RESOURCE_LOADING"));
    indicator = activity.findViewById(R.id.loading_indicator);
    // The view's height is known only after layout, so the off-screen offset is set on the first
    // pre-draw pass. The listener removes itself so that it runs once.
    indicator.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        indicator.getViewTreeObserver().removeOnPreDrawListener(this);
        indicator.setTranslationY(-indicator.getHeight());
        return true;
      }
    });
  }

  private void hideCrouton() {
    // Moving up by its own height puts the banner just above its laid-out position.
    indicator.animate().translationY(-indicator.getHeight()).setInterpolator(new FastOutSlowInInterpolator());
  }

  public void onPause() {
    hideCrouton();
    // Drops a pending show or error timeout so that nothing acts on the banner while paused.
    handler.removeCallbacksAndMessages(null);
    LocalBroadcastManager.getInstance(activity).unregisterReceiver(loadingReceiver);
  }

  public void scheduleShowLoading(final String url) {
    // If the broadcast arrives within the delay, onReceive clears this runnable and the banner
    // never appears.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showCrouton();
        populateConnecting(url);
      }
    }, INDICATOR_DELAY);
  }

  private void showCrouton() {
    hideCrouton();
    // Clears a pending error timeout so it can't hide the banner or restart the activity right
    // after it is shown again.
    handler.removeCallbacksAndMessages(null);
    indicator.animate().translationY(0).setInterpolator(new FastOutSlowInInterpolator());
  }

  private void populateConnecting(String url) {
    TimeProgressBar progressBar = (TimeProgressBar) indicator.findViewById(R.id.loading_indicator_progress_bar);
    // Restores the bar after an earlier error faded it out.
    progressBar.setAlpha(1);
    progressBar.startProgress(1000, 4000);
    ((TextView) indicator.findViewById(R.id.loading_indicator_title)).setText(R.string.loading_indicator_status_connecting);
    ((TextView) indicator.findViewById(R.id.loading_indicator_description)).setText(url);
  }

  private class LoadResourcesBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Cancels a pending delayed show, so a fast result never shows the connecting state.
      handler.removeCallbacksAndMessages(null);
      // An intent carrying "message" reports a failure. Any other intent is treated as success and
      // must carry a parcelable "javaScriptApp".
      if (intent.hasExtra("message")) {
        showError(intent.getStringExtra("message"));
      } else {
        startTabrisActivity(intent.getParcelableExtra("javaScriptApp"));
      }
    }

    private void startTabrisActivity(JavaScriptApp javaScriptApp) {
      // Starts TabrisActivity for a result with request code 0, passing the app and fixed flags:
      // dev mode on, not standalone, strict SSL on.
      Intent intent = new Intent(activity, TabrisActivity.class);
      intent.putExtra("javaScriptApp", javaScriptApp);
      intent.putExtra("devMode", true);
      intent.putExtra("standalone", false);
      intent.putExtra("strictSSL", true);
      activity.startActivityForResult(intent, 0);
    }

    private void showError(String message) {
      showCrouton();
      // The time bar is stopped and faded so it doesn't keep running beside the error text.
      hideProgressBar();
      createErrorEntry(message);
    }

    private void hideProgressBar() {
      TimeProgressBar progressBar = (TimeProgressBar) indicator.findViewById(R.id.loading_indicator_progress_bar);
      progressBar.stop();
      progressBar.animate().alpha(0);
    }

    private void createErrorEntry(String message) {
      populateError(message);
      handler.removeCallbacksAndMessages(null);
      // After 5000 ms the banner hides. With restartOnError, the activity is first finished and
      // relaunched with its own intent, so the load is tried again.
      handler.postDelayed(new Runnable() {
        public void run() {
          if (restartOnError) {
            activity.finish();
            activity.startActivity(activity.getIntent());
          }
          hideCrouton();
        }
      }, 5000);
    }

    private void populateError(String message) {
      TextView titleTextView = (TextView) indicator.findViewById(R.id.loading_indicator_title);
      titleTextView.setText(R.string.loading_indicator_connection_failed);
      ((TextView) indicator.findViewById(R.id.loading_indicator_description)).setText(message);
    }

  }
}
