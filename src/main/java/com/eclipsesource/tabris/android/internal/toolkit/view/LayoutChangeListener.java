/*
 * Reports a view's new bounds to its remote object as a Resize event whenever a layout pass moves
 * or resizes the view. The event waits for the next pre-draw pass. Its coordinates are converted
 * from pixels by the widget toolkit's density division.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.view.View;
import android.view.ViewTreeObserver;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Arrays;
import java.util.List;

public class LayoutChangeListener implements View.OnLayoutChangeListener {
  
  private final TabrisActivity activity;
  

  public LayoutChangeListener(TabrisActivity activity) {
    ParamCheck.notNull(activity, TabrisActivity.class);
    this.activity = activity;
  }
  
  @Override
  public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // Layout passes that leave the bounds unchanged send nothing.
    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
  
      view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        public boolean onPreDraw() {
          ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
          // Removing itself makes the listener fire only once; the alive check avoids the
          // exception a dead observer throws on removal.
          if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
          }
          fireResizeEvent(view, left, top, right, bottom);
          // Returning true lets the frame draw.
          return true;
        }
      });
    }
  }

  private void fireResizeEvent(View view, int left, int top, int right, int bottom) {
    IAndroidWidgetToolkit widgetToolkit = activity.getWidgetToolkit();
    // Bounds are left, top, width and height: left 30 and right 330 give a width of 300 pixels
    // before density division.
    List<Integer> bounds = Arrays.asList(
        widgetToolkit.divideByDensityFactor(left),
        widgetToolkit.divideByDensityFactor(top),
        widgetToolkit.divideByDensityFactor(right - left),
        widgetToolkit.divideByDensityFactor(bottom - top));
    RemoteObject remoteObject = activity.getRemoteObject(view);
    remoteObject.notify("Resize", "bounds", bounds);
  }

}
