/*
 * Reads nested lists from a flat, typed encoding. A type string such as D[SI]B is parsed once into
 * an Index, which maps each nesting level and element to a data type and slot, while the values
 * themselves sit in the four typed arrays of a BackingStore. createView points a list at one
 * index, and successive views over the same store are laid end to end because each call moves the
 * per-type offsets past the counts of the view before it. The getters look up the Position for the
 * current level, add the offset for its type and read the array; nested lists come back as one
 * reused sublist that shares the offsets and the index.
 */
package com.eclipsesource.tabris.android.internal.toolkit.util;

import java.util.ArrayList;
import java.util.List;

public class ArrayBackedPrimitiveListImpl implements ArrayBackedPrimitiveList {
  /**
   * One element slot. For the four value types, arrayIndex is the slot counted from the start of
   * the view in that type's array; for LIST it is the lookup row of the nested list, and for
   * IGNORE it is 0.
   */
  public static class Position {
    int dataType;
    int arrayIndex;
  }

  /**
   * Holds the four typed value arrays that all views of one run share; values of the same type
   * from successive views follow one another in each array.
   */
  public static class BackingStore {
    private double[] doubles;
    private boolean[] booleans;
    private String[] strings;
    private int[] ints;

    public BackingStore(double[] doubles, boolean[] booleans, String[] strings, int[] ints) {
      this.doubles = doubles;
      this.booleans = booleans;
      this.strings = strings;
      this.ints = ints;
    }

    private double getDouble(int index) {
      return doubles[index];
    }

    private boolean getBoolean(int index) {
      return booleans[index];
    }

    private String getString(int index) {
      return strings[index];
    }

    private int getInteger(int index) {
      return ints[index];
    }

    /**
     * Boxes the value from the array picked by dataType; LIST, IGNORE or any other code leaves the
     * result null, so callers deal with those codes before reaching here.
     */
    private Object get(int dataType, int index) {
      Object result = null;
      switch (dataType) {
        case DOUBLE:
          result = doubles[index];
          break;
        case BOOLEAN:
          result = booleans[index];
          break;
        case STRING:
          result = strings[index];
          break;
        case INTEGER:
          result = ints[index];
          break;
      }
      return result;
    }
  }

  public static abstract class Index {
    abstract Position lookupPosition(int nestingLevel, int index);

    abstract int size(int nestingLevel);

    abstract int countDoubles();

    abstract int countBooleans();

    abstract int countStrings();

    abstract int countIntegers();
  }

  /**
   * Table-driven Index: row 0 of lookup holds the top-level elements, and each further row holds
   * one nested list, numbered in the order its opening bracket appears.
   */
  private static class IndexLookupImpl extends Index {

    private final Position[][] lookup;
    private final int[] size;
    /**
     * Running counters used while populate walks the type string; they are fields so that slot and
     * row numbers continue across recursive calls instead of restarting in each nested list.
     */
    int doubleOffset = 0;
    int booleanOffset = 0;
    int stringOffset = 0;
    int integerOffset = 0;
    int listOffset = 0;
    int doubleCount = 0;
    int booleanCount = 0;
    int stringCount = 0;
    int intCount = 0;

    public IndexLookupImpl(final char[] uintTypes) {
      lookup = initialize(uintTypes);
      size = computeSize(lookup);
    }

    @Override
    public Position lookupPosition(int nestingLevel, int index) {
      return lookup[nestingLevel][index];
    }

    @Override
    public int size(int nestingLevel) {
      return size[nestingLevel];
    }

    @Override
    public int countDoubles() {
      return doubleCount;
    }

    @Override
    public int countBooleans() {
      return booleanCount;
    }

    @Override
    public int countStrings() {
      return stringCount;
    }

    @Override
    public int countIntegers() {
      return intCount;
    }

    private int[] computeSize(Position[][] lookup) {
      int[] result = new int[lookup.length];
      for (int i = 0; i < lookup.length; i++) {
        result[i] = lookup[i].length;
      }
      return result;
    }

    /**
     * Sizes the table to one row per list and fills it, then tallies each value type over the
     * whole string, nested lists included, so the counts describe the entire view.
     */
    private Position[][] initialize(char[] uintTypes) {
      Position[][] result;
      int lists = countLists(uintTypes);
      result = new Position[lists][];
      // Fills one row per list, recursing into nested lists
      populate(result, 0, 0, uintTypes);
      for (char type : uintTypes) {
        if (type == 'D') {
          doubleCount++;
          continue;
        }
        if (type == 'B') {
          booleanCount++;
          continue;
        }
        if (type == 'S') {
          stringCount++;
          continue;
        }
        if (type == 'I') {
          intCount++;
          continue;
        }
      }
      return result;
    }

