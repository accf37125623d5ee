/*
 * Gives an external operator the running activity's widget toolkit. The toolkit is read from the
 * activity on each call rather than stored, so one the activity assigns after this object exists
 * is still returned.
 */
package com.eclipsesource.tabris.android.internal;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.TabrisContext;
import com.eclipsesource.tabris.client.core.IWidgetToolkit;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class TabrisContextImpl implements TabrisContext {

  private final TabrisActivity activity;

  public TabrisContextImpl( TabrisActivity activity ) {
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
  }

  @Override
  public IWidgetToolkit getWidgetToolkit() {
    return activity.getWidgetToolkit();
  }

}
