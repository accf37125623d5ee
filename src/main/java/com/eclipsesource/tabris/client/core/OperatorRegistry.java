package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.HashMap;
import java.util.Map;

/**
 * Operators by type; a later registration for a type replaces the earlier one.
 */
public class OperatorRegistry {

  private final Map<String, IOperator> operators = new HashMap<>();

  public synchronized void register(final String type, final IOperator operator) {
    // A null type or operator fails here; a repeated type silently replaces the operator.
    operators.put(ParamCheck.notNull(type, "type"), ParamCheck.notNull(operator, IOperator.class));
  }

  /**
   * Returns null for an unknown type.
   */
  public synchronized IOperator get(final String type) {
    return operators.get(type);
  }

}
