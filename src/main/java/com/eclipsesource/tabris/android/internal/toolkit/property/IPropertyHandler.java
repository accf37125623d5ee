package com.eclipsesource.tabris.android.internal.toolkit.property;

import com.eclipsesource.tabris.client.core.model.Properties;

/**
 * Applies protocol properties to a target object and reads them back.
 */
public interface IPropertyHandler<T> {

  /**
   * Applies the properties that are present; absent ones are left as they are.
   */
  void set(T target, Properties properties);

  /**
   * Returns null for a property the handler does not know.
   */
  Object get(T target, String property);

}
