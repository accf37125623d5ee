/*
 * Wraps a string-keyed HashMap of loosely typed values and offers typed readers over it. Most
 * readers return null when a key is absent or mapped to null, and throw IllegalStateException when
 * the stored value has the wrong type. The Checked variants also reject null, and the Safe
 * variants substitute false, an empty list or an empty Properties. Numbers are read through Number
 * so any numeric type can be narrowed. Fonts, lists, maps and matrices are validated element by
 * element, and nested Properties values let callers walk a tree of maps.
 */
package com.eclipsesource.tabris.client.core.model;

import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Properties {

  private static final String PARAM_KEY = "key";
  /**
   * The doubled quotes produce literal single quotes around the key; the arguments are the key,
   * the expected class name and the actual class name.
   */
  private static final String NOT_INSTANCE_TEXT = "Property ''{0}'' is not an instance of {1} but of {2}";
  private static final String NOT_COLLECTION_INSTANCE_TEXT = "Collection element is not an instance of {0}";

  /**
   * Null values are allowed; hasProperty is the only way to tell a null value from a missing key.
   */
  private final Map<String, Object> propertiesMap;

  /**
   * Unlike add, this constructor does not null-check the key.
   */
  public Properties(final String key, final Object value) {
    this();
    propertiesMap.put(key, value);
  }

  public Properties() {
    propertiesMap = new HashMap<String, Object>();
  }

  public boolean hasProperty(final String key) {
    ParamCheck.notNull(key, PARAM_KEY);
    return propertiesMap.containsKey(key);
  }

  public void add(final String key, final Object value) {
    ParamCheck.notNull(key, PARAM_KEY);
    propertiesMap.put(key, value);
  }

  public void add(final Map<String, Object> properties) {
    ParamCheck.notNull(properties, "properties");
    propertiesMap.putAll(properties);
  }

  /**
   * Read-only view: later adds show through it, and modifying it throws
   * UnsupportedOperationException.
   */
  public Map<String, Object> getAll() {
    return Collections.unmodifiableMap(propertiesMap);
  }

  /**
   * Unchecked cast, so a wrong type surfaces as ClassCastException only where the caller uses the
   * result, not here.
   */
  public <T> T get(final String key) {
    return (T)propertiesMap.get(key);
  }

  public String getString(final String key) {
    // Any CharSequence, such as a StringBuilder, is turned into a String. Any other non-null value
    // goes to getAs with String.class and throws IllegalStateException.
    return propertiesMap.get(key) instanceof CharSequence ? getAs(key, CharSequence.class).toString() : getAs(key, String.class);
  }

  public String getStringChecked(final String key) {
    String value = getString(key);
    // The key is passed as the parameter name, so the failure names the missing property.
    ParamCheck.notNull(value, key);
    return value;
  }

  public Integer getInteger(final String key) {
    Number value = getAs(key, Number.class);
    // intValue truncates, so a stored 12.9 reads as 12.
    return value != null ? value.intValue() : null;
  }

  public Integer getIntegerChecked(final String key) {
    Integer value = getInteger(key);
    ParamCheck.notNull(value, key);
    return value;
  }

  public Boolean getBoolean(final String key) {
    return getAs(key, Boolean.class);
  }

  public boolean getBooleanSafe(final String key) {
    Boolean value = getAs(key, Boolean.class);
    // A missing or null value gives false, but a non-Boolean value still throws through getAs.
    return value == null ? false : value.booleanValue();
  }

  public Float getFloat(final String key) {
    Number value = getAs(key, Number.class);
    return value != null ? value.floatValue() : null;
  }

  public Long getLong(final String key) {
    Number value = getAs(key, Number.class);
    return value != null ? value.longValue() : null;
  }

  /**
   * A List value is read as a positional tuple and a nested Properties as named fields; any other
   * type, or no value, yields null. Any exception while building, such as a short list or a wrong
   * element type, is rethrown as IllegalStateException naming the element.
   */
  public Font getFont(final String key) {
    final Object element = propertiesMap.get(key);
    try {
      return element instanceof List ? createFontFromList((List<Object>)element)
          : element instanceof Properties ? createFontFromProperties((Properties)element) : null;
    } catch(Exception exception) {
      throw new IllegalStateException("Could not create Font from " + element, exception);
    }
  }

  private Font createFontFromProperties(final Properties fontProperties) {
    final Font font = new Font();
    // "family" must be a List whose non-null elements are Strings, otherwise getList throws.
    font.setFamilies(fontProperties.getList("family", String.class));
    font.setWeight(fontProperties.getString("weight"));
    font.setStyle(fontProperties.getString("style"));
    font.setSize(fontProperties.getInteger("size"));
    return font;
  }

  /**
   * The tuple layout is [families, size, bold flag, italic flag]. For example, [["Arial"], 12.5,
   * true, false] gives size 12, weight "bold" and style null. Fewer than four entries throw
   * IndexOutOfBoundsException, which getFont wraps.
   */
  private Font createFontFromList(final List<Object> fontTuple) {
    final Font font = new Font();
    font.setFamilies((List<String>)fontTuple.get(0));
    font.setSize(((Number)fontTuple.get(1)).intValue());
    font.setWeight(getAsStringFromBoolean(fontTuple, 2, "bold"));
    font.setStyle(getAsStringFromBoolean(fontTuple, 3, "italic"));
    return font;
  }

  private String getAsStringFromBoolean(final List<Object> list, final int index, final String value) {
    final Object entry = list.get(index);
    // Only Boolean.TRUE maps to the name; false, null or a non-Boolean entry all give null.
    return entry instanceof Boolean && ((Boolean)entry).booleanValue() ? value : null;
  }

  public <T> List<T> getListSafe(final String key, final Class<T> valueType) {
    List<T> value = getList(key, valueType);
    if (value == null) {
      // The new empty list is only returned, not stored under the key.
      value = new ArrayList<T>();
    }
    return value;
  }

  public <T> List<T> getList(final String key, final Class<T> clazz) {
    ParamCheck.notNull(key, PARAM_KEY);
    List<T> result = null;
    Object value = propertiesMap.get(key);
    if (value != null) {
      if (!List.class.isInstance(value)) {
        throw new IllegalStateException(MessageFormat.format(NOT_INSTANCE_TEXT, key, List.class.getName(), value.getClass().getName()));
      }
      else if (containsOnlyElementsOfType((List<?>)value, clazz)) {
        result = (List<T>)value;
      }
      else if (Number.class.isAssignableFrom(clazz)) {
        result = convertToNumberType((List<T>)value, clazz);
      }
      else {
        throw createCollectionNotOfInstanceException(clazz);
      }
    }
    return result;
  }

  private <T> List<T> convertToNumberType(final List<T> list, final Class<T> valueType) {
    List<Number> result = new ArrayList<Number>();
    for (T object : list) {
      // Unlike the instance test, null entries are not skipped here, so they cause this exception.
      if (!(object instanceof Number)) {
        throw new IllegalStateException("List entry is not of type Number.");
      }
      Number number = (Number)object;
      if (valueType == Integer.class) {
        result.add(Integer.valueOf(number.intValue()));
      } else if (valueType == Float.class) {
        result.add(Float.valueOf(number.floatValue()));
      } else if (valueType == Double.class) {
        result.add(Double.valueOf(number.doubleValue()));
      } else if (valueType == Long.class) {
        result.add(Long.valueOf(number.longValue()));
      } else if (valueType == Short.class) {
        result.add(Short.valueOf(number.shortValue()));
      } else if (valueType == Byte.class) {
        result.add(Byte.valueOf(number.byteValue()));
      }
    }
    return (List<T>)result;
  }

  private IllegalStateException createCollectionNotOfInstanceException(final Class clazz) {
    return new IllegalStateException(MessageFormat.format(NOT_COLLECTION_INSTANCE_TEXT, clazz.getSimpleName()));
  }

  public <T> Map<String, T> getMap(final String key, final Class<T> valueType) {
    ParamCheck.notNull(key, PARAM_KEY);
    Map<String, T> result = null;
    Object value = propertiesMap.get(key);
    if (value != null) {
      if (!Map.class.isInstance(value)) {
        throw new IllegalStateException(MessageFormat.format(NOT_INSTANCE_TEXT, key, Map.class.getName(), value.getClass().getName()));
      } else {
        result = (Map<String, T>)value;
        // Only the values are checked; the cast assumes String keys without inspecting them.
        ensureElementsOfType(result.values(), valueType);
      }
    }
    return result;
  }

  public <T> List<List<T>> getMatrix(final String key, final Class<T> clazz) {
    ParamCheck.notNull(key, PARAM_KEY);
    List<List<T>> result = null;
    Object value = propertiesMap.get(key);
    if (value != null) {
      if (!List.class.isInstance(value)) {
        throw new IllegalStateException(MessageFormat.format(NOT_INSTANCE_TEXT, key, List.class.getName(), value.getClass().getName()));
      } else {
        result = (List<List<T>>)value;
        // Every row must itself be a List before its elements are checked against clazz.
        ensureElementsOfType(result, List.class);
        for (List<?> list : result) {
          ensureElementsOfType(list, clazz);
        }
      }
    }
    return result;
  }

  private boolean containsOnlyElementsOfType(final Collection<?> collection, final Class<?> type) {
    if (collection != null) {
      for (Object element : collection) {
        if (element != null && !type.isInstance(element)) {
          return false;
        }
      }
    }
    return true;
  }

  private void ensureElementsOfType(final Collection<?> collection, final Class<?> type) {
    if (!containsOnlyElementsOfType(collection, type)) {
      throw new IllegalStateException(MessageFormat.format(NOT_COLLECTION_INSTANCE_TEXT, type.getSimpleName()));
    }
  }

  public Properties getProperties(final String key) {
    Object value = propertiesMap.get(key);
    // An absent key and a value of any other type both give null rather than an exception.
    if (!(value instanceof Properties)) {
      value = null;
    }
    return (Properties)value;
  }

  public Properties getPropertiesSafe(final String key) {
    final Object value = propertiesMap.get(key);
    // A fresh empty Properties is created on each call and not stored, so adding to it leaves this
    // object unchanged.
    return (value instanceof Properties) ? (Properties)value : new Properties();
  }

  @Override
  public int hashCode() {
    return propertiesMap.hashCode();
  }

  @Override
  public boolean equals(final Object object) {
    boolean result = false;
    if (object == this) {
      result = true;
    } else if (object != null && object.getClass() == Properties.class) {
      Properties other = (Properties)object;
      result = propertiesMap.equals(other.propertiesMap);
    }
    return result;
  }

  /**
   * Shared typed lookup: a null key is rejected, and a missing or null value gives null. A value
   * that is not an instance of clazz throws with the key and the expected and actual class names.
   */
  private <T> T getAs(final String key, final Class<T> clazz) {
    ParamCheck.notNull(key, PARAM_KEY);
    T result = null;
    Object value = propertiesMap.get(key);
    if (value != null) {
      if (!clazz.isInstance(value)) {
        throw new IllegalStateException(MessageFormat.format(NOT_INSTANCE_TEXT, key, clazz.getName(), value.getClass().getName()));
      } else {
        result = (T)value;
      }
    }
    return result;
  }

  @Override
  public String toString() {
    return "Properties [properties=" + propertiesMap + "]";
  }

}
