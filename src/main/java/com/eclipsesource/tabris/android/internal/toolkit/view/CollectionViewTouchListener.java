/*
 * Turns a confirmed single tap on one item view of a collection view into a "selection"
 * notification that carries the item's position. The constructor looks up the collection view's
 * remote object through the activity and connects a gesture detector to the nested listener. Every
 * touch event goes through the detector, which decides when a tap is confirmed.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;

public class CollectionViewTouchListener extends TabrisOnTouchListenerAdapter {

  private final GestureDetector gestureDetector;
  private final UpGestureListener upGestureListener;

  public CollectionViewTouchListener( CollectionView collectionView, View view ) {
    TabrisActivity activity = (TabrisActivity)collectionView.getContext();
    RemoteObject remoteObject = activity.getRemoteObject( collectionView );
    upGestureListener = new UpGestureListener( collectionView, remoteObject, view );
    gestureDetector = new GestureDetector( activity, upGestureListener );
  }

  @Override
  public boolean onTouch( View v, MotionEvent event ) {
    // Returning false leaves the event unconsumed, so other touch listeners and the view's own
    // handling still receive it.
    gestureDetector.onTouchEvent( event );
    return false;
  }

  UpGestureListener getUpGestureListener() {
    return upGestureListener;
  }

  static class UpGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final CollectionView collectionView;
    private final RemoteObject remoteObject;
    private final View view;

    public UpGestureListener( CollectionView collectionView, RemoteObject remoteObject, View view ) {
      this.collectionView = collectionView;
      this.remoteObject = remoteObject;
      this.view = view;
    }

    @Override
    public boolean onSingleTapConfirmed( MotionEvent e ) {
      // The position is looked up when the tap is confirmed rather than at construction, so it
      // reflects where the view sits at that moment.
      int position = collectionView.getChildPosition( view );
      remoteObject.notify( "selection", "index", position );
      return false;
    }
  }
}
