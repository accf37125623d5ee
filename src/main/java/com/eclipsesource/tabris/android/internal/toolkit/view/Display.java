/*
 * A root layout that reports its size changes. Each onSizeChanged first tells the local size
 * listeners the new width and height, in the order they were added. It then sends "Resize" to the
 * display's remote object. That remote notice is skipped while the activity has no widget toolkit
 * or the display has no remote object.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.IWidgetToolkit;
import com.eclipsesource.tabris.client.core.RemoteObject;

import java.util.ArrayList;
import java.util.List;

public class Display extends TabrisRelativeLayout {

  /**
   * Adding the same listener twice registers it twice; a single remove drops only the first entry.
   */
  private final List<IDisplaySizeListener> displaySizeListeners = new ArrayList<IDisplaySizeListener>();

  public Display( Context context ) {
    this( context, null );
  }

  public Display( Context context, AttributeSet attrSet ) {
    super( context, attrSet );
  }

  @Override
  public void onSizeChanged( int w, int h, int oldw, int oldh ) {
    super.onSizeChanged( w, h, oldw, oldh );
    notifyDisplaySizeListeners( w, h );
    sendDisplayResizeEvent();
  }

  private void notifyDisplaySizeListeners( int w, int h ) {
    for( IDisplaySizeListener listener : displaySizeListeners ) {
      listener.displaySizeChanged( w, h );
    }
  }

  private void sendDisplayResizeEvent() {
    // The context must be a TabrisActivity, or this cast throws ClassCastException.
    TabrisActivity activity = (TabrisActivity)getContext();
    IWidgetToolkit toolkit = activity.getWidgetToolkit();
    if( toolkit != null ) {
      RemoteObject remoteObject = activity.getRemoteObject( this );
      if( remoteObject != null ) {
        remoteObject.notify( "Resize" );
      }
    }
  }

  public void addDisplaySizeListener( IDisplaySizeListener displaySizeListener ) {
    displaySizeListeners.add( displaySizeListener );
  }

  public void removeDisplaySizeListener( IDisplaySizeListener displaySizeListener ) {
    displaySizeListeners.remove( displaySizeListener );
  }

}
