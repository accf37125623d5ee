/*
 * Adapts the generic delegate calls to an IOperationOperator. Create, set, call, listen and
 * destroy each become the matching operation bean, with properties first passed through
 * toProperties, while get goes straight to the operator with id and property. The dispatcher asks
 * canHandle before anything else, so the other methods cast without checking.
 */
package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.client.core.IOperationOperator;
import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;

import java.util.Map;

/**
 * Drives IOperationOperators: wraps each call in its operation bean. A JavaScript object arrives
 * as a Map and becomes Properties, nested objects become nested Properties; lists and numbers
 * stay as they are.
 */
public class OperationBeanOperationDelegate implements IOperationDelegate {

  @Override
  public boolean canHandle(final IOperator operator) {
    return operator instanceof IOperationOperator;
  }

  @Override
  public void create(final IOperator operator, final String id, final String type, final Object properties) {
    ((IOperationOperator)operator).create(new CreateOperation(id, type, toProperties(properties)));
  }

  @Override
  public Object get(final IOperator operator, final String id, final String property) {
    return ((IOperationOperator)operator).get(id, property);
  }

  @Override
  public void set(final IOperator operator, final String id, final Object properties) {
    ((IOperationOperator)operator).set(new SetOperation(id, toProperties(properties)));
  }

  @Override
  public Object call(final IOperator operator, final String id, final String method, final Object properties) {
    return ((IOperationOperator)operator).call(new CallOperation(id, method, toProperties(properties)));
  }

  /**
   * The single property is named after the event: true to start listening, false to stop.
   */
  @Override
  public void listen(final IOperator operator, final String id, final String event, final boolean listen) {
    ((IOperationOperator)operator).listen(new ListenOperation(id, new Properties(event, listen)));
  }

  @Override
  public void destroy(final IOperator operator, final String id) {
    ((IOperationOperator)operator).destroy(new DestroyOperation(id));
  }

  @SuppressWarnings("unchecked")
  static Properties toProperties(final Object value) {
    // Properties pass through unchanged and null stays null, so a call without arguments reaches
    // the operator with null properties.
    if (value instanceof Properties || value == null) {
      return (Properties)value;
    }
    // Any other non-Map value, such as a string or number from JavaScript, is rejected here.
    if (!(value instanceof Map)) {
      throw new IllegalArgumentException("properties must be an object, not " + value);
    }
    Properties result = new Properties();
    for (Map.Entry<String, Object> entry : ((Map<String, Object>)value).entrySet()) {
      Object entryValue = entry.getValue();
      // Only direct Map values recurse. For example, {a: {b: 1}, c: [{d: 2}]} gives a as
      // Properties(b=1), while c stays a list that still holds a plain Map.
      result.add(entry.getKey(), entryValue instanceof Map ? toProperties(entryValue) : entryValue);
    }
    return result;
  }

}
