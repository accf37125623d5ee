/*
 * Turns create operations for the TabFolder type into TabFolder views and tears them down together
 * with their children. The tab position is fixed at creation from the tabBarLocation and style
 * properties. A Selection listen is added right away, which is why both listener hooks are left
 * empty. Destroying a folder first destroys every control id it reports, then every tab item, and
 * only then the folder itself. Each child goes through the operator registered for its type in the
 * object registry.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.TabFolderPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabFolder;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabItem;
import com.eclipsesource.tabris.client.core.IOperationOperator;
import com.eclipsesource.tabris.client.core.IOperator;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.List;
import java.util.Set;

public class TabFolderOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.TabFolder";

  private static final String LOCATION_HIDDEN = "hidden";
  private static final String STYLE_BOTTOM = "BOTTOM";

  private final IPropertyHandler propertyHandler;

  public TabFolderOperator(TabrisActivity activity) {
    super(activity);
    propertyHandler = new TabFolderPropertyHandler<>(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler(Object view) {
    return propertyHandler;
  }

  @Override
  public void create(CreateOperation operation) {
    ValidationUtil.validateCreateOperation(operation);

    // The position is passed to the constructor, so it is decided once here from the create
    // properties.
    TabFolder tabFolder = new TabFolder(getActivity(), getTabPosition(operation.getProperties()));
    initiateNewView(operation, tabFolder);
    getActivity().getRemoteObject(tabFolder).addListen("Selection");
  }

  /**
   * "hidden" outranks the style list. tabBarLocation "hidden" with style ["BOTTOM"] gives HIDDEN.
   * No tabBarLocation with style ["BOTTOM"] gives BOTTOM. Any other case, such as tabBarLocation
   * "top" with no BOTTOM in the style, gives TOP.
   */
  private TabFolder.TabPosition getTabPosition(Properties properties) {
    String tabBarLocation = properties.getString("tabBarLocation");
    if (tabBarLocation != null && tabBarLocation.equals(LOCATION_HIDDEN)) {
      return TabFolder.TabPosition.HIDDEN;
    }
    if (properties.getListSafe("style", String.class).contains(STYLE_BOTTOM)) {
      return TabFolder.TabPosition.BOTTOM;
    } else {
      return TabFolder.TabPosition.TOP;
    }
  }

  @Override
  protected void attachSelectionListener(ListenOperation operation) {
    // selection is always listened to, see create
  }

  @Override
  protected void removeSelectionListener(ListenOperation operation) {
    // selection is always listened to, see create
  }

  @Override
  public void destroy(DestroyOperation operation) {
    ValidationUtil.validateDestroyOperation(operation);
    TabFolder tabFolder = (TabFolder)findViewByTarget(operation);
    // Controls go first, then tab items, and super.destroy runs last, after every child has been
    // handed its own destroy operation.
    destroyControls(tabFolder);
    destroyTabItems(tabFolder);
    super.destroy(operation);
  }

  private void destroyControls(TabFolder tabFolder) {
    Set<String> controlIds = tabFolder.getControlIds();
    for (String controlId : controlIds) {
      destroyObject(controlId);
    }
  }

  private void destroyTabItems(TabFolder tabFolder) {
    List<TabItem> tabItems = tabFolder.getTabItems();
    // Backwards, since each destroy removes its item from this live list.
    for (int i = tabItems.size() - 1; i >= 0; i--) {
      TabItem tabItem = tabItems.get(i);
      // Tab items are held as objects, so each id is read from the remote object the registry
      // keeps for that item.
      String id = getObjectRegistry().getRemoteObjectForObject(tabItem).getId();
      destroyObject(id);
    }
  }

  /**
   * Builds a DestroyOperation for one id and routes it to the operator registered for that id's
   * type. An id with no registered type is skipped silently, and an operator that is not an
   * IOperationOperator receives nothing.
   */
  private void destroyObject(String objectId) {
    String type = getObjectRegistry().getObjectType(objectId);
    if (type != null) {
      DestroyOperation destroyOperation = new DestroyOperation(objectId);
      IOperator operator = getWidgetToolkit().getOperatorRegistry().get(type);
      if (operator instanceof IOperationOperator) {
        ((IOperationOperator)operator).destroy(destroyOperation);
      }
    }
  }
}
