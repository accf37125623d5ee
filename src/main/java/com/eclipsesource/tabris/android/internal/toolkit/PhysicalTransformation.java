/*
 * A Picasso transformation that resizes a bitmap by a fixed factor, with a cache key built from
 * that factor.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class PhysicalTransformation implements Transformation {

  private final float scaleFactor;
  private final String key;

  public PhysicalTransformation(float scaleFactor) {
    this.scaleFactor = scaleFactor;
    // The factor is part of the key so different factors are cached apart, e.g. 2.0 gives
    // "scalePhysicalWithDensity(2.0)".
    key = "scalePhysicalWithDensity(" + scaleFactor + ")";
  }

  @Override
  public String key() {
    return key;
  }

  @Override
  public Bitmap transform(Bitmap source) {
    // Rounded to the nearest pixel, e.g. 101 × 1.5 = 151.5 becomes 152.
    int targetWidth = Math.round(source.getWidth() * scaleFactor);
    int targetHeight = Math.round(source.getHeight() * scaleFactor);
    Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
    // createScaledBitmap can return the source itself when the size is unchanged, and recycling it
    // then would destroy the result.
    if (result != source) {
      source.recycle();
    }
    return result;
  }

}
