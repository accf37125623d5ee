/*
 * Forwards each text change of a view to the remote side as a "modify" notification carrying the
 * full current text, sent on the view's remote object. Only afterTextChanged acts; the other
 * TextWatcher callbacks do nothing, and setEnabled can mute the listener.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;

public class ModifyListener implements TextWatcher {

  private final TabrisActivity activity;
  private final View view;
  private boolean enabled;

  public ModifyListener( TabrisActivity activity, View view ) {
    this.activity = activity;
    this.view = view;
    this.enabled = true;
  }

  @Override
  public void afterTextChanged( Editable editable ) {
    // When disabled, edits still reach the view but no notification is sent; the flag starts out
    // true.
    if( enabled ) {
      RemoteObject remoteObject = activity.getRemoteObject( view );
      remoteObject.notify( "modify", "text", editable.toString() );
    }
  }

  @Override
  public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
    // ignore
  }

  @Override
  public void onTextChanged( CharSequence s, int start, int before, int count ) {
    // ignore
  }
  
  public void setEnabled( boolean enabled ) {
    this.enabled = enabled;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
}
