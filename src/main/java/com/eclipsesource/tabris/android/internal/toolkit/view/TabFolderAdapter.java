/*
 * Pager adapter whose page objects are TabItem instances and whose page views are each item's
 * container view. The list order gives the page positions and the tab titles. TabFolder changes
 * the list through addTabItem and removeTabItem and then calls notifyDataSetChanged, at which
 * point getItemPosition tells the pager where each existing item now sits.
 */
package com.eclipsesource.tabris.android.internal.toolkit.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabFolderAdapter extends PagerAdapter {

  private final List<TabItem> tabItems;

  public TabFolderAdapter() {
    tabItems = new ArrayList<>();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    TabItem tabItem = tabItems.get(position);
    View containerView = tabItem.getContainerView();
    // The container is only added when the child at this index is not already that container, so a
    // page still attached at the same index is not added twice.
    if (container.getChildAt(position) != containerView) {
      container.addView(containerView);
    }
    return tabItem;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView(((TabItem)object).getContainerView());
  }

  @Override
  public int getCount() {
    return tabItems.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The pager matches page views to objects by identity against each item's container.
    return ((TabItem)object).getContainerView() == view;
  }

  /**
   * Returns the index of the given TabItem, or
   * {@link android.support.v4.view.PagerAdapter#POSITION_NONE} if it is not part of this adapter.
   */
  @Override
  public int getItemPosition(Object object) {
    int position = tabItems.indexOf(object);
    if (position == -1) {
      position = POSITION_NONE;
    }
    return position;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return tabItems.get(position).getText();
  }

  public void addTabItem(TabItem tabItem, int index) {
    // The index must lie between 0 and the current size, otherwise ArrayList throws
    // IndexOutOfBoundsException.
    tabItems.add(index, tabItem);
  }

  public TabItem getTabItem(int position) {
    return tabItems.get(position);
  }

  public TabItem getTabItemByContentViewId(String viewId) {
    for (int i = 0; i < tabItems.size(); i++) {
      TabItem item = tabItems.get(i);
      String contentViewId = item.getContentViewId();
      // Items with no content id never match, and the first matching item wins when several share
      // an id.
      if (contentViewId != null && contentViewId.equals(viewId)) {
        return item;
      }
    }
    return null;
  }

  public View getContentView(int position) {
    TabItem item = tabItems.get(position);
    return item != null ? item.getContentView() : null;
  }

  public void removeTabItem(TabItem item) {
    tabItems.remove(item);
  }

  /**
   * Returns the live list, so callers see the adapter's items directly and can change them.
   */
  List<TabItem> getTabItems() {
    return tabItems;
  }

}
