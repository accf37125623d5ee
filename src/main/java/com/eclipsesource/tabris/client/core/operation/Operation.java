/*
 * Base for operations that act on a target identified by a string; subclasses add their own
 * payload. Equality requires the same runtime class and an equal target, with null equal only to
 * null. toString reports the runtime class's simple name.
 */
package com.eclipsesource.tabris.client.core.operation;

public abstract class Operation {

  private String target;

  @Deprecated
  public Operation() {};

  public Operation(final String target) {
    this.target = target;
  }

  public String getTarget() {
    return target;
  }

  @Deprecated
  public void setTarget(final String target) {
    this.target = target;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((target == null) ? 0 : target.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    } else if (getClass() != obj.getClass()) {
      return false;
    }
    Operation other = (Operation)obj;
    if (target == null) {
      if (other.target != null) {
        return false;
      }
    } else if (!target.equals(other.target)) {
      return false;
    }
    return true;

  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " [target=" + target + "]";
  }

}
