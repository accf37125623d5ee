package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.graphics.drawable.ColorDrawable;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabFolder;
import com.eclipsesource.tabris.client.core.model.Properties;

import java.util.List;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Property handler for tab folders: selection (the id of the selected TabItem), foreground (tab
 * text, icons and indicator), background and elevation of the tab strip, and paging (swiping
 * between tabs) from the custom data. Tab position and style are fixed at create.
 */
public class TabFolderPropertyHandler<T extends TabFolder> extends CompositePropertyHandler<T> {

  public TabFolderPropertyHandler(final TabrisActivity activity) {
    super(activity);
  }

  @Override
  public void set(final T tabFolder, final Properties properties) {
    super.set(tabFolder, properties);
    // An absent foreground leaves the tab colors unchanged.
    List<Integer> foreground = properties.getList(PROP_FOREGROUND, Integer.class);
    if (foreground != null) {
      tabFolder.setForegroundColor(ColorUtil.colorTupleToInt(foreground));
    }
    // Paging is read from the custom data rather than from a top-level property. An absent flag
    // leaves paging as it is.
    Boolean paging = properties.getPropertiesSafe(PROP_CUSTOM_DATA).getBoolean(CUSTOM_DATA_PAGING);
    if (paging != null) {
      tabFolder.setPagingEnabled(paging);
    }
  }

  @Override
  protected void setBackground(final T tabFolder, final Properties properties) {
    // The base call colors the folder view itself. The tab strip then gets its own drawable of the
    // same color, and a null color clears both.
    super.setBackground(tabFolder, properties);
    if (properties.hasProperty(PROP_BACKGROUND)) {
      List<Integer> color = properties.getList(PROP_BACKGROUND, Integer.class);
      tabFolder.setTabLayoutBackground(color == null ? null : new ColorDrawable(ColorUtil.colorTupleToInt(color)));
    }
  }

  @Override
  protected void setElevation(final T tabFolder, final Properties properties) {
    // Elevation goes to the tab strip only. The base method is not called, so the folder view's
    // own elevation is never changed here.
    Float elevation = properties.getFloat(PROP_ELEVATION);
    if (elevation != null) {
      tabFolder.setTabLayoutElevation(getWidgetToolkit().multiplyByDensityFactor(elevation));
    }
  }

  @Override
  protected Object getElevation(final T tabFolder) {
    return tabFolder.getTabLayoutElevation();
  }

  @Override
  protected void setSelection(final T tabFolder, final Properties properties) {
    tabFolder.setSelection(properties.getString(PROP_SELECTION));
  }

  /**
   * The id of the selected item, or null while the folder has no items.
   */
  @Override
  protected Object getSelection(final T tabFolder) {
    return tabFolder.getSelection();
  }

  @Override
  public Object get(final T tabFolder, final String property) {
    if (PROP_FOREGROUND.equals(property)) {
      Integer foreground = tabFolder.getForegroundColor();
      // Null while no foreground has been set, so an unset color is not reported as a default.
      return foreground == null ? null : ColorUtil.intToColorTuple(foreground);
    }
    return super.get(tabFolder, property);
  }

}
