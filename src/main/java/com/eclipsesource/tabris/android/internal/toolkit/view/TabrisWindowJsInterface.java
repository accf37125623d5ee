/*
 * Lets scripts in a browser page post a message with its data and origin. The message is relayed
 * to that browser widget's remote object as a message event.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.webkit.JavascriptInterface;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.HashMap;

/**
 * JavaScript interface that forwards messages posted from a browser page to the remote object of the browser.
 */
public class TabrisWindowJsInterface {

  private final TabrisActivity activity;
  private final Browser browser;

  public TabrisWindowJsInterface( TabrisActivity activity, Browser browser ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
    this.browser = ParamCheck.notNull( browser, Browser.class );
  }

  @JavascriptInterface
  public void postMessage( String data, String origin ) {
    final HashMap<String, Object> arguments = new HashMap<String, Object>();
    arguments.put( "data", data );
    arguments.put( "origin", origin );
    // JavaScript interface calls run on a WebView thread, not the UI thread, so the notify is
    // posted to the UI thread with the prepared arguments.
    activity.runOnUiThread( new Runnable() {
      public void run() {
        activity.getRemoteObject( browser ).notify( "message", arguments );
      }
    } );
  }
}
