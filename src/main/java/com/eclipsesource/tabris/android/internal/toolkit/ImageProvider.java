/*
 * Loads images through Picasso from a 3- or 4-element tuple of path, width, height and an optional
 * scale factor, and reports the result to a listener. load validates the tuple, converts numeric
 * width and height from dp through the toolkit, and reads the scale factor, which defaults to 1.
 * It then wraps the listener in a LoadImageTarget held in targets. Absolute URIs go straight to
 * Picasso. Relative ones are resolved by uriBuilder and, when no size is given, get a density or
 * physical transformation. Errors fall back to the platform alert icon, and shutdown drops pending
 * targets and stops Picasso.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.OkHttpClientFactory;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ImageProvider {

  /**
   * Marks a width or height that was not a number, e.g. null.
   */
  private static final int UNDEFINED = Integer.MAX_VALUE;

  public interface ImageProviderListener {
    public void onImageLoaded( BitmapDrawable drawable );
    public void onImageFailed( BitmapDrawable errorDrawable );
  }

  public enum ScaleMethod {
    DENSITY, PHYSICAL
  }

  private final Picasso picasso;
  private final IAbsoluteUriBuilder uriBuilder;
  /**
   * Picasso holds Target objects only weakly, so this list keeps each pending LoadImageTarget
   * reachable until it removes itself on success or failure.
   */
  private final List<Target> targets;
  private final TabrisActivity activity;
  private final int errorDrawableId;

  public ImageProvider( TabrisActivity activity, IAbsoluteUriBuilder uriBuilder ) {
    this( activity, createPicasso( activity ), uriBuilder );
  }

  private static Picasso createPicasso( TabrisActivity activity ) {
    OkHttpDownloader downloader = new OkHttpDownloader( OkHttpClientFactory.create( activity ) );
    return new Picasso.Builder( activity ).downloader( downloader ).build();
  }

  ImageProvider( TabrisActivity activity, Picasso picasso, IAbsoluteUriBuilder uriBuilder ) {
    ParamCheck.notNull( activity, TabrisActivity.class );
    ParamCheck.notNull( picasso, Picasso.class );
    ParamCheck.notNull( uriBuilder, IAbsoluteUriBuilder.class );
    this.activity = activity;
    this.picasso = picasso;
    this.uriBuilder = uriBuilder;
    this.targets = new ArrayList<Target>();
    this.errorDrawableId = android.R.drawable.ic_dialog_alert;
  }

  public void load( List<Object> params, ImageProviderListener listener ) {
    load( params, listener, ScaleMethod.DENSITY );
  }

  public void load(
    List<Object> params, ImageProviderListener listener, ScaleMethod scaleMethod )
  {
    validatedImageParam( params );
    ParamCheck.notNull( listener, ImageProviderListener.class );
    ParamCheck.notNull( scaleMethod, ScaleMethod.class );
    // Validation has already ensured element 0 is a CharSequence with non-blank text.
    String imageUrl = params.get( 0 ).toString();
    int width = getSize( params, 1 );
    int height = getSize( params, 2 );
    float scaleFactor = getScaleFactor( params );
    load( imageUrl, width, height, scaleFactor, listener, scaleMethod );
  }

  private float getScaleFactor( List<Object> params ) {
    // The scale factor comes only from a numeric fourth element; a missing or non-numeric one
    // yields 1.
    if( params.size() >= 4 ) {
      Object value = params.get( 3 );
      if( value instanceof Number ) {
        return ( ( Number )value ).floatValue();
      }
    }
    return 1f;
  }

  private int getSize( List<Object> params, int index ) {
    Object dimen = params.get( index );
    int size = UNDEFINED;
    if( dimen instanceof Number ) {
      // intValue truncates, so 12.7 becomes 12 before the toolkit's multiplyByDensityFactor turns
      // it into pixels.
      int sizeInDp = ( ( Number )dimen ).intValue();
      size = activity.getWidgetToolkit().multiplyByDensityFactor( sizeInDp );
    }
    return size;
  }

  private void load(
    String url, int width, int height, float scaleFactor, ImageProviderListener listener,
    ScaleMethod method )
  {
    LoadImageTarget target = new LoadImageTarget( activity.getResources(), targets, url, listener );
    // Added before the request starts, so the target stays strongly referenced while Picasso
    // loads.
    targets.add( target );
    Uri uri = Uri.parse( url );
    // A URI with a scheme counts as absolute and is loaded as given; a bare path such as
    // "images/a.png" is resolved by uriBuilder first.
    if( uri.isAbsolute() ) {
      loadAbsolute( uri, width, height, target );
    } else {
      loadRelative( url, width, height, scaleFactor, target, method );
    }
  }

  private void loadAbsolute( Uri uri, int width, int height, LoadImageTarget target ) {
    RequestCreator requestCreator = picasso.load( uri );
    // Resizes only when at least one dimension was given; centerInside keeps the aspect ratio
    // within the bounds. Absolute URIs never get a density or physical transformation.
    if( width != UNDEFINED || height != UNDEFINED ) {
      requestCreator.resize( width, height );
      requestCreator.centerInside();
    }
    requestCreator.error(errorDrawableId);
    requestCreator.into( target );
  }

  private void loadRelative(
      String url, int width, int height, float scaleFactor, LoadImageTarget target,
      ScaleMethod method )
  {
    Uri uri = uriBuilder.build( url );
    RequestCreator request = picasso.load( uri );
    applyScaling( request, width, height, scaleFactor, method );
    request.error( errorDrawableId ).into( target );
  }

  private void applyScaling(
      RequestCreator request,
    int width,
    int height,
    float scaleFactor,
    ScaleMethod method )
  {
    // Transformations apply only when neither size is given. PHYSICAL divides the density factor
    // by the scale factor, e.g. density 3 and scale factor 2 give 1.5.
    if( width == UNDEFINED && height == UNDEFINED ) {
      if( method == ScaleMethod.DENSITY ) {
        request.transform( new DensityTransformation( scaleFactor ) );
      } else {
        float densityFactor = activity.getWidgetToolkit().getDensityFactor();
        request.transform( new PhysicalTransformation( densityFactor / scaleFactor ) );
      }
    } else {
      request.resize( width, height ).centerInside();
    }
  }

  private static void validatedImageParam( List<Object> params ) {
    ParamCheck.notNull( params, List.class );
    // Only 3 or 4 elements pass. A null width or height is accepted and later becomes UNDEFINED,
    // and the fourth element is not checked here.
    if( params.size() < 3 || params.size() > 4 ) {
      throw new IllegalArgumentException(
          "An image has to be a 3 or 4 element tuple. Image is " + params );
    }
    Object pathObject = params.get( 0 );
    if( !( pathObject instanceof CharSequence ) ) {
      throw new IllegalArgumentException( "The path element is not of type String." );
    }
    // Trimming makes a whitespace-only path such as "  " count as empty.
    String pathToImage = pathObject.toString().trim();
    if( pathToImage.length() == 0 ) {
      throw new IllegalArgumentException( "The image path is empty." );
    }
    Object width = params.get( 1 );
    if( width != null && !( width instanceof Number ) ) {
      throw new IllegalArgumentException(
          "The image width must be a number. Width is " + width );
    }
    Object height = params.get( 2 );
    if( height != null && !( height instanceof Number ) ) {
      throw new IllegalArgumentException(
          "The image height must be a number. Height is " + height );
    }
  }

  void shutdown() {
    // Clears the strong references to pending targets before Picasso itself is shut down.
    targets.clear();
    picasso.shutdown();
  }

  @VisibleForTesting
  public IAbsoluteUriBuilder getUriBuilder() {
    return uriBuilder;
  }

}
