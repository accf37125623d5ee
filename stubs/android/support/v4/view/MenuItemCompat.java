// Stands in for the support library's MenuItemCompat: the framework MenuItem does the work.
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public final class MenuItemCompat {

  public static final int SHOW_AS_ACTION_IF_ROOM = MenuItem.SHOW_AS_ACTION_IF_ROOM;
  public static final int SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW = MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW;

  private MenuItemCompat() {
  }

  public static void setShowAsAction(MenuItem item, int actionEnum) {
    item.setShowAsAction(actionEnum);
  }

  public static MenuItem setActionView(MenuItem item, View view) {
    return item.setActionView(view);
  }

  public static boolean expandActionView(MenuItem item) {
    return item.expandActionView();
  }

  public static boolean collapseActionView(MenuItem item) {
    return item.collapseActionView();
  }
}
