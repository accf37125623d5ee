package com.eclipsesource.tabris.android.internal.toolkit;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that keeps the pixels and marks the bitmap with the density of its
 * scale, so a drawable shows it at one device-independent unit per scale pixels: an image made
 * for scale 2 gets 320 dpi.
 */
public class DensityTransformation implements Transformation {

  private final float scaleFactor;
  private final String key;

  public DensityTransformation( float scaleFactor ) {
    this.scaleFactor = scaleFactor;
    // The factor is part of the key, so Picasso caches results for different factors apart.
    key = "scaleWithDensity(" + scaleFactor + ")";
  }

  @Override
  public String key() {
    return key;
  }

  @Override
  public Bitmap transform( Bitmap source ) {
    // DENSITY_DEFAULT is 160, so a factor of 1.5 gives 240 dpi. The source is changed in place and
    // returned, so Picasso needs no recycle.
    source.setDensity( Math.round( DisplayMetrics.DENSITY_DEFAULT * scaleFactor ) );
    return source;
  }

}
