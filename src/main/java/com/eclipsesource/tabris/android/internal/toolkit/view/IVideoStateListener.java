/*
 * Listener given the new VideoController state each time it changes.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

public interface IVideoStateListener {

  public void videoStateChanged(VideoController.VideoState videoState);

}
