// Stand-in for the JavaScript engine binding's V8 runtime (an outside library no registry serves),
// written from the project's callers and running on Rhino. The runtime is the global object.
// JavaScript values reach Java as: objects Map<String,Object>, arrays List<Object>, whole numbers
// Integer, other numbers Double, strings String, booleans Boolean, null/undefined null, array
// buffers V8ArrayBuffer, other objects (functions, errors, typed arrays) V8Object. Java Maps, Collections and arrays go to
// JavaScript as objects and arrays, numbers as numbers, V8Values as the value they hold.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.typedarrays.NativeArrayBuffer;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V8 extends V8Object {

  private static final ContextFactory FACTORY = new ContextFactory() {
    @Override
    protected Context makeContext() {
      Context cx = super.makeContext();
      cx.setLanguageVersion(Context.VERSION_ECMASCRIPT);
      cx.setInterpretedMode(true);
      return cx;
    }
  };

  private boolean released;

  public V8() {
    super(null, FACTORY.call(Context::initSafeStandardObjects));
    runtime = this;
  }

  /** Runs the script and returns its completion value as a Java value; JavaScript errors throw. */
  public Object executeScript( String script, String name ) {
    // Errors surface as Rhino exceptions, not J2V8's V8ScriptException.
    return call(cx -> toJava(cx.evaluateString(object, script, name, 1, null)));
  }

  /** Ends the runtime; any later use throws IllegalStateException. */
  public void release() {
    // Only sets the flag; unlike J2V8, nothing is freed and unreleased handles are not reported.
    released = true;
  }

  <T> T call( ContextAction<T> action ) {
    if (released) {
      throw new IllegalStateException("V8 runtime released");
    }
    return FACTORY.call(action);
  }

  /**
   * Objects and arrays become Map and List copies, where J2V8 returns V8Object and V8Array
   * handles.
   */
  Object toJava( Object value ) {
    if (value instanceof Number) {
      double number = ((Number)value).doubleValue();
      if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) {
        return (int)number;
      }
      return number;
    } else if (value instanceof CharSequence) {
      return value.toString();
    } else if (value instanceof NativeArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((NativeArray)value).getLength(); i++) {
        list.add(toJava(ScriptableObject.getProperty((Scriptable)value, i)));
      }
      return list;
    } else if (value instanceof NativeObject) {
      Map<String, Object> map = new LinkedHashMap<>();
      for (Object id : ((NativeObject)value).getIds()) {
        String key = String.valueOf(id);
        map.put(key, toJava(ScriptableObject.getProperty((Scriptable)value, key)));
      }
      return map;
    } else if (value instanceof NativeArrayBuffer) {
      return new V8ArrayBuffer(this, (Scriptable)value);
    } else if (value instanceof Scriptable) {
      return new V8Object(this, (Scriptable)value);
    }
    return value instanceof Boolean ? value : null;
  }

  Object toJS( Context cx, Object value ) {
    if (value instanceof V8Value) {
      return ((V8Value)value).object;
    } else if (value instanceof Map) {
      Scriptable result = cx.newObject(object);
      for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
        ScriptableObject.putProperty(result, String.valueOf(entry.getKey()), toJS(cx, entry.getValue()));
      }
      return result;
    } else if (value instanceof Collection) {
      return toJS(cx, ((Collection<?>)value).toArray());
    } else if (value != null && value.getClass().isArray()) {
      Object[] items = new Object[Array.getLength(value)];
      for (int i = 0; i < items.length; i++) {
        items[i] = toJS(cx, Array.get(value, i));
      }
      return cx.newArray(object, items);
    } else if (value instanceof Number) {
      return ((Number)value).doubleValue();
    } else if (value instanceof Character) {
      return value.toString();
    }
    return value == null || value instanceof String || value instanceof Boolean
        ? value : Context.javaToJS(value, object, cx);
  }

}
