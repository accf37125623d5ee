/*
 * Holds one tab's title, icons and content, along with a frame container created at construction
 * that the pager shows as the tab's page. The content view and its id are set separately:
 * setContentView swaps the container's child, while the id is what TabFolder and its adapter use
 * to match incoming views to this item.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.TabrisActivity;

public class TabItem {

  private String text;
  private String contentViewId;
  private View contentView;
  private final TabItemContainerView container;
  private final TabFolder tabFolder;
  private Drawable icon;
  private Drawable selectedIcon;

  public TabItem(TabrisActivity activity, TabFolder tabFolder) {
    this.tabFolder = tabFolder;
    container = new TabItemContainerView(activity);
  }

  public TabFolder getTabFolder() {
    return tabFolder;
  }

  public TabItemContainerView getContainerView() {
    return container;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getContentViewId() {
    return contentViewId;
  }

  public void setContentViewId(String contentViewId) {
    this.contentViewId = contentViewId;
  }

  public void setContentView(View contentView) {
    this.contentView = contentView;
    // The container is cleared first so it holds at most one child; passing null just empties the
    // page.
    container.removeAllViews();
    if (contentView != null) {
      // The content fills the container in both directions.
      ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      container.addView(contentView, params);
    }
  }

  public View getContentView() {
    return contentView;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public Drawable getIcon() {
    return icon;
  }

  public void setSelectedIcon(Drawable selectedIcon) {
    this.selectedIcon = selectedIcon;
  }

  public Drawable getSelectedIcon() {
    return selectedIcon;
  }

}
