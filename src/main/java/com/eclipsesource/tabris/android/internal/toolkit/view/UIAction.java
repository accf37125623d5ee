/*
 * Holds the state of one toolbar action belonging to parentId: title, image, enabled, visible and
 * placement priority. createMenuItem turns that state into a MenuItem on the given menu. Actions
 * start enabled and visible, with no placement priority until one is set.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

public class UIAction {

  /**
   * Used as the menu title when the action's title is null or empty.
   */
  public static final String NO_TITLE_DEFAULT = "<no-title>";
  private final String parentId;
  private String title;
  private BitmapDrawable image;
  private boolean enabled;
  private boolean visible;
  private PlacementPriority placementPriority;

  public enum PlacementPriority {
    HIGH,
    LOW
  }

  public UIAction(String parentId) {
    ParamCheck.notNull(parentId, "parentId");
    this.parentId = parentId;
    enabled = true;
    visible = true;
  }

  public String getParentId() {
    return parentId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public BitmapDrawable getImage() {
    return image;
  }

  public void setImage(BitmapDrawable image) {
    this.image = image;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public PlacementPriority getPlacementPriority() {
    return placementPriority;
  }

  public void setPlacementPriority(PlacementPriority placementPriority) {
    this.placementPriority = placementPriority;
  }

  public MenuItem createMenuItem(final Menu menu) {
    // A new item is added on each call; the caller clears the menu before rebuilding.
    final MenuItem menuItem = menu.add(createTitle());
    MenuItemCompat.setShowAsAction(menuItem, createShowAsActionFlags());
    menuItem.setIcon(getImage());
    menuItem.setEnabled(isEnabled());
    menuItem.setVisible(isVisible());
    return menuItem;
  }

  private String createTitle() {
    // Example: a null title or "" both produce NO_TITLE_DEFAULT.
    return title != null && !title.isEmpty() ? title : NO_TITLE_DEFAULT;
  }

  private int createShowAsActionFlags() {
    // HIGH always shows as an action and LOW never does; with no priority set, the item shows if
    // there is room. Calling equals on the constant keeps a null priority safe.
    return PlacementPriority.HIGH.equals(getPlacementPriority())
        ? MenuItem.SHOW_AS_ACTION_ALWAYS
        : PlacementPriority.LOW.equals(getPlacementPriority())
            ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM;
  }
}
