package com.eclipsesource.tabris.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class HttpUtil {

  private HttpUtil() {
    // prevent instantiation
  }

  /**
   * Names the app, its version and the device, for example
   * "com.example.app/1.2 (Android 14; Pixel 7)".
   */
  public static String getUserAgent( Context context ) {
    String version;
    // Looking up the app's own package is expected to succeed; if it throws, version is left null.
    try {
      version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      version = null;
    }
    return context.getPackageName() + "/" + version
        + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
  }

}
