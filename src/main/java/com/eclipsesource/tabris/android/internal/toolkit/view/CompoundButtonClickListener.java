/*
 * Answers clicks on compound buttons by sending "Selection" with the button's checked state to its
 * remote object; other views are ignored.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.View;
import android.widget.CompoundButton;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class CompoundButtonClickListener extends ViewClickListener {

  public CompoundButtonClickListener( TabrisActivity activity ) {
    super( activity );
  }

  @Override
  public void onClick( View view ) {
    ParamCheck.notNull( view, View.class );
    if( view instanceof CompoundButton ) {
      RemoteObject remoteObject = activity.getRemoteObject( view );
      // Android toggles the button before the click listener runs, so this is the state after the
      // click.
      remoteObject.notify( "Selection", "selection",
                           ( ( CompoundButton )view ).isChecked() );
    }
  }
}