    /**
     * Reads elements from start into row listIndex until a closing bracket or the end of the
     * string, and returns how many characters it consumed, bracket included. Tracing D[SI]B: D
     * gets double slot 0; at [ row 1 is allocated and the recursive call reads S (string 0), I
     * (int 0) and ], returning 3, so j jumps from 1 to 4 and the loop increment lands on B
     * (boolean 0). Row 0 becomes D, LIST(1), B and row 1 becomes S, I.
     */
    private int populate(Position[][] result, int listIndex, int start, char[] uintTypes) {
      int listCounter = listIndex;
      List<Position> row = new ArrayList<Position>();
      for (int j = start; j < uintTypes.length; j++) {
        Position position = new Position();
        if (uintTypes[j] == 'D') {
          position.dataType = DOUBLE;
          position.arrayIndex = doubleOffset++;
        } else if (uintTypes[j] == 'B') {
          position.dataType = BOOLEAN;
          position.arrayIndex = booleanOffset++;
        } else if (uintTypes[j] == 'S') {
          position.dataType = STRING;
          position.arrayIndex = stringOffset++;
        } else if (uintTypes[j] == 'I') {
          position.dataType = INTEGER;
          position.arrayIndex = integerOffset++;
        } else if (uintTypes[j] == '[') {
          listCounter = ++listOffset;
          // Skipping the consumed characters keeps the nested elements out of this row; the LIST
          // position is added after the recursion, so it takes its own place in this row.
          j += populate(result, listCounter, j + 1, uintTypes);
          position.dataType = LIST;
          position.arrayIndex = listCounter;
        } else if (uintTypes[j] == ']') {
          result[listIndex] = row.toArray(new Position[row.size()]);
          return j - start + 1; // number of characters read, including the closing bracket
        } else if (uintTypes[j] == '?') {
          position.dataType = IGNORE;
          position.arrayIndex = 0;
        }
        row.add(position);
      }
      result[listIndex] = row.toArray(new Position[row.size()]);
      return uintTypes.length;
    }

    /**
     * One row for the top level plus one per opening bracket, for example 3 for D[S[I]].
     */
    private int countLists(char[] uintTypes) {
      int result = 1;
      for (char type : uintTypes) {
        if (type == '[') {
          result++;
        }
      }
      return result;
    }
  }

  private BackingStore data;
  private Index viewIndex;
  // offsets accumulated from the previous views
  private int[] viewOffsets = new int[4];
  /**
   * The single sublist object that get hands out for every nested list element, rebuilt in place
   * on each call; a sublist returned earlier changes when another list element is read.
   */
  ArrayBackedPrimitiveListImpl subList = null;
  private int nestingLevel;

  public static Index createIndex(final char[] uintTypes) {
    return new IndexLookupImpl(uintTypes);
  }

  /**
   * Creates a list view on the data at the given nesting level.
   */
  public ArrayBackedPrimitiveListImpl(int nestingLevel, BackingStore data) {
    this.data = data;
    this.nestingLevel = nestingLevel;
    viewOffsets = new int[4];
    viewOffsets[DOUBLE] = 0;
    viewOffsets[BOOLEAN] = 0;
    viewOffsets[STRING] = 0;
    viewOffsets[INTEGER] = 0;
  }

  /**
   * Sets the list index to given index, advances the offsets past the previous view
   * and returns the current list.
   */
  @Override
  public ArrayBackedPrimitiveList createView(Index index, ArrayBackedPrimitiveList previousView) {
    if (previousView != null) {
      if (!(previousView instanceof ArrayBackedPrimitiveListImpl)) {
        throw new IllegalStateException("Previous view must be an instance of ArrayBackedPrimitiveListImpl.");
      }
      // Advance all offsets past the data of the previous view
      ArrayBackedPrimitiveListImpl bufferedList = (ArrayBackedPrimitiveListImpl)previousView;
      // Example: if the previous index held 2 doubles and 1 string, the doubles of the new view
      // start at slot 2 and its strings at slot 1 of the shared arrays. When previousView is this
      // same object, its viewIndex is still the old one here, which is why the offsets are added
      // before viewIndex is replaced below.
      viewOffsets[DOUBLE] += bufferedList.viewIndex.countDoubles();
      viewOffsets[BOOLEAN] += bufferedList.viewIndex.countBooleans();
      viewOffsets[STRING] += bufferedList.viewIndex.countStrings();
      viewOffsets[INTEGER] += bufferedList.viewIndex.countIntegers();
    } else {
      // A fresh array is assigned, so a sublist handed out earlier keeps the old array and does
      // not see the reset until the next get refreshes it.
      this.viewOffsets = new int[4];
      this.viewOffsets[DOUBLE] = 0;
      this.viewOffsets[BOOLEAN] = 0;
      this.viewOffsets[STRING] = 0;
      this.viewOffsets[INTEGER] = 0;
    }
    // Replaced only after the offsets are updated, because those updates read the counts of the
    // index being left.
    viewIndex = index;
    return this;
  }

