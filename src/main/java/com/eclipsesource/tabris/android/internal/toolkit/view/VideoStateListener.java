/*
 * Passes video playback state changes to the remote object of the video holder as a "Playback"
 * notification carrying the state in a "playback" property.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;

import java.util.HashMap;
import java.util.Map;

public class VideoStateListener implements IVideoStateListener {

  private final TabrisActivity activity;
  private final VideoHolder holder;

  public VideoStateListener(TabrisActivity activity, VideoHolder holder) {
    this.activity = activity;
    this.holder = holder;
  }

  @Override
  public void videoStateChanged(VideoController.VideoState videoState) {
    RemoteObject remoteObject = this.activity.getRemoteObject(holder);
    Map<String, Object> properties = new HashMap<>();
    // The enum constant name is lowercased, so a constant named FOO_BAR is sent as "foo_bar".
    properties.put("playback", videoState.name().toLowerCase());
    remoteObject.notify("Playback", properties);
  }
}
