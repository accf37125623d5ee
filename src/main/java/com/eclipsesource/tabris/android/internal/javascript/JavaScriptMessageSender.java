/*
 * Adapts IMessageSender to V8JavaScriptBridge: notify operations become bridge event calls, script
 * evaluation and shutdown pass straight through, and getV8Runtime exposes the bridge's V8 runtime.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.tabris.client.core.IMessageSender;
import com.eclipsesource.tabris.client.core.operation.NotifyOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.v8.V8;

import java.util.Map;

public class JavaScriptMessageSender implements IMessageSender {

  private final V8JavaScriptBridge javaScriptBridge;

  public JavaScriptMessageSender( V8JavaScriptBridge javaScriptBridge ) {
    this.javaScriptBridge = ParamCheck.notNull(javaScriptBridge, V8JavaScriptBridge.class);
  }

  @Override
  public boolean sendNotify( NotifyOperation notifyOperation ) {
    boolean result = false;
    // A null operation sends nothing and returns false; otherwise the result is whatever the
    // bridge returns.
    if (notifyOperation != null) {
      String target = notifyOperation.getTarget();
      String eventType = notifyOperation.getEventType();
      // getAll turns the operation's properties into the map handed to JavaScript as event
      // parameters.
      Map<String, Object> param = notifyOperation.getProperties().getAll();
      result = javaScriptBridge.notifyEvent(target, eventType, param);
    }
    return result;
  }

  @Override
  public void evaluateScript( String script ) {
    javaScriptBridge.evaluateScript(script);
  }

  @Override
  public void shutdown() {
    javaScriptBridge.shutDown();
  }

  public V8 getV8Runtime() {
    return javaScriptBridge.getRuntime();
  }
}
