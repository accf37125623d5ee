package com.eclipsesource.tabris.client.core.operation;

import com.eclipsesource.tabris.client.core.model.Properties;

/**
 * Turns events of the target on or off; the properties map each event name to a Boolean.
 */
public class ListenOperation extends PropertiesOperation {

  /**
   * ValidationUtil.validateListenOperation rejects null properties, because they carry the event
   * switches.
   */
  public ListenOperation(final String target, final Properties properties) {
    super(target, properties);
  }

}
