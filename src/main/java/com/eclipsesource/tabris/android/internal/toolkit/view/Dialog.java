package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.app.AlertDialog;

import com.eclipsesource.tabris.android.TabrisActivity;

/**
 * Alert dialog in the activity's dialog theme.
 */
public class Dialog extends AlertDialog {

  public Dialog( TabrisActivity activity ) {
    // The theme comes from the activity passed as the context.
    super( activity );
  }

}
