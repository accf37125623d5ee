/*
 * No-op ImageProviderListener whose two callbacks ignore the drawable; subclasses override only
 * the one they need.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.graphics.drawable.BitmapDrawable;

public class ImageProviderListenerAdapter implements ImageProvider.ImageProviderListener {

  @Override
  public void onImageLoaded( BitmapDrawable drawable ) {
    // nothing to do
  }

  @Override
  public void onImageFailed( BitmapDrawable errorDrawable ) {
    // nothing to do
  }

}
