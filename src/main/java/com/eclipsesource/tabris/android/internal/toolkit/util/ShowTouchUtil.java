/*
 * Marks a view group as pressed while a finger is down on one of its children, and moves its touch
 * hotspot with the finger. dispatchEventToShowTouchListener hands the parent chain to a
 * ViewParentVisitor. For each view group the visitor offers, the visit callback checks the group's
 * custom data tag and, if showTouch is set, applies the event to it. The callback's return value
 * tells the visitor whether that group took the touch.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.CUSTOM_DATA_SHOW_TOUCH;

/**
 * Shows a touch that a child consumed on the nearest ancestor (below the Display) whose custom
 * data has "showTouch" true: the ancestor is pressed while the finger is down, with the hotspot
 * following the finger.
 */
public class ShowTouchUtil {

  public ShowTouchUtil(final TabrisActivity activity) {
    ParamCheck.notNull(activity, TabrisActivity.class);
  }

  public void dispatchEventToShowTouchListener(final ViewParent parent, final MotionEvent event) {
    ViewParentVisitor.accept(parent, new ViewParentVisitor() {
      @Override
      public boolean visit(final ViewGroup viewGroup) {
        // The result is returned to the visitor as well, so it learns which group handled the
        // touch.
        boolean showsTouch = showsTouch(viewGroup);
        if (showsTouch) {
          showTouch(viewGroup, event);
        }
        return showsTouch;
      }
    });
  }

  private static boolean showsTouch(final ViewGroup viewGroup) {
    // The tag may be missing or of another type; anything that is not Properties counts as false.
    Object customData = viewGroup.getTag(R.id.custom_data);
    return customData instanceof Properties && ((Properties)customData).getBooleanSafe(CUSTOM_DATA_SHOW_TOUCH);
  }

  private static void showTouch(final ViewGroup viewGroup, final MotionEvent event) {
    int[] location = new int[2];
    // Raw event coordinates are on the screen, so the view's screen position is subtracted to get
    // a local hotspot: raw x 300 with the view at screen x 100 puts the hotspot at 200.
    viewGroup.getLocationOnScreen(location);
    viewGroup.drawableHotspotChanged(event.getRawX() - location[0], event.getRawY() - location[1]);
    // ACTION_MOVE and other actions only move the hotspot and leave the pressed state as it is.
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      viewGroup.setPressed(true);
    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      viewGroup.setPressed(false);
    }
  }

}
