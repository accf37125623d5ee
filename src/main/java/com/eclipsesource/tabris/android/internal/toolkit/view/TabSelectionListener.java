package com.eclipsesource.tabris.android.internal.toolkit.view;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.EVENT_SELECTION;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ITEM;

import android.support.v4.view.ViewPager;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

/**
 * Follows the pages of a TabFolder: a newly selected page updates the tab icons and sends
 * "Selection" with the id of its TabItem.
 */
public class TabSelectionListener implements ViewPager.OnPageChangeListener {

  private final TabrisActivity activity;
  private final TabFolderAdapter adapter;
  private final TabFolder tabFolder;

  public TabSelectionListener(TabrisActivity activity, TabFolderAdapter adapter, TabFolder tabFolder) {
    // All three are required; a null argument fails at construction rather than at the first page
    // change.
    this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    this.adapter = ParamCheck.notNull(adapter, TabFolderAdapter.class);
    this.tabFolder = ParamCheck.notNull(tabFolder, TabFolder.class);
  }

  @Override
  public void onPageSelected(int position) {
    // Icons follow the new page even when no Selection event can be sent.
    tabFolder.updateIcons(position);
    // Items and folders that are not (or no longer) registered have no one to tell.
    RemoteObject folder = activity.getRemoteObject(tabFolder);
    RemoteObject item = activity.getRemoteObject(adapter.getTabItem(position));
    // Both must be registered; the event carries the item's id, not the page position.
    if (folder != null && item != null) {
      folder.notify(EVENT_SELECTION, PROP_ITEM, item.getId());
    }
  }

  /**
   * Only the settled selection matters; scroll progress and drag states are ignored.
   */
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }
}
