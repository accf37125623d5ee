package com.eclipsesource.tabris.android.internal.toolkit;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_ORIENTATIONCHANGE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ORIENTATION;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.IDisplaySizeListener;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Locale;

/**
 * The device the app runs on. It follows the size of the display, and when the orientation has
 * changed it sends "orientationchange" with the new "orientation".
 */
public class Device implements IDisplaySizeListener {

  private final TabrisActivity activity;
  private String orientation;

  public Device( TabrisActivity activity ) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    // The orientation at construction is the baseline, so the first size change reports only a
    // real change.
    orientation = getOrientation();
  }

  public String getPlatform() {
    return "Android";
  }

  public String getVersion() {
    return Build.VERSION.RELEASE;
  }

  public String getModel() {
    return Build.MODEL;
  }

  /** The language tag of the default locale, for example "en-US". */
  public String getLanguage() {
    return Locale.getDefault().toLanguageTag();
  }

  /** The screen size in device independent pixels, as [width, height]. */
  public int[] getScreenSize() {
    DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
    IAndroidWidgetToolkit toolkit = activity.getWidgetToolkit();
    // For example, 1080 pixels at a density factor of 3 give 360.
    return new int[] { toolkit.divideByDensityFactor(metrics.widthPixels),
                       toolkit.divideByDensityFactor(metrics.heightPixels) };
  }

  public float getScaleFactor() {
    return activity.getWidgetToolkit().getDensityFactor();
  }

  /**
   * One of "portrait-primary", "portrait-secondary", "landscape-primary" and
   * "landscape-secondary"; secondary is the primary one turned upside down.
   */
  public String getOrientation() {
    int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    // Landscape comes from the configuration, not the rotation, because a device whose natural
    // orientation is landscape reports ROTATION_0 in landscape.
    boolean landscape = activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE;
    // A rotation of 180 or 270 makes the orientation secondary, for example landscape at 270 gives
    // "landscape-secondary".
    boolean secondary = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
    return (landscape ? "landscape" : "portrait") + (secondary ? "-secondary" : "-primary");
  }

  @Override
  public void displaySizeChanged( int width, int height ) {
    String newOrientation = getOrientation();
    // Size changes that keep the orientation, such as a resized window, send nothing.
    if (!newOrientation.equals(orientation)) {
      // The orientation is stored even when no remote object listens, so the next comparison uses
      // the current value.
      orientation = newOrientation;
      RemoteObject remoteObject = activity.getRemoteObject(this);
      if (remoteObject != null) {
        remoteObject.notify(EVENT_ORIENTATIONCHANGE, PROP_ORIENTATION, orientation);
      }
    }
  }

}
