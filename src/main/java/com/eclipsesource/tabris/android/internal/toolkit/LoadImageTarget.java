/*
 * Picasso Target that connects one image request to an ImageProviderListener. It shares
 * ImageProvider's targets list and removes itself from it when the load succeeds or fails, which
 * ends the strong reference. On success the bitmap is wrapped in a TabrisBitmapDrawable that
 * carries the URL. Equality uses only listener and URL, so remove takes out the first equal entry
 * in the list.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

class LoadImageTarget implements Target {

  private final String url;
  private final List<Target> targets;
  private final Resources resources;
  private final ImageProvider.ImageProviderListener listener;

  LoadImageTarget(
    Resources resources, List<Target> targets, String url, ImageProvider.ImageProviderListener listener )
  {
    ParamCheck.notNull( resources, Resources.class );
    ParamCheck.notNull( targets, List.class );
    ParamCheck.notNull( listener, ImageProvider.ImageProviderListener.class );
    ParamCheck.notNull( url, "url" );
    this.resources = resources;
    this.targets = targets;
    this.url = url;
    this.listener = listener;
  }

  @Override
  public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from ) {
    targets.remove( this );
    listener.onImageLoaded( new TabrisBitmapDrawable( resources, bitmap, url ) );
  }

  @Override
  public void onBitmapFailed( Drawable errorDrawable ) {
    targets.remove( this );
    // The error drawable is cast to BitmapDrawable; ImageProvider sets the platform alert icon as
    // the error resource.
    listener.onImageFailed( ( BitmapDrawable )errorDrawable );
  }

  @Override
  public void onPrepareLoad( Drawable placeHolderDrawable ) {
    // nothing to do
  }

  public String getUrl() {
    return url;
  }

  @Override
  public boolean equals( Object o ) {
    if( this == o ) {
      return true;
    }
    if( o == null || getClass() != o.getClass() ) {
      return false;
    }

    LoadImageTarget that = ( LoadImageTarget )o;

    return listener.equals( that.listener ) && url.equals( that.url );
  }

  @Override
  public int hashCode() {
    int result = listener.hashCode();
    // Combines listener and URL with the usual factor 31, matching the fields that equals
    // compares.
    result = 31 * result + url.hashCode();
    return result;
  }
}
