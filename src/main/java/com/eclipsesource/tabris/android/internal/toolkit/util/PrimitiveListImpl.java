/*
 * Adapts an ordinary Java list to PrimitiveList. Each typed getter reads the element, checks its
 * runtime class and converts it; on a mismatch, a null element included, it throws
 * IllegalArgumentException naming the index and the value found. Unlike the array-backed view,
 * nothing here is shared or reused between calls.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import java.util.List;

public class PrimitiveListImpl implements PrimitiveList {

  private List<?> list;

  public PrimitiveListImpl(List<?> list) {
    this.list = list;
  }
  
  @Override
  public int size() {
    return list.size();
  }

  @Override
  public int getAsInteger(int index) {
    Object value = list.get(index);
    if (!(value instanceof Number)) {
      throw new IllegalArgumentException("The value at index '" + index
                                         + "' is not a Number. Got: " + value);
    }
    // Any Number is accepted and converted, so a Double of 2.7 yields 2 through intValue, and a
    // Long beyond int range wraps around.
    return ((Number)value).intValue();
  }

  @Override
  public String getAsString(int index) {
    Object value = list.get(index);
    if (!(value instanceof String)) {
      throw new IllegalArgumentException("The value at index '" + index
                                         + "' is not a String. Got: " + value);
    }
    return (String)value;
  }

  @Override
  public boolean getAsBoolean(int index) {
    Object value = list.get(index);
    if (!(value instanceof Boolean)) {
      throw new IllegalArgumentException("The value at index '" + index
                                         + "' is not a Boolean. Got: " + value);
    }
    return (Boolean)value;
  }

  @Override
  public double getAsDouble(int index) {
    Object value = list.get(index);
    if (!(value instanceof Number)) {
      throw new IllegalArgumentException("The value at index '" + index
                                         + "' is not a Number. Got: " + value);
    }
    return ((Number)value).doubleValue();
  }

  @Override
  public float getAsFloat(int index) {
    Object value = list.get(index);
    if (!(value instanceof Number)) {
      throw new IllegalArgumentException("The value at index '" + index
                                         + "' is not a Number. Got: " + value);
    }
    return ((Number)value).floatValue();
  }

  @Override
  public PrimitiveList getAsList(int index) {
    Object value = list.get(index);
    if (!(value instanceof List<?>)) {
      throw new IllegalArgumentException("The value at index '" + index
                                         + "' is not a List. Got: " + value);
    }
    // A new wrapper is made on each call, around the nested list itself rather than a copy.
    return new PrimitiveListImpl((List<?>)value);
  }

  @Override
  public Object get(int index) {
    return list.get(index);
  }

  @Override
  public List<?> toList() {
    // Returns the wrapped list itself rather than a copy, so changes made through the result reach
    // this object.
    return list;
  }
}
