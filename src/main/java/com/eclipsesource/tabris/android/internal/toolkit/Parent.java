/*
 * Contract for containers that accept child objects and list them.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import java.util.List;

public interface Parent {

  void addChild(Object child);
  List<Object> getChildren();
}
