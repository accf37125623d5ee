package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.NotifyOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The remote side's view of a registered object: the events it listens to, and the way to notify
 * them. An event is sent only while it is listened to; the notify methods return what the remote
 * handler returned, or false when nothing was sent. Sending is synchronous.
 */
public class RemoteObject {

  private final String id;
  private final IMessageSender messageSender;
  /**
   * A set: adding an event twice still needs only one removal.
   */
  private final Set<String> listens = new HashSet<>();

  public RemoteObject(final String id, final IMessageSender messageSender) {
    this.id = ParamCheck.notNull(id, "id");
    this.messageSender = ParamCheck.notNull(messageSender, IMessageSender.class);
  }

  public String getId() {
    return id;
  }

  public synchronized void addListen(final String event) {
    // A null event is rejected here, while removeListen and isListeningToEvent accept null.
    listens.add(ParamCheck.notNull(event, "event"));
  }

  public synchronized void removeListen(final String event) {
    listens.remove(event);
  }

  public synchronized boolean isListeningToEvent(final String event) {
    return listens.contains(event);
  }

  public boolean notify(final String event) {
    return send(event, new Properties());
  }

  public boolean notify(final String event, final String key, final Object value) {
    return send(event, new Properties(key, value));
  }

  public boolean notify(final String event, final Map<String, Object> properties) {
    Properties result = new Properties();
    // A null map sends the event with empty properties.
    if (properties != null) {
      result.add(properties);
    }
    return send(event, result);
  }

  private boolean send(final String event, final Properties properties) {
    // The sender is called only while the event is listened to. The lock is held for the check
    // alone, not during the synchronous send.
    return isListeningToEvent(event) && messageSender.sendNotify(new NotifyOperation(id, event, properties));
  }

}
