package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

import java.util.Objects;

/**
 * An event of the target sent to the remote side; the properties are the event's parameters.
 */
public class NotifyOperation extends PropertiesOperation {

  private final String eventType;

  public NotifyOperation(final String target, final String eventType, final Properties properties) {
    super(target, properties);
    this.eventType = eventType;
  }

  public String getEventType() {
    return eventType;
  }

  @Override
  public int hashCode() {
    // A null event type hashes as 0, in line with Objects.equals in equals, so equal notifications
    // give equal hashes.
    return super.hashCode() * 31 + (eventType == null ? 0 : eventType.hashCode());
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast relies on super.equals having already returned false for an object of another
    // class; the event types must match too, null equal to null.
    return super.equals(obj) && (this == obj || Objects.equals(eventType, ((NotifyOperation)obj).eventType));
  }

}
