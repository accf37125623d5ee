/*
 * Lets code on any thread run a script in the JavaScript runtime by posting it to the handler's
 * thread, where the runtime is used.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.os.Handler;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

/**
 * Evaluates scripts in the JavaScript runtime on the thread of the given handler.
 */
public class V8JavaScriptEvaluator {

  private final Handler handler;
  private final V8JavaScriptBridge javaScriptBridge;

  public V8JavaScriptEvaluator( Handler handler, V8JavaScriptBridge javaScriptBridge ) {
    this.handler = ParamCheck.notNull(handler, Handler.class);
    this.javaScriptBridge = ParamCheck.notNull(javaScriptBridge, V8JavaScriptBridge.class);
  }

  public void evaluate( final String script ) {
    // Returns at once and the script runs later. A JavaScript error is then thrown on the
    // handler's thread, not to this caller.
    handler.post(() -> javaScriptBridge.evaluateScript(script));
  }

}
