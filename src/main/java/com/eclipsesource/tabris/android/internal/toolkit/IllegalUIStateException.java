/*
 * An IllegalStateException subtype that takes only a detail message.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

public class IllegalUIStateException extends IllegalStateException {

  public IllegalUIStateException( String detailMessage ) {
    super( detailMessage );
  }

}
