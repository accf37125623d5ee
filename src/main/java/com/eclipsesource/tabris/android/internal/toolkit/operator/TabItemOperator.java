/*
 * Creates, updates and destroys tab items that live inside a TabFolder found through the parent
 * id. Creation registers the item, applies text, images and control, and then inserts it into the
 * folder at the given index. Updates reapply the same properties and ask the folder to refresh.
 * Images load asynchronously, and each load callback sets the icon and refreshes the folder again.
 * A control that is not registered yet is remembered only by its id. Destroying is skipped
 * entirely while the active page's view is tagged as animating.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.ImageProviderListenerAdapter;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabFolder;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabItem;
import com.eclipsesource.tabris.android.internal.toolkit.view.UI;
import com.eclipsesource.tabris.android.internal.toolkit.view.UIPage;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.List;

public class TabItemOperator extends AbstractAndroidOperator {

  public static final String TYPE = "rwt.widgets.TabItem";

  public TabItemOperator(TabrisActivity activity) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create(CreateOperation operation) {
    ValidationUtil.validateCreateOperation(operation);
    Properties properties = operation.getProperties();
    TabFolder tabFolder = findObjectById(properties.getString("parent"), TabFolder.class);
    // Fails fast when the parent id names no TabFolder, because the item is constructed with its
    // folder.
    ParamCheck.ensureState(tabFolder != null, "Parent TabFolder can not be null when creating TabItem");

    TabItem tabItem = new TabItem(getActivity(), tabFolder);
    // The item is registered under the operation's own type, before its properties are applied and
    // before the folder receives it.
    getObjectRegistry().register(operation.getTarget(), tabItem, operation.getType());
    applyProperties(operation.getProperties(), tabItem);
    // The insert comes last, so the folder receives an item that already carries its create-time
    // text and control. Images may still be loading at this point.
    tabFolder.addTabItem(tabItem, properties.getIntegerChecked("index"));
  }

  @Override
  public void set(SetOperation operation) {
    ValidationUtil.validateSetOperation(operation);
    TabItem tabItem = findObjectById(operation.getTarget(), TabItem.class);
    applyProperties(operation.getProperties(), tabItem);
    // The folder is refreshed once per set, after all properties are applied. Image loads trigger
    // their own refresh when they finish.
    tabItem.getTabFolder().notifyDataSetChanged();
  }

  private void applyProperties(Properties properties, final TabItem tabItem) {
    setTitle(tabItem, properties);
    setImage(tabItem, properties);
    setSelectedImage(tabItem, properties);
    setControl(tabItem, properties);
  }

  private void setTitle(TabItem tabItem, Properties properties) {
    if (properties.hasProperty("text")) {
      String text = properties.getString("text");
      tabItem.setText(text);
    }
  }

  /**
   * There are three cases. No image key leaves the icon as it is. An explicit null clears the icon
   * at once. A list goes to the image provider, whose callback later sets the icon and refreshes
   * the folder.
   */
  private void setImage(final TabItem tabItem, Properties properties) {
    if (properties.hasProperty("image")) {
      List<Object> image = properties.getList("image", Object.class);
      if (image == null) {
        tabItem.setIcon(null);
      } else {
        getActivity().getWidgetToolkit().getImageProvider().load(image, new ImageProviderListenerAdapter() {
          @Override
          public void onImageLoaded(BitmapDrawable bitmapDrawable) {
            tabItem.setIcon(bitmapDrawable);
            tabItem.getTabFolder().notifyDataSetChanged();
          }
        });
      }
    }
  }

  /**
   * Same three cases as setImage, applied to the icon used for the selected state.
   */
  private void setSelectedImage(final TabItem tabItem, Properties properties) {
    if (properties.hasProperty("selectedImage")) {
      List<Object> image = properties.getList("selectedImage", Object.class);
      if (image == null) {
        tabItem.setSelectedIcon(null);
      } else {
        getActivity().getWidgetToolkit().getImageProvider().load(image, new ImageProviderListenerAdapter() {
          @Override
          public void onImageLoaded(BitmapDrawable bitmapDrawable) {
            tabItem.setSelectedIcon(bitmapDrawable);
            tabItem.getTabFolder().notifyDataSetChanged();
          }
        });
      }
    }
  }

  /**
   * A null control id detaches the current content, and a non-null id goes through addViewToTab. A
   * missing control key leaves the content unchanged.
   */
  private void setControl(TabItem tabItem, Properties properties) {
    if (properties.hasProperty("control")) {
      String controlId = properties.getString("control");
      if (controlId == null) {
        removeViewFromTab(tabItem);
      } else {
        addViewToTab(tabItem, controlId);
      }
    }
  }

  private void removeViewFromTab(TabItem tabItem) {
    tabItem.setContentView(null);
    tabItem.setContentViewId(null);
  }

  /**
   * If the id names no registered View, only the id is stored and the previous content view stays
   * set. Otherwise the view is removed from any current parent first, since an Android view can
   * have just one parent, and is then stored with its id.
   */
  private void addViewToTab(TabItem tabItem, String controlId) {
    View controlView = findObjectById(controlId, View.class);
    if (controlView == null) {
      tabItem.setContentViewId(controlId);
    } else {
      final ViewGroup parent = (ViewGroup)controlView.getParent();
      if (parent != null) {
        parent.removeView(controlView);
      }
      tabItem.setContentView(controlView);
      tabItem.setContentViewId(controlId);
    }
  }

  @Override
  public Object get(String target, String property) {
    ParamCheck.notNull(target, "target");
    ParamCheck.notNull(property, "property");
    // Only "text" can be read; any other property name returns null.
    return property.equals("text") ? findObjectById(target, TabItem.class).getText() : null;
  }

  @Override
  public void destroy(DestroyOperation operation) {
    ValidationUtil.validateDestroyOperation(operation);
    // While the page animates, the whole destroy is a no-op: the item stays in its folder and
    // stays registered.
    if (!pageIsAnimating()) {
      String target = operation.getTarget();
      TabItem tabItem = findObjectById(target, TabItem.class);
      ParamCheck.ensureState(tabItem != null, "Could not find tabItem " + target + " to destroy");
      // When the activity is finishing, the folder is left untouched, but the item is still
      // unregistered below.
      if (!getActivity().isFinishing()) {
        tabItem.getTabFolder().removeTabItem(tabItem);
      }
      getObjectRegistry().unregister(target);
    }
  }

  /**
   * Follows the UI, its active page and that page's view in turn. Any missing link gives false,
   * and the animating tag counts only when it is a Boolean true.
   */
  private boolean pageIsAnimating() {
    boolean isAnimating = false;
    UI ui = getWidgetToolkit().getObjectRegistry().getObjectByType(UI.class);
    if (ui != null) {
      UIPage uiPage = findObjectById(ui.getActivePageId(), UIPage.class);
      if (uiPage != null) {
        View view = uiPage.getView();
        if (view != null) {
          Object animating = view.getTag(R.id.animating);
          isAnimating = animating instanceof Boolean && (Boolean)animating;
        }
      }
    }
    return isAnimating;
  }

}
