package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Native listener instances attached to an object, kept under the object's id so they can be found
 * again to detach them. Lookups match by type.isInstance, first registered first.
 */
public class ListenerRegistry {

  private final Map<String, List<Object>> listeners = new HashMap<>();

  public synchronized void registerListener(final String id, final Object listener) {
    ParamCheck.notNull(id, "id");
    ParamCheck.notNull(listener, "listener");
    List<Object> list = listeners.get(id);
    if (list == null) {
      list = new ArrayList<>();
      listeners.put(id, list);
    }
    // Duplicates are kept; a listener registered twice needs two removals.
    list.add(listener);
  }

  /**
   * Removes and returns the first listener of the given type, or null if there is none.
   */
  public synchronized <T> T unregisterListener(final String id, final Class<T> type) {
    List<Object> list = listeners.get(id);
    if (list != null) {
      for (Iterator<Object> iterator = list.iterator(); iterator.hasNext(); ) {
        Object listener = iterator.next();
        // Only the first match is removed. A list left empty stays in the map until unregisterAll.
        if (type.isInstance(listener)) {
          iterator.remove();
          return type.cast(listener);
        }
      }
    }
    return null;
  }

  public synchronized <T> T getListener(final String id, final Class<T> type) {
    List<Object> list = listeners.get(id);
    if (list != null) {
      for (Object listener : list) {
        if (type.isInstance(listener)) {
          return type.cast(listener);
        }
      }
    }
    return null;
  }

  public synchronized void unregisterAll(final String id) {
    // An unknown id is a no-op.
    listeners.remove(id);
  }

}
