/*
 * Declares a list view over typed arrays, with static factories for the list at nesting level 0,
 * for the BackingStore that wraps the four arrays, and for an Index parsed from a type string.
 * createView binds a list to an Index and places it after the data of the previous view.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

public interface ArrayBackedPrimitiveList extends PrimitiveList {

  public static class PrimitiveListFactory {
    public static ArrayBackedPrimitiveList create(ArrayBackedPrimitiveListImpl.BackingStore data) {
      return new ArrayBackedPrimitiveListImpl(0, data);
    }
  }
  
  public static class BackingStoreFactory {
    public static ArrayBackedPrimitiveListImpl.BackingStore create(double[] doubles, boolean[] booleans, String[] strings,
        int[] ints) {
      return new ArrayBackedPrimitiveListImpl.BackingStore(doubles, booleans, strings, ints);
    }
  }
  
  public static class IndexFactory {
    public static ArrayBackedPrimitiveListImpl.Index createIndex(char[] uintTypes) {
      return ArrayBackedPrimitiveListImpl.createIndex(uintTypes);
    }
  }

  /**
   * Type codes stored in Position.dataType; DOUBLE through INTEGER (0 to 3) also index the
   * four-slot offsets array of the implementation, while LIST and IGNORE never reach the arrays.
   */
  int DOUBLE = 0;
  int BOOLEAN = 1;
  int STRING = 2;
  int INTEGER = 3;
  int LIST = 4;
  int IGNORE = 5;

  /**
   * Sets the list index to given index, advances the offsets past the previous view
   * and returns the current list.
   */
  ArrayBackedPrimitiveList createView(ArrayBackedPrimitiveListImpl.Index index, ArrayBackedPrimitiveList previousList);
}
