/*
 * Turns a drawable into a tuple of its image URL and its bounds' width and height divided by the
 * toolkit's density factor.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.eclipsesource.tabris.android.internal.toolkit.TabrisBitmapDrawable;
import com.eclipsesource.tabris.client.core.IWidgetToolkit;

import java.util.Arrays;
import java.util.List;

public class ImageUtil {

  public static List<Object> drawableToImageTuple(IWidgetToolkit toolkit, Drawable image) {
    List<Object> result = null;
    // Any other drawable, or null, fails this test and the method returns null; the tuple is a
    // fixed-size list from Arrays.asList.
    if (image instanceof TabrisBitmapDrawable) {
      TabrisBitmapDrawable tabrisDrawable = (TabrisBitmapDrawable)image;
      Rect bounds = image.getBounds();
      result =
          Arrays.asList((Object)tabrisDrawable.getUrl(),
                        toolkit.divideByDensityFactor(bounds.width()),
                        toolkit.divideByDensityFactor(bounds.height()));
    }
    return result;
  }

}
