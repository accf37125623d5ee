package com.eclipsesource.tabris.android;

import com.eclipsesource.tabris.client.core.IWidgetToolkit;

/**
 * What an external operator (named in the manifest meta-data) gets of the running app besides the
 * activity: the widget toolkit with its object, operator and listener registries.
 */
public interface TabrisContext {

  /**
   * The client-core view of the toolkit, not IAndroidWidgetToolkit.
   */
  IWidgetToolkit getWidgetToolkit();

}
