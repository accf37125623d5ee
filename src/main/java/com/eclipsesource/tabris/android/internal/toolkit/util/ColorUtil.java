package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Arrays;
import java.util.List;

/**
 * Colors on the protocol are tuples [red, green, blue, alpha], each 0-255; a tuple without alpha
 * is opaque.
 */
public class ColorUtil {

  private ColorUtil() {
  }

  public static int colorTupleToInt(final List<Integer> colorTuple) {
    ParamCheck.notNull(colorTuple, "color");
    // A tuple of three is opaque, so [255, 0, 0] gives alpha 255 and the color 0xFFFF0000.
    int alpha = colorTuple.size() > 3 ? colorTuple.get(3) : 255;
    return Color.argb(alpha, colorTuple.get(0), colorTuple.get(1), colorTuple.get(2));
  }

  public static List<Integer> intToColorTuple(final int color) {
    // There are always four entries with alpha last, so colorTupleToInt turns the result back into
    // the same color.
    return Arrays.asList(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
  }

  /**
   * Paints the drawable's shape in the color.
   */
  public static void applyColorFilter(final Drawable drawable, final int color) {
    ParamCheck.notNull(drawable, Drawable.class);
    // SRC_IN keeps the drawable's alpha and replaces its colors, so transparent areas stay
    // transparent.
    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
  }

}
