package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.Map;

/**
 * Base for operators on a client T. By default set and listen do nothing, get and call return
 * null, and destroy unregisters the target and drops its listeners.
 */
public abstract class AbstractOperator<T> implements IOperationOperator {

  private final T client;

  public AbstractOperator(final T client) {
    // A null client fails here, so getClient never returns null.
    this.client = ParamCheck.notNull(client, "client");
  }

  protected T getClient() {
    return client;
  }

  protected abstract IWidgetToolkit getWidgetToolkit();

  protected ObjectRegistry getObjectRegistry() {
    return getWidgetToolkit().getObjectRegistry();
  }

  protected ListenerRegistry getListenerRegistry() {
    return getWidgetToolkit().getListenerRegistry();
  }

  /**
   * Null for an unknown or null id and for an object that is not of the given type.
   */
  protected <O> O findObjectById(final String id, final Class<O> type) {
    return getObjectRegistry().getObject(id, type);
  }

  /**
   * The id the object is registered under, or null.
   */
  protected String getObjectId(final Object object) {
    RemoteObject remoteObject = getObjectRegistry().getRemoteObjectForObject(object);
    return remoteObject == null ? null : remoteObject.getId();
  }

  /**
   * An event set to TRUE is listened to from now on, any other value stops it.
   */
  protected void updateListenOnRemoteObject(final ListenOperation operation) {
    RemoteObject remoteObject = getObjectRegistry().getRemoteObject(operation.getTarget());
    // An unknown target fails before any listen state changes.
    ParamCheck.ensureState(remoteObject != null, "Unknown object \"" + operation.getTarget() + "\"");
    for (Map.Entry<String, Object> entry : operation.getProperties().getAll().entrySet()) {
      // Any value other than Boolean TRUE stops listening, including null and the string "true".
      if (Boolean.TRUE.equals(entry.getValue())) {
        remoteObject.addListen(entry.getKey());
      } else {
        remoteObject.removeListen(entry.getKey());
      }
    }
  }

  public void create(final String target, final String type, final Properties properties) {
    // Wraps the arguments in an operation and hands them to the create(CreateOperation) of the
    // subclass.
    create(new CreateOperation(target, type, properties));
  }

  @Override
  public void set(final SetOperation operation) {
  }

  @Override
  public Object get(final String target, final String property) {
    return null;
  }

  @Override
  public void listen(final ListenOperation operation) {
  }

  @Override
  public Object call(final CallOperation operation) {
    return null;
  }

  @Override
  public void destroy(final DestroyOperation operation) {
    // Validated first, so an invalid operation removes nothing.
    ValidationUtil.validateDestroyOperation(operation);
    getObjectRegistry().unregister(operation.getTarget());
    // The listeners go too; otherwise a later object registered under the same id would find them.
    getListenerRegistry().unregisterAll(operation.getTarget());
  }

}
