/*
 * Tests ObjectRegistry through a sender that records every notify and reports it handled only for
 * the "handled" event. They check that notifications are sent only for listened event types and
 * return the sender's result. They also check that lookups miss for unknown or null ids, wrong
 * types, replaced objects and unregistered ids.
 */
package com.eclipsesource.tabris.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.NotifyOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ObjectRegistryTest {

  private final List<NotifyOperation> sent = new ArrayList<>();
  private final ObjectRegistry registry = new ObjectRegistry(new IMessageSender() {
    @Override
    public boolean sendNotify(NotifyOperation operation) {
      sent.add(operation);
      // Only the event type "handled" reports success, so the return value of notify shows which
      // events reached a handler.
      return "handled".equals(operation.getEventType());
    }

    @Override
    public void evaluateScript(String script) {
    }

    @Override
    public void shutdown() {
    }
  });

  @Test
  public void notifySendsOnlyListenedEventsAndReturnsTheHandlersResult() {
    Object widget = new Object();
    registry.register("w1", widget, "tabris.TextView");
    RemoteObject remoteObject = registry.getRemoteObjectForObject(widget);

    // Not listened yet, so nothing is sent and notify returns false.
    assertFalse(remoteObject.notify("handled"));
    remoteObject.addListen("handled");
    remoteObject.addListen("other");
    assertTrue(remoteObject.notify("handled"));
    // Sent because it is listened, but false because the sender handles only "handled".
    assertFalse(remoteObject.notify("other", Collections.<String, Object>singletonMap("x", 1)));
    remoteObject.removeListen("handled");
    // After removeListen the event is dropped again, so only two operations are recorded in total.
    assertFalse(remoteObject.notify("handled", "key", "value"));

    assertEquals(2, sent.size());
    assertEquals(new NotifyOperation("w1", "handled", new Properties()), sent.get(0));
    assertEquals(new NotifyOperation("w1", "other", new Properties("x", 1)), sent.get(1));
  }

  @Test
  public void lookupsMissForUnknownIdsWrongTypesAndReplacedObjects() {
    Object first = new Object();
    String second = "second";
    registry.register("w1", first, "T1");
    // Registering under the same id replaces the entry, so the first object can no longer be
    // found.
    registry.register("w1", second, "T2");

    assertNull(registry.getRemoteObjectForObject(first));
    assertSame(second, registry.getObject("w1", String.class));
    // A lookup with a type the object is not an instance of returns null.
    assertNull(registry.getObject("w1", Integer.class));
    assertNull(registry.getObject(null, Object.class));
    assertNull(registry.getObjectType(null));
    assertEquals("T2", registry.getObjectType("w1"));

    // Unregistering clears the type, the remote object and the reverse lookup for the id.
    registry.unregister("w1");
    assertNull(registry.getObjectType("w1"));
    assertNull(registry.getRemoteObject("w1"));
    assertNull(registry.getRemoteObjectForObject(second));
  }

}
