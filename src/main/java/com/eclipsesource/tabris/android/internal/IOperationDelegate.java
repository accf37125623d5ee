package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.client.core.IOperator;

/**
 * Carries a call from the JavaScript side out on an operator of a kind it can handle.
 */
public interface IOperationDelegate {

  /**
   * Asked before any other method; only operators it accepts are passed to them.
   */
  boolean canHandle(IOperator operator);

  void create(IOperator operator, String id, String type, Object properties);

  Object get(IOperator operator, String id, String property);

  void set(IOperator operator, String id, Object properties);

  Object call(IOperator operator, String id, String method, Object properties);

  /**
   * listen true starts delivering the event, false stops it.
   */
  void listen(IOperator operator, String id, String event, boolean listen);

  void destroy(IOperator operator, String id);

}
