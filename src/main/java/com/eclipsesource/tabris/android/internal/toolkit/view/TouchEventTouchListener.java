/*
 * Turns touches on one view into remote notifications: touchstart, touchmove, touchend,
 * touchcancel and longpress. onTouch first passes each event to ShowTouchUtil and to a
 * GestureDetector, whose long-press callback calls sendLongPressEvent, and then maps the masked
 * action to an event type. sendEvent builds a payload only when the remote object listens to that
 * type. Each call reuses the same params map and single-entry touches list and overwrites their
 * values, so the notified map changes on the next event. Coordinates are divided by the toolkit
 * density factor, and pageX/pageY are measured from the registered Display's on-screen position.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.util.ShowTouchUtil;
import com.eclipsesource.tabris.client.core.RemoteObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TouchEventTouchListener
  extends TabrisOnTouchListenerAdapter {

  private final View view;
  private final HashMap<String, Object> params;
  private final List<HashMap<String, Object>> touchCoordsList;
  private final HashMap<String, Object> touchCoords;
  private final RemoteObject remoteObject;
  private final ShowTouchUtil showTouchUtil;
  private final IAndroidWidgetToolkit widgetToolkit;
  private final Rect viewRect;
  private final GestureDetector gestureDetector;
  private final Display display;
  private final int[] displayCoordinates;

  public TouchEventTouchListener(TabrisActivity activity, View view) {
    this.view = view;
    widgetToolkit = activity.getWidgetToolkit();
    remoteObject = activity.getRemoteObject(view);
    showTouchUtil = new ShowTouchUtil(activity);
    params = new HashMap<>();
    touchCoords = new HashMap<>();
    // A fixed-size list view over the one touchCoords map, so writing into touchCoords also
    // updates the "touches" entry; only one touch is ever reported.
    touchCoordsList = Arrays.asList(touchCoords);
    viewRect = new Rect();
    gestureDetector = new GestureDetector(activity, new LongPressGestureListener());
    display = activity.getWidgetToolkit().getObjectRegistry().getObjectByType(Display.class);
    displayCoordinates = new int[2];
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    showTouchUtil.dispatchEventToShowTouchListener(view.getParent(), event);
    gestureDetector.onTouchEvent(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        sendEvent("touchstart", event);
        break;
      case MotionEvent.ACTION_UP:
        sendUpOrCancelEvent(view, event);
        break;
      case MotionEvent.ACTION_CANCEL:
        sendEvent("touchcancel", event);
        break;
      case MotionEvent.ACTION_MOVE:
        sendEvent("touchmove", event);
        break;
      default:
        break;
    }
    // Consuming every event, ACTION_DOWN included, keeps the following MOVE and UP events of the
    // gesture coming to this listener.
    return true;
  }

  private void sendUpOrCancelEvent(View view, MotionEvent event) {
    // The hit rect is in parent coordinates, so the local touch point is shifted by the view's
    // position. Example: a view at x=100 and a touch at local x=20 test 120 against the rect,
    // which yields touchend when the finger lifts inside the view and touchcancel outside it.
    view.getHitRect(viewRect);
    if (viewRect.contains(Math.round(view.getX() + event.getX()), Math.round(view.getY() + event.getY()))) {
      sendEvent("touchend", event);
    } else {
      sendEvent("touchcancel", event);
    }
  }

  private void sendEvent(String eventType, MotionEvent event) {
    if (remoteObject.isListeningToEvent(eventType)) {
      // Read again on every event so that pageX/pageY follow the display if it moves. Example:
      // rawX 500, display at x 100 and density factor 2 give pageX 200.
      display.getLocationOnScreen(displayCoordinates);
      touchCoords.put("x", divideByDensity(event.getX()));
      touchCoords.put("y", divideByDensity(event.getY()));
      touchCoords.put("pageX", divideByDensity(event.getRawX() - displayCoordinates[0]));
      touchCoords.put("pageY", divideByDensity(event.getRawY() - displayCoordinates[1]));
      touchCoords.put("id", "1");
      params.put("type", eventType);
      params.put("time", event.getEventTime());
      params.put("touches", touchCoordsList);
      remoteObject.notify(eventType, params);
    }
  }

  private float divideByDensity(float value) {
    return widgetToolkit.divideByDensityFactor(value);
  }

  void sendLongPressEvent(MotionEvent event) {
    // Haptic feedback is given only when a longpress listener exists, so an unlistened long press
    // stays silent.
    if (remoteObject.isListeningToEvent("longpress")) {
      view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
      sendEvent("longpress", event);
    }
  }

  private class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public void onLongPress(MotionEvent event) {
      sendLongPressEvent(event);
    }

  }

}
