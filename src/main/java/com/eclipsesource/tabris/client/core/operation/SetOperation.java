package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

/**
 * Sets the given properties on the target.
 */
public class SetOperation extends PropertiesOperation {

  /**
   * Null properties pass validation; only the target must be non-empty.
   */
  public SetOperation(final String target, final Properties properties) {
    super(target, properties);
  }

}
