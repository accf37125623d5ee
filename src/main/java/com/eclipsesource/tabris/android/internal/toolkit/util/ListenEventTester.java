/*
 * Checks a fixed set of event names against operation properties and a remote object's listeners.
 * handlesEvent asks whether any name is present, requiresListener asks whether any name is
 * enabled, and needsToRemoveListener combines these with the events the target object already
 * listens to.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;

import java.util.ArrayList;
import java.util.List;

public class ListenEventTester {

  private String[] events;

  public ListenEventTester(String[] events) {
    this.events = events;
  }

  public boolean handlesEvent(Properties properties) {
    boolean result = false;
    for (int i = 0; i < events.length; i++) {
      if (properties.hasProperty(events[i])) {
        result = true;
        break;
      }
    }
    return result;
  }

  public boolean requiresListener(Properties properties) {
    boolean result = false;
    for (int i = 0; i < events.length; i++) {
      if (properties.getBooleanSafe(events[i])) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Returns true only when the target listens to at least one of the events, every such event is
   * present in the properties with the value false, and requiresListener finds none of the events
   * set. Example: for a target listening to A alone and no other event set, properties {A: false}
   * give true, while {A: true} or no A at all give false.
   */
  public boolean needsToRemoveListener(ListenOperation operation, TabrisActivity tabris) {
    boolean result = false;
    Properties properties = operation.getProperties();
    RemoteObject remoteObject = tabris.getRemoteObject(operation.getTarget());
    List<String> actives = getActiveEvents(remoteObject);
    for (int j = 0; j < actives.size(); j++) {
      String name = actives.get(j);
      // An active event that is missing or still enabled means the listener stays, so the loop
      // returns false early.
      if (!properties.hasProperty(name) || properties.getBoolean(name)) {
        return result;
      }
    }
    if (!actives.isEmpty() && !requiresListener(properties)) {
      result = true;
    }
    return result;
  }

  private List<String> getActiveEvents(RemoteObject remoteObject) {
    List<String> result = new ArrayList<String>();
    for (int i = 0; i < events.length; i++) {
      String name = events[i];
      if (remoteObject.isListeningToEvent(name)) {
        result.add(name);
      }
    }
    return result;
  }

}
