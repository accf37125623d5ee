/*
 * Forwards each click on a view as a "Selection" notification to that view's remote object, which
 * it looks up through the activity. Both the activity and the clicked view are checked for null.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class ViewClickListener implements View.OnClickListener {

  protected final TabrisActivity activity;

  public ViewClickListener(TabrisActivity activity) {
    ParamCheck.notNull(activity, TabrisActivity.class);
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    ParamCheck.notNull(v, View.class);
    activity.getRemoteObject(v).notify("Selection");
  }

}
