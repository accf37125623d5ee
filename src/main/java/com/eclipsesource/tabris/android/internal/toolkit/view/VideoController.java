/*
 * Keeps a VideoState next to a VideoView. setUrl moves it to PREPARING, the player's prepared,
 * completion and error callbacks move it to READY, FINISHED or FAILED, and start and pause move it
 * to PLAYING or PAUSED, all through changeState.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

/**
 * Video view that tracks its playback state and reports each change to its state listener.
 */
public class VideoController extends VideoView
  implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{

  public enum VideoState {
    EMPTY, PREPARING, READY, PLAYING, PAUSED, FINISHED, FAILED
  }

  private IVideoStateListener stateListener;
  /**
   * EMPTY until the first setUrl; start leaves the state alone while it is EMPTY or PREPARING.
   */
  private VideoState state = VideoState.EMPTY;
  /**
   * Read in onPrepared: true starts playback as soon as the video is prepared.
   */
  private boolean autoPlay = true;

  public VideoController( Context context ) {
    super( context );
    setOnPreparedListener( this );
    setOnCompletionListener( this );
    setOnErrorListener( this );
  }

  public void setStateListener( IVideoStateListener stateListener ) {
    this.stateListener = stateListener;
  }

  public VideoState getState() {
    return state;
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  public void setAutoPlay( boolean autoPlay ) {
    this.autoPlay = autoPlay;
  }

  public void setUrl( String url ) {
    setVideoURI( Uri.parse( url ) );
    changeState( VideoState.PREPARING );
  }

  /**
   * Before the video is ready this only asks for playback; the view starts once it is prepared.
   */
  @Override
  public void start() {
    super.start();
    if( state != VideoState.EMPTY && state != VideoState.PREPARING ) {
      changeState( VideoState.PLAYING );
    }
  }

  @Override
  public void pause() {
    super.pause();
    // A pause while READY, FINISHED or FAILED still reaches the view but keeps the state.
    if( state == VideoState.PLAYING ) {
      changeState( VideoState.PAUSED );
    }
  }

  @Override
  public void onPrepared( MediaPlayer mediaPlayer ) {
    changeState( VideoState.READY );
    if( autoPlay ) {
      // Goes through start, which now sees READY and so moves to PLAYING.
      start();
    }
  }

  @Override
  public void onCompletion( MediaPlayer mediaPlayer ) {
    changeState( VideoState.FINISHED );
  }

  @Override
  public boolean onError( MediaPlayer mediaPlayer, int what, int extra ) {
    changeState( VideoState.FAILED );
    // True keeps VideoView from showing its own error dialog, so FAILED is the only sign of the
    // error.
    return true;
  }

  private void changeState( VideoState newState ) {
    // Setting the current state again, such as a second setUrl while PREPARING, notifies nobody.
    if( newState != state ) {
      state = newState;
      if( stateListener != null ) {
        stateListener.videoStateChanged( newState );
      }
    }
  }
}
