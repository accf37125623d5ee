/*
 * Resolves theme attributes and manifest entries into resource ids or colour values, with
 * UNKNOWN_RESOURCE (0) meaning no resource id was found; the label and icon lookups fall back or
 * return 0 instead of throwing.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.Log;
import android.util.TypedValue;

public class ThemeUtil {

  public static final int UNKNOWN_RESOURCE = 0;

  private ThemeUtil() {
  }

  /**
   * Resolves the attribute through the context's theme and follows references; resourceId stays 0
   * when the attribute is missing or holds an inline value.
   */
  public static int getAttrResId(final Context context, final int attr) {
    TypedValue outValue = new TypedValue();
    Theme theme = context.getTheme();
    theme.resolveAttribute(attr, outValue, true);
    return outValue.resourceId;
  }

  public static int getColorValue(final Context context, final int attr) {
    int resId = getAttrResId( context, attr );
    if( resId == UNKNOWN_RESOURCE ) {
      // An inline colour value is returned as it is.
      TypedValue outValue = new TypedValue();
      context.getTheme().resolveAttribute( attr, outValue, true );
      return outValue.data;
    }
    // A resource id was found, so the colour is loaded from resources.
    return context.getResources().getColor( resId );
  }

  public static int getResIdFromStyle(final Context context, final int style, final int attribute) {
    // Works in two steps: the style attribute is resolved to a style resource, then the requested
    // attribute is read from that style.
    int resId = getAttrResId(context, style);
    TypedArray array = context.obtainStyledAttributes(resId, new int[] { attribute });
    int result = array.getResourceId(0, UNKNOWN_RESOURCE);
    // The value is read before recycling, because a recycled TypedArray must not be used again.
    array.recycle();
    return result;
  }

  /**
   * Prefers the activity's own manifest label and falls back to the application label when the
   * activity has none or cannot be found.
   */
  public static int getActivityLabelResId(final Activity activity) {
    int labelRes = UNKNOWN_RESOURCE;
    try {
      PackageManager packageManager = activity.getPackageManager();
      labelRes = packageManager.getActivityInfo(activity.getComponentName(), 0).labelRes;
      if (labelRes == UNKNOWN_RESOURCE) {
        labelRes = getApplicationLabelResId(activity);
      }
    } catch (PackageManager.NameNotFoundException e) {
      labelRes = getApplicationLabelResId(activity);
    }
    return labelRes;
  }

  public static int getApplicationLabelResId(final Context context) {
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    return applicationInfo.labelRes;
  }

  public static int getApplicationIconResId(final Context context) {
    int iconRes = UNKNOWN_RESOURCE;
    PackageManager packageManager = context.getPackageManager();
    try {
      ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(),
                                                             PackageManager.GET_META_DATA);
      iconRes = ai.icon;
    } catch (final PackageManager.NameNotFoundException e) {
      Log.e("Tabris", "No application icon found! Falling back to default icon.");
    }
    return iconRes;
  }
}
