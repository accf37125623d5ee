package com.eclipsesource.tabris.android.debug;

import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptEvaluator;

/**
 * Hooks for a debugger: it gets the app's JavaScript runtime and console at boot, and every script
 * the app loads.
 */
public interface IDebugSupport {

  void setJavaScriptEvaluator( V8JavaScriptEvaluator javaScriptEvaluator );

  void setJavaScriptBridge( V8JavaScriptBridge javaScriptBridge );

  void setConsole( Console console );

  /**
   * Called with each script's name and full text when it is loaded, so a debugger can show its
   * source.
   */
  void resourceLoaded( String scriptName, String content );

}
