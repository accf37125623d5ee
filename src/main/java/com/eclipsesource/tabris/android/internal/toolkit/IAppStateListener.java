/*
 * Callback that receives each AppState change together with its Intent.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Intent;

public interface IAppStateListener {

  public void stateChanged( AppState state, Intent intent );

}
