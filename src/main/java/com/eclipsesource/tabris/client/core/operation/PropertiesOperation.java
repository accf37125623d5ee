/*
 * Operation that carries a Properties payload along with its target. Equality and hashing extend
 * the base class: the runtime class and target must match first, then the payloads must hold equal
 * maps. A null payload equals only another null payload.
 */
package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

public abstract class PropertiesOperation extends Operation {

  private Properties properties;

  @Deprecated
  public PropertiesOperation() {
    super();
  };

  public PropertiesOperation(final String target, final Properties properties) {
    super(target);
    this.properties = properties;
  }

  public Properties getProperties() {
    return properties;
  }

  @Deprecated
  public void setProperties(final Properties properties) {
    this.properties = properties;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int hash = super.hashCode();
    // Properties.hashCode is the hash of its map, so equal payloads contribute equal values.
    hash = hash * prime + ((properties == null) ? 0 : properties.hashCode());
    return hash;
  }

  @Override
  public boolean equals(final Object obj) {
    boolean equal = true;
    if (this == obj) {
      equal = true;
    } else if (!super.equals(obj)) {
      equal = false;
    } else if (getClass() != obj.getClass()) {
      equal = false;
    } else {
      PropertiesOperation other = (PropertiesOperation)obj;
      if (properties == null) {
        if (other.properties != null) {
          equal = false;
        }
      } else if (!properties.equals(other.properties)) {
        equal = false;
      }
    }
    return equal;
  }

}
