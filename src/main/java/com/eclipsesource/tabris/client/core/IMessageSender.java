package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.operation.NotifyOperation;

/**
 * Sends events and scripts to the remote (JavaScript) side.
 */
public interface IMessageSender {

  /**
   * Returns what the remote side's handler returned, for example whether it handled the event.
   */
  boolean sendNotify(NotifyOperation operation);

  /**
   * Runs the script on the remote side; no result comes back.
   */
  void evaluateScript(String script);

  void shutdown();

}
