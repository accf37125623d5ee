/*
 * Shared behaviour for operators whose objects are Android views. Subclasses create their view and
 * hand it to initiateNewView, which validates it, registers it, attaches it to its parent and
 * applies properties. listen() maps each event flag to a native listener: click for selection, a
 * layout change listener for resize, and touch and focus listeners combined under one
 * CompositeTouchListener per view. All of these are tracked in the listener registry under the
 * widget id. destroy() detaches the view before the base class cleans up.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.view.View;
import android.view.ViewGroup;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.Parent;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.util.ListenEventTester;
import com.eclipsesource.tabris.android.internal.toolkit.view.CompositeTouchListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.FocusTrackingListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.LayoutChangeListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.TabrisOnTouchListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.TouchEventTouchListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.ViewClickListener;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.Operation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Base for operators whose objects are views: puts a new view into its parent, attaches the
 * native listener for each event the app listens to, and takes the view out again on destroy.
 */
public abstract class AbstractWidgetOperator extends AbstractAndroidOperator {

  /**
   * Events served by one TouchEventTouchListener per widget; the tester decides whether a listen
   * operation mentions any of them and whether the listener is still needed.
   */
  private static final ListenEventTester TOUCH_EVENTS = new ListenEventTester(new String[] {
    EVENT_TOUCH_START, EVENT_TOUCH_MOVE, EVENT_TOUCH_END, EVENT_TOUCH_CANCEL, EVENT_LONG_PRESS
  });
  /**
   * Focus and blur share the toolkit's focus tracking listener in the same way.
   */
  private static final ListenEventTester FOCUS_EVENTS = new ListenEventTester(new String[] {
    EVENT_FOCUS, EVENT_BLUR
  });

  public AbstractWidgetOperator(final TabrisActivity activity) {
    super(activity);
  }

  /**
   * Registers the view under the target and the operation's type, adds it to the object named by
   * "parent" and applies all properties. The view gets a generated view id, which relative layout
   * rules between siblings need.
   */
  protected void initiateNewView(final CreateOperation operation, final View view) {
    ValidationUtil.validateCreateOperation(operation);
    // Without properties an empty set is used, so the view gets no parent and the handler applies
    // nothing.
    Properties properties = operation.getProperties() == null ? new Properties() : operation.getProperties();
    // The parent is resolved before anything is registered, so an unknown parent fails without
    // leaving a half-created widget in the registry.
    Object parent = findParent(properties.getString(PROP_PARENT));
    if (view.getId() == View.NO_ID) {
      view.setId(View.generateViewId());
    }
    getObjectRegistry().register(operation.getTarget(), view, operation.getType());
    // findParent returns one of these two types or null; with no parent the view stays registered
    // but unattached.
    if (parent instanceof ViewGroup) {
      ((ViewGroup)parent).addView(view);
    } else if (parent instanceof Parent) {
      ((Parent)parent).addChild(view);
    }
    IPropertyHandler handler = getPropertyHandler(view);
    // Operators without a property handler apply no properties at all.
    if (handler != null) {
      handler.set(view, properties);
    }
  }

  private Object findParent(final String parentId) {
    Object parent = null;
    // No parent id means no parent, but a given id must name a ViewGroup or a Parent or
    // ensureState fails.
    if (parentId != null) {
      parent = findObjectById(parentId, Object.class);
      ParamCheck.ensureState(parent instanceof ViewGroup || parent instanceof Parent,
                             "The parent \"" + parentId + "\" is unknown or holds no children");
    }
    return parent;
  }

  protected View findViewByTarget(final Operation operation) {
    return findObjectById(operation.getTarget(), View.class);
  }

  /**
   * Attaches or removes the native listeners first, because the touch and focus listeners are
   * removed only when the events that are listened to now are all turned off.
   */
  @Override
  public void listen(final ListenOperation operation) {
    ValidationUtil.validateListenOperation(operation);
    Properties properties = operation.getProperties();
    Boolean selection = properties.getBoolean(EVENT_SELECTION);
    // A null flag means the operation does not mention the event; true attaches and false removes.
    if (selection != null) {
      if (selection) {
        attachSelectionListener(operation);
      } else {
        removeSelectionListener(operation);
      }
    }
    Boolean modify = properties.getBoolean(EVENT_MODIFY_LOWERCASE);
    if (modify != null) {
      if (modify) {
        attachModifyListener(operation);
      } else {
        removeModifyListener(operation);
      }
    }
    Boolean resize = properties.getBoolean(EVENT_RESIZE);
    if (resize != null) {
      listenResize(operation, resize);
    }
    if (TOUCH_EVENTS.handlesEvent(properties)) {
      listenTouch(operation, TOUCH_EVENTS.requiresListener(properties));
    }
    if (FOCUS_EVENTS.handlesEvent(properties)) {
      listenFocus(operation, FOCUS_EVENTS.requiresListener(properties));
    }
    super.listen(operation);
  }

