/*
 * Reports user-driven progress changes of a Scale to the remote side as a "Selection"
 * notification, turning the seek bar's internal, min-shifted progress back into the original
 * range.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.widget.SeekBar;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class ScaleChangeListener implements SeekBar.OnSeekBarChangeListener {

  private final TabrisActivity activity;

  public ScaleChangeListener( TabrisActivity activity ) {
    this.activity = ParamCheck.notNull( activity, TabrisActivity.class );
  }

  @Override
  public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
    // Programmatic changes (fromUser false) and seek bars other than Scale are ignored, so a value
    // set from code is not reported back.
    if(seekBar instanceof Scale && fromUser) {
      Scale scale = (Scale)seekBar;
      RemoteObject remoteObject = activity.getRemoteObject(scale);
      // Adds min back to the stored progress: with min 10 and an internal progress of 5, the
      // reported selection is 15.
      remoteObject.notify("Selection", "selection", scale.getProgress() + scale.getOriginalMin());
    }
  }

  @Override
  public void onStopTrackingTouch( SeekBar seekBar ) {
  }

  @Override
  public void onStartTrackingTouch( SeekBar seekBar ) {
  }
}
