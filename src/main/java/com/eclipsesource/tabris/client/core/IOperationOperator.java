/*
 * Receives the protocol operations for objects of its type, one method for each kind; get and call
 * return a value to the caller.
 */
package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;

/**
 * An operator that is driven with operation beans.
 */
public interface IOperationOperator extends IOperator {

  void create(CreateOperation operation);

  void set(SetOperation operation);

  Object get(String target, String property);

  void listen(ListenOperation operation);

  Object call(CallOperation operation);

  /**
   * AbstractOperator's version unregisters the target and every listener kept for its id.
   */
  void destroy(DestroyOperation operation);

}
