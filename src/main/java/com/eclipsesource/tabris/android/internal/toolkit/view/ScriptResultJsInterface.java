/*
 * Receives the result of a script run in a Browser's web view through a JavaScript interface. It
 * reports that result to the remote side as an "evaluationSucceeded" notification on that
 * browser's remote object.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.webkit.JavascriptInterface;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;

import java.util.Collections;
import java.util.HashMap;

public class ScriptResultJsInterface {

  private final TabrisActivity activity;
  private final Browser browser;

  public ScriptResultJsInterface( TabrisActivity activity, Browser browser ) {
    this.activity = activity;
    this.browser = browser;
  }

  private static final String METHOD_EVALUATION_SUCCEEDED = "evaluationSucceeded";

  /**
   * Called on a WebView thread, as calls through a JavaScript interface are; the notification is
   * handed to the UI thread.
   */
  @JavascriptInterface
  public void setResult( String result ) {// NOPMD
    // The result is sent as a one-element list under the "result" key; the map is built here and
    // only read by the posted task.
    final HashMap<String, Object> properties = new HashMap<String, Object>();
    properties.put( "result", Collections.singletonList( result ) );
    activity.runOnUiThread( new Runnable() {
      public void run() {
        RemoteObject remoteObject = activity.getRemoteObject( browser );
        remoteObject.notify( METHOD_EVALUATION_SUCCEEDED, properties );
      }
    } );
  }
}
