package com.eclipsesource.tabris.client.core;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Objects by id, with the type each was registered under and its RemoteObject. Lookups return
 * null for an unknown (or null) id, and the reverse lookup goes by identity.
 */
public class ObjectRegistry {

  private final IMessageSender messageSender;
  /**
   * Insertion order is kept, so getObjectByType returns the earliest registered match.
   */
  private final Map<String, Entry> entries = new LinkedHashMap<>();
  /**
   * Keyed by identity, so objects that are equal but distinct keep separate entries.
   */
  private final Map<Object, RemoteObject> remoteObjects = new IdentityHashMap<>();

  public ObjectRegistry(final IMessageSender messageSender) {
    this.messageSender = messageSender;
  }

  /**
   * Creates the object's RemoteObject; an id that is registered again replaces the old entry.
   */
  public synchronized void register(final String id, final Object object, final String type) {
    ParamCheck.notNull(object, "object");
    // The old entry under this id is removed first, along with its reverse mapping.
    unregister(ParamCheck.notNull(id, "id"));
    Entry entry = new Entry(object, type, new RemoteObject(id, messageSender));
    entries.put(id, entry);
    // An object registered under a second id maps back to the newest one; the older id's entry
    // stays.
    remoteObjects.put(object, entry.remoteObject);
  }

  public synchronized void unregister(final String id) {
    Entry entry = id == null ? null : entries.remove(id);
    // The reverse mapping is removed only if it still belongs to this entry. This keeps a later
    // registration of the same object under another id intact.
    if (entry != null && remoteObjects.get(entry.object) == entry.remoteObject) {
      remoteObjects.remove(entry.object);
    }
  }

  public synchronized String getObjectType(final String id) {
    Entry entry = getEntry(id);
    return entry == null ? null : entry.type;
  }

  /**
   * Null for an unknown id or an object that is not of the given type.
   */
  public synchronized <T> T getObject(final String id, final Class<T> type) {
    Entry entry = getEntry(id);
    return entry != null && type.isInstance(entry.object) ? type.cast(entry.object) : null;
  }

  /**
   * The first registered object of the given type, or null.
   */
  public synchronized <T> T getObjectByType(final Class<T> type) {
    for (Entry entry : entries.values()) {
      if (type.isInstance(entry.object)) {
        return type.cast(entry.object);
      }
    }
    return null;
  }

  public synchronized RemoteObject getRemoteObject(final String id) {
    Entry entry = getEntry(id);
    return entry == null ? null : entry.remoteObject;
  }

  public synchronized RemoteObject getRemoteObjectForObject(final Object object) {
    return remoteObjects.get(object);
  }

  /**
   * Callers hold the lock; this helper is not synchronized on its own.
   */
  private Entry getEntry(final String id) {
    return id == null ? null : entries.get(id);
  }

  private static class Entry {

    final Object object;
    final String type;
    final RemoteObject remoteObject;

    Entry(final Object object, final String type, final RemoteObject remoteObject) {
      this.object = object;
      this.type = type;
      this.remoteObject = remoteObject;
    }
  }

}
