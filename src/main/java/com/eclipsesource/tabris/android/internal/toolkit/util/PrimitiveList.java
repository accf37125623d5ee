package com.eclipsesource.tabris.android.internal.toolkit.util;

import java.util.List;

/**
 * Abstraction of a list, that hides the implementation and storage details.
 * PrimitiveLists contain simple values and nested lists.
 */
public interface PrimitiveList {

  <T> T get(int index);

  PrimitiveList getAsList(int index);

  double getAsDouble(int index);

  float getAsFloat(int index);

  boolean getAsBoolean(int index);

  String getAsString(int index);

  int getAsInteger(int index);

  /**
   * The returned list may be the backing list itself rather than a copy.
   */
  List<?> toList();

  int size();

}