  /**
   * Returns the value at the specified index. For nested lists a reused
   * {@link ArrayBackedPrimitiveListImpl} view is returned.
   */
  @Override
  public Object get(int index) {
    // nestingLevel selects this list's lookup row, so index counts positions inside that one list,
    // not in the flat type string.
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    Object result;
    if (position.dataType == LIST) {
      if (subList == null) {
        subList = new ArrayBackedPrimitiveListImpl(position.arrayIndex, data);
      }
      // The reused sublist moves to the nesting level of the list slot read.
      subList.nestingLevel = position.arrayIndex;
      // The offsets array is shared rather than copied, so a later createView on the parent that
      // advances it in place also moves this sublist.
      subList.viewOffsets = viewOffsets;
      subList.viewIndex = viewIndex;
      result = subList;
    } else if (position.dataType == IGNORE) {
      throw new IllegalArgumentException("Cannot access unknown value.");
    } else {
      // Slot numbers in the index are relative to the view, so the type's accumulated offset turns
      // them into positions in the shared arrays.
      result = data.get(position.dataType, position.arrayIndex + viewOffsets[position.dataType]);
    }
    return result;
  }

  @Override
  public PrimitiveList getAsList(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != LIST) {
      throw new IllegalArgumentException("Index " + index + " is not a List.");
    }
    return (PrimitiveList)get(index);
  }

  @Override
  public double getAsDouble(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != DOUBLE) {
      throw new IllegalArgumentException("Index " + index + " is not a double.");
    }
    return data.getDouble(position.arrayIndex + viewOffsets[DOUBLE]);
  }

  @Override
  public float getAsFloat(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != DOUBLE) {
      throw new IllegalArgumentException("Index " + index + " is not a double.");
    }
    // The stored double is narrowed to float, so digits beyond float precision are lost.
    return (float)data.getDouble(position.arrayIndex + viewOffsets[DOUBLE]);
  }

  @Override
  public boolean getAsBoolean(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != BOOLEAN) {
      throw new IllegalArgumentException("Index " + index + " is not a boolean.");
    }
    return data.getBoolean(position.arrayIndex + viewOffsets[BOOLEAN]);
  }

  @Override
  public String getAsString(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != STRING) {
      throw new IllegalArgumentException("Index " + index + " is not a string.");
    }
    return data.getString(position.arrayIndex + viewOffsets[STRING]);
  }

  @Override
  public int getAsInteger(int index) {
    Position position = viewIndex.lookupPosition(nestingLevel, index);
    if (position.dataType != INTEGER) {
      throw new IllegalArgumentException("Index " + index + " is not an integer.");
    }
    return data.getInteger(position.arrayIndex + viewOffsets[INTEGER]);
  }

  @Override
  public List<?> toList() {
    // Make sure to copy the contents into a new list, as the underlying list will be reused.
    List<Object> result = new ArrayList<Object>();
    // Each nested list is converted right after it is read, before the next get can reuse the
    // sublist.
    for (int i = 0; i < size(); i++) {
      Object value = get(i);
      if (value instanceof PrimitiveList) {
        value = ((PrimitiveList)value).toList();
      }
      result.add(value);
    }
    return result;
  }

  @Override
  public int size() {
    // Element count of this list's own row; for D[SI]B the top level has 3 and the sublist has 2.
    return viewIndex.size(nestingLevel);
  }

  /**
   * These counts come from the whole index, so a sublist reports the totals of its entire view,
   * not just its own elements.
   */
  public int countDoubles() {
    return viewIndex.countDoubles();
  }

  public int countInts() {
    return viewIndex.countIntegers();
  }

  public int countBooleans() {
    return viewIndex.countBooleans();
  }

  public int countStrings() {
    return viewIndex.countStrings();
  }
}
