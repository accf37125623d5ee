/*
 * Forwards a date or time change from a spinner as a parameterless "Selection" notification on
 * that spinner's remote object. The remote object is looked up through the activity on every call.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class DateTimeChangedListener {
  private final TabrisActivity activity;

  public DateTimeChangedListener( TabrisActivity activity ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
  }

  public void dateTimeChanged( DateTimeSpinner view ) {
    RemoteObject remoteObject = activity.getRemoteObject( view );
    remoteObject.notify( "Selection" );
  }
}
