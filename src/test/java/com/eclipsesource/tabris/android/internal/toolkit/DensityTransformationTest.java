/*
 * Checks that DensityTransformation marks a bitmap for a given number of pixels per dp. On xhdpi
 * resources, the factor-2 result gives a drawable whose intrinsic width equals its 100 pixels. The
 * factor-1 result reports 200, twice its pixels.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DensityTransformationTest {

  @Test
  public void imageShowsAtOneDpPerScalePixels() {
    Bitmap source = Bitmap.createBitmap( 100, 60, Bitmap.Config.ARGB_8888 );

    Bitmap result = new DensityTransformation( 2 ).transform( source );
    BitmapDrawable plain = new BitmapDrawable( RuntimeEnvironment.getApplication().getResources(),
                                               new DensityTransformation( 1 ).transform( Bitmap.createBitmap( 100, 60, Bitmap.Config.ARGB_8888 ) ) );

    assertEquals( 100, new BitmapDrawable( RuntimeEnvironment.getApplication().getResources(), result ).getIntrinsicWidth() );
    assertEquals( 200, plain.getIntrinsicWidth() );
  }
}