  protected void attachSelectionListener(final ListenOperation operation) {
    // Replaces any click listener the view already had.
    findViewByTarget(operation).setOnClickListener(new ViewClickListener(getActivity()));
  }

  protected void removeSelectionListener(final ListenOperation operation) {
    findViewByTarget(operation).setOnClickListener(null);
  }

  protected void attachModifyListener(final ListenOperation operation) {
    // views without text send no modify event
  }

  protected void removeModifyListener(final ListenOperation operation) {
    // views without text send no modify event
  }

  private void listenResize(final ListenOperation operation, final boolean listen) {
    View view = findViewByTarget(operation);
    // The old listener is removed before anything else, so listening twice does not stack two
    // listeners and false simply removes it.
    LayoutChangeListener listener = getListenerRegistry().unregisterListener(operation.getTarget(), LayoutChangeListener.class);
    view.removeOnLayoutChangeListener(listener);
    if (listen) {
      listener = new LayoutChangeListener(getActivity());
      view.addOnLayoutChangeListener(listener);
      getListenerRegistry().registerListener(operation.getTarget(), listener);
    }
  }

  private void listenTouch(final ListenOperation operation, final boolean required) {
    String id = operation.getTarget();
    // At most one TouchEventTouchListener per widget; a second request while one is registered
    // does nothing.
    if (required && getListenerRegistry().getListener(id, TouchEventTouchListener.class) == null) {
      addTouchListener(operation, new TouchEventTouchListener(getActivity(), findViewByTarget(operation)));
    } else if (!required && TOUCH_EVENTS.needsToRemoveListener(operation, getActivity())) {
      removeTouchListener(operation, TouchEventTouchListener.class);
    }
  }

  private void listenFocus(final ListenOperation operation, final boolean required) {
    String id = operation.getTarget();
    if (required && getListenerRegistry().getListener(id, FocusTrackingListener.class) == null) {
      // The listener comes from the toolkit and is the same object for every widget; it joins the
      // touch chain and also becomes the view's focus change listener.
      FocusTrackingListener listener = getWidgetToolkit().getFocusTrackingListener();
      addTouchListener(operation, listener);
      findViewByTarget(operation).setOnFocusChangeListener(listener);
    } else if (!required && FOCUS_EVENTS.needsToRemoveListener(operation, getActivity())) {
      removeTouchListener(operation, FocusTrackingListener.class);
      // Setting null drops whatever focus change listener the view has.
      findViewByTarget(operation).setOnFocusChangeListener(null);
    }
  }

  private void addTouchListener(final ListenOperation operation, final TabrisOnTouchListener listener) {
    String id = operation.getTarget();
    // Each view gets one CompositeTouchListener, created on first use and set as its only touch
    // listener, so later listeners join it instead of replacing each other.
    CompositeTouchListener compositeListener = getListenerRegistry().getListener(id, CompositeTouchListener.class);
    if (compositeListener == null) {
      compositeListener = new CompositeTouchListener();
      findViewByTarget(operation).setOnTouchListener(compositeListener);
      getListenerRegistry().registerListener(id, compositeListener);
    }
    compositeListener.addListener(listener);
    // The inner listener is registered under the id too, so later lookups by its class find it.
    getListenerRegistry().registerListener(id, listener);
  }

  private void removeTouchListener(final ListenOperation operation, final Class<? extends TabrisOnTouchListener> type) {
    String id = operation.getTarget();
    TabrisOnTouchListener listener = getListenerRegistry().unregisterListener(id, type);
    CompositeTouchListener compositeListener = getListenerRegistry().getListener(id, CompositeTouchListener.class);
    // Nothing is removed when either listener is missing, and the composite itself stays on the
    // view.
    if (listener != null && compositeListener != null) {
      compositeListener.removeListener(listener);
    }
  }

  /**
   * Takes the view out of its parent, then drops its listeners and unregisters it. Children are
   * not destroyed here.
   */
  @Override
  public void destroy(final DestroyOperation operation) {
    ValidationUtil.validateDestroyOperation(operation);
    View view = findViewByTarget(operation);
    // A view that is not found, or whose parent is not a ViewGroup, is not taken out here.
    if (view != null && view.getParent() instanceof ViewGroup) {
      ((ViewGroup)view.getParent()).removeView(view);
    }
    super.destroy(operation);
  }

}
