package com.eclipsesource.tabris.client.core.util;

import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.Operation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;

/**
 * Checks that an operation names its target, plus the type of a create, the method of a call and
 * the events of a listen. Properties of create, set and call may be null.
 */
public final class ValidationUtil {

  private ValidationUtil() {
  }

  public static void validateCreateOperation(final CreateOperation operation) {
    validateOperation(operation, CreateOperation.class);
    // Runs after the target check, so an operation missing both reports the target.
    ParamCheck.notNullOrEmpty(operation.getType(), "type");
  }

  public static void validateSetOperation(final SetOperation operation) {
    validateOperation(operation, SetOperation.class);
  }

  public static void validateDestroyOperation(final DestroyOperation operation) {
    validateOperation(operation, DestroyOperation.class);
  }

  public static void validateCallOperation(final CallOperation operation) {
    validateOperation(operation, CallOperation.class);
    // The method name must be non-empty; the properties may be null.
    ParamCheck.notNullOrEmpty(operation.getMethod(), "method");
  }

  public static void validateListenOperation(final ListenOperation operation) {
    validateOperation(operation, ListenOperation.class);
    // Listen is the only operation whose properties must be present.
    ParamCheck.notNull(operation.getProperties(), "properties");
  }

  private static void validateOperation(final Operation operation, final Class<?> type) {
    // A null operation is reported by class name, e.g. "CreateOperation must not be null", before
    // getTarget is called.
    ParamCheck.notNull(operation, type);
    ParamCheck.notNullOrEmpty(operation.getTarget(), "target");
  }

}
