/*
 * Vertical layout holding a TabLayout strip and a paging view whose pages are the container views
 * of TabItem objects kept by a TabFolderAdapter. The strip is placed above or below the pager, or
 * left out, according to the TabPosition given at construction. Child views added through addView
 * are matched to tab items by their remote object id and become those items' content. After each
 * change of items or content, notifyDataSetChanged refreshes the adapter, clamps the current page
 * and reapplies the icons and the optional foreground color, which tints tab text, the indicator
 * and icons.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.eclipsesource.tabris.android.TabrisActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("ViewConstructor")
public class TabFolder extends LinearLayout {
  private final TabrisActivity activity;
  private TabFolderViewPager viewPager;
  private TabLayout tabLayout;
  private TabFolderAdapter adapter;
  private Set<String> controlIds;
  private Integer foregroundColor;

  public enum TabPosition {
    TOP, BOTTOM, HIDDEN
  }

  public TabFolder(TabrisActivity activity, TabPosition position) {
    super(activity);
    this.activity = activity;
    controlIds = new HashSet<>();
    setOrientation(VERTICAL);
    createViews();
    addViews(position);
  }

  private void createViews() {
    tabLayout = createTabLayout();
    adapter = createTabFolderAdapter();
    viewPager = createTabFolderViewPager();
    viewPager.setOffscreenPageLimit(Integer.MAX_VALUE); // Keep all pages in memory
    viewPager.setAdapter(adapter);
    viewPager.addOnPageChangeListener(new TabSelectionListener(activity, adapter, this));
    // setupWithViewPager builds the tabs from the adapter's page titles and follows the pager from
    // then on, so it has to run after the adapter is set.
    tabLayout.setupWithViewPager(viewPager);
  }

  /**
   * These factory methods are called from the constructor, before subclass fields are initialised,
   * so overrides must not rely on their own instance state.
   */
  protected TabLayout createTabLayout() {
    return new TabLayout(getContext());
  }

  protected TabFolderViewPager createTabFolderViewPager() {
    return new TabFolderViewPager(getContext());
  }

  protected TabFolderAdapter createTabFolderAdapter() {
    return new TabFolderAdapter();
  }

  private void addViews(TabPosition position) {
    // Each branch gives the pager zero height with weight 1, so it fills whatever space the strip
    // does not take. HIDDEN never adds the strip, although the strip still exists and stays linked
    // to the pager.
    switch (position) {
      case TOP:
        addView(tabLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        break;
      case BOTTOM:
        addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(tabLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        break;
      case HIDDEN:
        addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        break;
    }
  }

  @Override
  public void addView(View child) {
    // Every added child's id is recorded in controlIds, even when no tab item claims it yet. The
    // view itself is only attached when an item already names this id as its content view id;
    // otherwise it is not added to any parent.
    String childId = activity.getRemoteObject(child).getId();
    controlIds.add(childId);
    TabItem item = adapter.getTabItemByContentViewId(childId);
    if (item != null) {
      addViewToTabItem(child, item, childId);
    }
  }

  private void addViewToTabItem(View child, TabItem item, String childId) {
    item.setContentView(child);
    item.setContentViewId(childId);
    notifyDataSetChanged();
  }

  public void addTabItem(TabItem item, int index) {
    adapter.addTabItem(item, index);
    notifyDataSetChanged();
  }

  public void removeTabItem(TabItem item) {
    adapter.removeTabItem(item);
    notifyDataSetChanged();
  }

  public void notifyDataSetChanged() {
    // The current page is read before notifying, so that removing the last item moves the pager to
    // the new last index. For example, with page 2 selected and three items reduced to two,
    // Math.min(2, 1) selects page 1.
    int position = viewPager.getCurrentItem();
    adapter.notifyDataSetChanged();
    viewPager.setCurrentItem(Math.min(position, adapter.getCount() - 1));
    // updateIcons also reapplies the foreground tint, so newly added icons get colored too.
    updateIcons(tabLayout.getSelectedTabPosition());
  }

  public void updateIcons(int selectedTabPosition) {
    // Tinting runs before the count check, so it reaches all adapter items even while the strip is
    // stale.
    updateForegroundColor();
    if (tabLayout.getTabCount() != adapter.getCount()) {
      // Do not update icons if adapter has not been notified yet
      return;
    }
    updateTabIcon();
    updateSelectedTabIcon(selectedTabPosition);
  }

  private void updateTabIcon() {
    // A tab whose item has no icon keeps whatever icon it already shows.
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      Drawable icon = adapter.getTabItem(i).getIcon();
      if (icon != null) {
        tabLayout.getTabAt(i).setIcon(icon);
      }
    }
  }

  private void updateSelectedTabIcon(int position) {
    // Only the selected tab whose item has a selected icon is changed. updateTabIcon has to run
    // first so that the other tabs show their normal icon.
    for (int i = 0; i < tabLayout.getTabCount(); i++) {
      TabItem item = adapter.getTabItem(i);
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      Drawable selectedIcon = item.getSelectedIcon();
      if (selectedIcon != null && i == position) {
        tab.setIcon(selectedIcon);
      }
    }
  }

  public void setSelection(String selection) {
    // A null selection or an empty folder is ignored, and so is an item that this folder's adapter
    // does not hold.
    if (selection != null && adapter.getCount() > 0) {
      TabItem item = activity.getObject(selection, TabItem.class);
      int position = adapter.getItemPosition(item);
      if (position != TabFolderAdapter.POSITION_NONE) {
        viewPager.setCurrentItem(position);
      }
    }
  }

  public void setPagingEnabled(boolean enabled) {
    viewPager.setPagingEnabled(enabled);
  }

  public boolean isPagingEnabled() {
    return viewPager.isPagingEnabled();
  }

  public void updateAttachedContentViews(Set<String> newContentViewIds) {
    // The given set replaces controlIds by reference. Items whose content id is not in it lose
    // their content view, and setContentView also removes that view from the item's container.
    controlIds = newContentViewIds;
    List<TabItem> items = adapter.getTabItems();
    for (TabItem item : items) {
      if (!newContentViewIds.contains(item.getContentViewId())) {
        item.setContentView(null);
        item.setContentViewId(null);
      }
    }
  }

  public List<TabItem> getTabItems() {
    return adapter.getTabItems();
  }

  public Set<String> getControlIds() {
    return controlIds;
  }

  public void setForegroundColor(int foregroundColor) {
    this.foregroundColor = foregroundColor;
    updateForegroundColor();
  }

  private void updateForegroundColor() {
    if (foregroundColor != null) {
      // The unselected color is the foreground color at half its alpha. For example, alpha 255
      // becomes 127 because the int cast truncates 127.5.
      int defaultColor = Color.argb((int)(Color.alpha(foregroundColor) * 0.5f),
          Color.red(foregroundColor),
          Color.green(foregroundColor),
          Color.blue(foregroundColor));
      tabLayout.setTabTextColors(defaultColor, foregroundColor);
      tabLayout.setSelectedTabIndicatorColor(foregroundColor);
      setIconColor(foregroundColor, defaultColor);
    }
  }

  void setIconColor(int foregroundColor, int defaultColor) {
    for (int i = 0; i < adapter.getCount(); i++) {
      TabItem item = adapter.getTabItem(i);
      applyIconColor(foregroundColor, defaultColor, item.getIcon());
      applyIconColor(foregroundColor, defaultColor, item.getSelectedIcon());
    }
  }

  private void applyIconColor(int foregroundColor, int defaultColor, Drawable icon) {
    if (icon != null) {
      // The selected state gets the full color; the empty row matches every other state and gives
      // the faded default.
      DrawableCompat.setTintList(icon, new ColorStateList(new int[][]{
          new int[]{android.R.attr.state_selected}, new int[]{}},
          new int[]{foregroundColor, defaultColor}));
    }
  }

  public String getSelection() {
    // Returns the remote id of the item on the current page, or null when there are no items.
    if (adapter.getCount() == 0) {
      return null;
    }
    TabItem item = adapter.getTabItem(viewPager.getCurrentItem());
    return activity.getRemoteObject(item).getId();
  }

  public Integer getForegroundColor() {
    return foregroundColor;
  }

  public void setTabLayoutBackground(Drawable drawable) {
    tabLayout.setBackgroundDrawable(drawable);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void setTabLayoutElevation(float elevation) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      tabLayout.setElevation(elevation);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public float getTabLayoutElevation() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The elevation is returned divided by the toolkit's density factor, while the setter passes
      // its value to the view unchanged.
      return (activity.getWidgetToolkit().divideByDensityFactor(tabLayout.getElevation()));
    } else {
      return 0;
    }
  }

  @VisibleForTesting
  TabLayout getTabLayout() {
    return tabLayout;
  }

}
