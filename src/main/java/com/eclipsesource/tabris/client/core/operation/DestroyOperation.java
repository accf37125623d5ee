/*
 * Operation asking for its target to be destroyed; it carries only the target string.
 */
package com.eclipsesource.tabris.client.core.operation;

public class DestroyOperation extends Operation {

  public static final String ACTION = "destroy";

  @Deprecated
  public DestroyOperation() {
    super();
  };

  public DestroyOperation(final String target) {
    super(target);
  }

}
