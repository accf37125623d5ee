/*
 * Resolves a URI string into an absolute Uri; ImageProvider uses it for relative image paths.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.net.Uri;

public interface IAbsoluteUriBuilder {

  public Uri build( String uri );

}
