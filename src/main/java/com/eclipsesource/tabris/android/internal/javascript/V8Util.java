package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.v8.V8Object;

public class V8Util {

  private V8Util() {
    // prevent instantiation
  }

  /**
   * The JSON text of the object, or its string form where JSON shows nothing of it (functions,
   * errors).
   */
  public static String stringify( V8Object object ) {
    Object json = object.getRuntime().getObject("JSON").executeFunction("stringify", object);
    // JSON.stringify gives a non-string for a function and "{}" for an error, and both fall back
    // to toString. A truly empty object {} falls back too.
    return json instanceof String && !"{}".equals(json) ? (String)json : object.toString();
  }

}
