/*
 * Wraps one VideoController that fills the holder and lets the caller switch its on-screen
 * playback controls.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * The widget of a video: it centres its video view and shows playback controls on request.
 */
public class VideoHolder extends FrameLayout {

  private final VideoController videoController;
  private boolean controlsVisible;

  public VideoHolder( Context context ) {
    super( context );
    videoController = new VideoController( context );
    // The video view fills the holder, and CENTER places it in the middle when it is measured
    // smaller.
    addView( videoController, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER ) );
  }

  public VideoController getVideoController() {
    return videoController;
  }

  public boolean isControlsVisible() {
    return controlsVisible;
  }

  public void setControlsVisible( boolean controlsVisible ) {
    this.controlsVisible = controlsVisible;
    // Each true makes a new MediaController; false passes null, which hides and detaches any
    // earlier one.
    videoController.setMediaController( controlsVisible ? new MediaController( getContext() ) : null );
  }
}
