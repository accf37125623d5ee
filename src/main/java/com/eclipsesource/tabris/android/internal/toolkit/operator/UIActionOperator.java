/*
 * Manages actions that belong to a UI object named by their parent id. Create builds the action,
 * registers it with a Selection listen, adds it to its UI and then applies title, image, enabled,
 * visibility and placement priority. Each of those setters acts only when its property is present
 * and then asks the UI to update its actions; the image does this later, from its load callback.
 * Get reads the same properties back and passes unknown names to the inherited get.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.graphics.drawable.BitmapDrawable;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.ImageProviderListenerAdapter;
import com.eclipsesource.tabris.android.internal.toolkit.util.ImageUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.UI;
import com.eclipsesource.tabris.android.internal.toolkit.view.UIAction;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.List;

public class UIActionOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.Action";

  public UIActionOperator(TabrisActivity activity) {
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
    ParamCheck.notNull(properties, Properties.class);

    UIAction actionBarAction = createAction(properties);
    registerAction(operation, actionBarAction);
    // Properties are applied after the action is registered and added, so each setter's
    // updateActions runs on a UI that already holds the action.
    applyProperties(actionBarAction, properties);
  }

  /**
   * The parent id is required here, because every later step reaches the UI through it.
   */
  protected UIAction createAction(Properties properties) {
    String parentId = properties.getStringChecked("parent");
    return new UIAction(parentId);
  }

  /**
   * This method is protected like createAction and applyProperties, so a subclass can change how
   * actions are built, registered or styled. Every action gets a Selection listen at registration.
   */
  protected void registerAction(CreateOperation operation, UIAction action) {
    getObjectRegistry().register(operation.getTarget(), action, getType());
    getObjectRegistry().getRemoteObjectForObject(action).addListen("Selection");
    getUi(action).addAction(action);
  }

  @Override
  public void destroy(DestroyOperation operation) {
    ValidationUtil.validateDestroyOperation(operation);
    UIAction action = findObjectById(operation.getTarget(), UIAction.class);
    // The action leaves its UI before its id is unregistered.
    getUi(action).removeAction(action);
    getObjectRegistry().unregister(operation.getTarget());
  }

  @Override
  public void set(SetOperation operation) {
    ValidationUtil.validateSetOperation(operation);
    UIAction action = findObjectById(operation.getTarget(), UIAction.class);
    applyProperties(action, operation.getProperties());
  }

  protected void applyProperties(UIAction action, Properties properties) {
    setTitle(action, properties);
    setImage(action, properties);
    setEnabled(action, properties);
    setVisible(action, properties);
    setPlacementPriority(action, properties);
  }

  private void setTitle(final UIAction action, Properties properties) {
    String title = properties.getString("title");
    if (title != null) {
      action.setTitle(title);
      getUi(action).updateActions();
    }
  }

  private void setImage(final UIAction action, Properties properties) {
    // The tuple is loaded asynchronously. Until the callback fires, the action keeps its previous
    // image and the UI is not updated for it.
    List<Object> imageTuple = properties.getList("image", Object.class);
    if (imageTuple != null) {
      getActivity().getWidgetToolkit().getImageProvider().load(imageTuple, new ImageProviderListenerAdapter() {
        @Override
        public void onImageLoaded(BitmapDrawable bitmapDrawable) {
          action.setImage(bitmapDrawable);
          getUi(action).updateActions();
        }
      });
    }
  }

  private void setEnabled(UIAction action, Properties properties) {
    final Boolean isEnabled = properties.getBoolean("enabled");
    if (isEnabled != null) {
      action.setEnabled(isEnabled);
      getUi(action).updateActions();
    }
  }

  private void setVisible(UIAction action, Properties properties) {
    final Boolean isVisible = properties.getBoolean("visibility");
    if (isVisible != null) {
      action.setVisible(isVisible);
      getUi(action).updateActions();
    }
  }

  /**
   * Any string that is not exactly a PlacementPriority constant name makes valueOf throw. That
   * error is swallowed, the old priority stays, and updateActions still runs.
   */
  private void setPlacementPriority(UIAction action, Properties properties) {
    final String priority = properties.getString("placementPriority");
    if (priority != null) {
      try {
        action.setPlacementPriority(UIAction.PlacementPriority.valueOf(priority));
      } catch (Exception ignored) {
      }
      getUi(action).updateActions();
    }
  }

  /**
   * The UI is looked up on every call rather than cached, so it is whatever the registry holds for
   * the parent id at that moment.
   */
  private UI getUi(UIAction action) {
    return findObjectById(action.getParentId(), UI.class);
  }

  @Override
  public Object get(String target, String property) {
    ParamCheck.notNull(target, "target");
    ParamCheck.notNull(property, "property");
    UIAction uiAction = findObjectById(target, UIAction.class);
    Object res;
    // "visibility" maps to isVisible, and "image" turns the stored drawable back into an image
    // tuple. Any other name goes to the inherited get.
    switch (property) {
      case "title":
        res = uiAction.getTitle();
        break;
      case "image":
        res = ImageUtil.drawableToImageTuple(getWidgetToolkit(), uiAction.getImage());
        break;
      case "visibility":
        res = uiAction.isVisible();
        break;
      case "enabled":
        res = uiAction.isEnabled();
        break;
      case "placementPriority":
        res = uiAction.getPlacementPriority().toString();
        break;
      default:
        res = super.get(target, property);
        break;
    }
    return res;
  }

}
