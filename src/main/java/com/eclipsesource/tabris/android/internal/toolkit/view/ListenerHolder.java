package com.eclipsesource.tabris.android.internal.toolkit.view;

import java.util.ArrayList;

/**
 * Holds listeners in the order they were added, each at most once; removing one calls
 * onChildListenerRemoved.
 */
public class ListenerHolder<T> {

  private final ArrayList<T> listeners = new ArrayList<>();

  public void addListener(T listener) {
    // contains compares with equals, so an equal listener is not added twice.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(T listener) {
    // Only a listener that was held triggers onChildListenerRemoved.
    if (listeners.remove(listener)) {
      onChildListenerRemoved(listener);
    }
  }

  public ArrayList<T> getListeners() {
    // This is the live list, so changes to it bypass both checks.
    return listeners;
  }

  protected void onChildListenerRemoved(T listener) {
    // may be overridden by subclasses
  }

}
