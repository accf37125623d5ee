/*
 * Tracks which widget last received a touch or gained focus and reports focus moves to the remote
 * side. prevId holds the id of the last processed view. When a different view is processed, the
 * previous one gets "blur" and "FocusOut" and the new one gets "focus" and "FocusIn". Touching or
 * focusing anything other than an EditText or Browser moves focus to the Display and hides the
 * soft keyboard.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;

public class FocusTrackingListener extends TabrisOnTouchListenerAdapter implements View.OnFocusChangeListener {

  private final TabrisActivity activity;
  private String prevId;
  private InputMethodManager imm;

  public FocusTrackingListener( TabrisActivity activity ) {
    this.activity = activity;
    this.imm = ( InputMethodManager )activity.getSystemService( Context.INPUT_METHOD_SERVICE );
  }

  @Override
  public boolean onTouch( View view, MotionEvent event ) {
    if( event.getAction() == MotionEvent.ACTION_MOVE ) {
      // move events do not change the focus
      return false;
    } else {
      // Touches other than moves go through the same handling as focus gains, and the result is
      // always false, so the touch is not consumed.
      return processEvent( view );
    }
  }

  @Override
  public void onFocusChange( View view, boolean hasFocus ) {
    if( hasFocus ) {
      processEvent( view );
    }
  }

  private boolean processEvent( View view ) {
    String viewId = activity.getRemoteObject( view ).getId();
    processEvent( view, viewId );
    // prevId is updated only after notification, so the comparison above sees the previously
    // focused view.
    prevId = viewId;
    if( !( view instanceof EditText ) && !( view instanceof Browser ) ) {
      getDisplay().requestFocus();
      imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
    }
    return false;
  }

  private Display getDisplay() {
    return activity.getWidgetToolkit()
      .getObjectRegistry()
      .getObjectByType( Display.class );
  }

  private void processEvent( View view, String viewId ) {
    // For example, touching A first sends A "focus"; touching B then sends A "blur" and B "focus";
    // touching B again sends nothing.
    if( prevId == null ) {
      notifyOfFocus( view, true );
    } else if( !prevId.equals( viewId ) ) {
      View prevView = activity.getObject( prevId, View.class );
      // If the previous id no longer resolves to a view, only the new view is notified.
      if( prevView != null ) {
        notifyOfFocus( prevView, false );
      }
      notifyOfFocus( view, true );
    }
  }

  public boolean notifyOfFocus( View view, boolean gained ) {
    RemoteObject remoteObject = activity.getRemoteObject( view );
    String focusEventTabrisJs = gained ? "focus" : "blur";
    String focusEventTabrisRemote = gained ? "FocusIn" : "FocusOut";
    remoteObject.notify( focusEventTabrisJs );
    remoteObject.notify( focusEventTabrisRemote );
    // Reports whether the remote object listens to either event; processEvent ignores this result.
    return remoteObject.isListeningToEvent( focusEventTabrisJs )
           || remoteObject.isListeningToEvent( focusEventTabrisRemote );
  }

  /**
   * These package-visible setters replace the tracked id and the input method manager.
   */
  void setPrevId( String id ) {
    prevId = id;
  }

  void setInputMethodManager( InputMethodManager imm ) {
    this.imm = imm;
  }

}
