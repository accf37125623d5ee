// Stand-in for the JavaScript engine binding's V8Object (an outside library no registry serves),
// written from the project's callers and running on Rhino: a handle on a JavaScript object.
package com.eclipsesource.v8;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class V8Object extends V8Value {

  /** Creates an empty JavaScript object. */
  public V8Object( V8 runtime ) {
    this(runtime, runtime.call(cx -> cx.newObject(runtime.object)));
  }

  V8Object( V8 runtime, Scriptable object ) {
    super(runtime, object);
  }

  /** Sets a property; the value is converted as V8 describes. */
  public void add( String key, Object value ) {
    // J2V8 has no Object overload; its add takes primitives, strings or V8Values.
    runtime.call(cx -> {
      ScriptableObject.putProperty(object, key, runtime.toJS(cx, value));
      return null;
    });
  }

  /** Returns the property as a handle, or null when it is not an object. */
  public V8Object getObject( String key ) {
    Object value = runtime.call(cx -> ScriptableObject.getProperty(object, key));
    return value instanceof Scriptable ? new V8Object(runtime, (Scriptable)value) : null;
  }

  /** Calls the method with this object as "this" and returns its result as a Java value. */
  public Object executeFunction( String name, Object... args ) {
    // Takes loose Java values; J2V8's executeFunction takes them in a V8Array.
    return runtime.call(cx -> {
      Object[] jsArgs = new Object[args.length];
      for (int i = 0; i < args.length; i++) {
        jsArgs[i] = runtime.toJS(cx, args[i]);
      }
      return runtime.toJava(ScriptableObject.callMethod(cx, object, name, jsArgs));
    });
  }

  /** Adds a JavaScript function of the given name that runs the callback. */
  public void registerJavaMethod( JavaCallback callback, String name ) {
    add(name, new V8Object(runtime, new LambdaFunction(runtime.object, name, 0, ( cx, scope, thiz, args ) -> {
      Object[] javaArgs = new Object[args.length];
      for (int i = 0; i < args.length; i++) {
        javaArgs[i] = runtime.toJava(args[i]);
      }
      return runtime.toJS(cx, callback.invoke(javaArgs));
    })));
  }

  /** Adds a JavaScript function of the given name that runs the callback and returns undefined. */
  public void registerJavaMethod( JavaVoidCallback callback, String name ) {
    registerJavaMethod(( Object... args ) -> {
      callback.invoke(args);
      return null;
    }, name);
  }

  /** The JavaScript String() of the object. */
  @Override
  public String toString() {
    return runtime.call(cx -> Context.toString(object));
  }

}
