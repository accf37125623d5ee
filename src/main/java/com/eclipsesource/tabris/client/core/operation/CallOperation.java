package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

import java.util.Objects;

/**
 * Calls a method on the target with the given arguments.
 */
public class CallOperation extends PropertiesOperation {

  private final String method;

  public CallOperation(final String target, final String method, final Properties properties) {
    super(target, properties);
    this.method = method;
  }

  public String getMethod() {
    return method;
  }

  @Override
  public int hashCode() {
    // A null method hashes as 0, in line with Objects.equals in equals, so equal calls give equal
    // hashes.
    return super.hashCode() * 31 + (method == null ? 0 : method.hashCode());
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast relies on super.equals having already returned false for an object of another
    // class; the method name must match too, null equal to null.
    return super.equals(obj) && (this == obj || Objects.equals(method, ((CallOperation)obj).method));
  }

}
