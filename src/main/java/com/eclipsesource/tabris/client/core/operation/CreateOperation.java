package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

import java.util.Objects;

/**
 * Creates the target as an object of the given type (the operator key it is registered under).
 */
public class CreateOperation extends PropertiesOperation {

  private final String type;

  public CreateOperation(final String target, final String type, final Properties properties) {
    super(target, properties);
    this.type = type;
  }

  public String getType() {
    return type;
  }

  @Override
  public int hashCode() {
    // A null type hashes as 0, in line with Objects.equals in equals, so equal creates give equal
    // hashes.
    return super.hashCode() * 31 + (type == null ? 0 : type.hashCode());
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast relies on super.equals having already returned false for an object of another
    // class; the types must match too, null equal to null.
    return super.equals(obj) && (this == obj || Objects.equals(type, ((CreateOperation)obj).type));
  }

}
