/*
 * Image listener that applies a result only while its view still expects that URL. Each
 * constructor tags the view with the URL under a fixed key, and each callback compares the tag
 * with its own URL. When a newer ImageSetter retags the same view, results of the older load are
 * dropped, so a late response cannot replace a newer image. Subclasses supply the actual handling
 * in handleImage and handleError.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.List;

public class ImageSetter<T extends View> implements ImageProvider.ImageProviderListener {

  private final String url;
  private final T view;

  public ImageSetter ( T view, List<Object> properties ) {
    verifyImageURL( properties );
    this.view = view;
    // Element 0 is cast to String, so a non-String element throws ClassCastException.
    url = ( String )properties.get( 0 );
    tagViewWithURL();
  }

  public ImageSetter( T view, String url ) {
    ParamCheck.notNull( url, "url" );
    this.view = view;
    this.url = url;
    tagViewWithURL();
  }

  private void tagViewWithURL() {
    view.setTag( R.id.image_view_current_target, url );
  }

  private void verifyImageURL( List<Object> properties ) {
    ParamCheck.notNull( properties, "properties" );
    if( properties.isEmpty() ) {
      throw new IllegalArgumentException( "No image URL available" );
    }
  }

  @Override
  public void onImageLoaded( BitmapDrawable drawable ) {
    if( viewReferencesImageTarget() ) {
      handleImage( view, drawable );
    }
  }

  @Override
  public void onImageFailed( BitmapDrawable errorDrawable ) {
    if( viewReferencesImageTarget() ) {
      handleError( view, errorDrawable );
    }
  }

  private boolean viewReferencesImageTarget() {
    // A missing tag or a different URL yields false; two setters with the same URL on one view
    // both pass.
    return url.equals( view.getTag( R.id.image_view_current_target ) );
  }

  protected void handleImage( T view, BitmapDrawable drawable ) {
    // may be overridden by subclasses
  }

  protected void handleError( T view, BitmapDrawable errorDrawable ) {
    // may be overridden by subclasses
  }

}
