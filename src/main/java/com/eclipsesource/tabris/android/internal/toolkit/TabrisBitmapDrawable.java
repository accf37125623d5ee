/*
 * A bitmap drawable that also keeps the non-null URL its image was loaded from.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class TabrisBitmapDrawable extends BitmapDrawable {

  private final String url;

  public TabrisBitmapDrawable(Resources resources, Bitmap bitmap, String url) {
    super(resources, bitmap);
    // The check follows super because Java requires the super call first.
    ParamCheck.notNull(url, "url");
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

}
