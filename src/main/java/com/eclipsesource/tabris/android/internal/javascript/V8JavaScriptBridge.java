package com.eclipsesource.tabris.android.internal.javascript;

import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;
import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JavaScript runtime of an app. The global object is also "window", "console" goes to the
 * Console, and tabris._start gets the client: NativeBridge's methods plus loadAndExecute.
 */
public class V8JavaScriptBridge {

  private final NativeBridge nativeBridge;
  private final V8 runtime;
  private final V8Object client;
  private boolean released;

  public V8JavaScriptBridge( NativeBridge nativeBridge, Console console ) {
    this.nativeBridge = ParamCheck.notNull(nativeBridge, NativeBridge.class);
    ParamCheck.notNull(console, Console.class);
    runtime = new V8();
    // Makes the global object reachable as window, for scripts that expect a browser.
    runtime.add("window", runtime);
    V8Object jsConsole = new V8Object(runtime);
    // Each JavaScript console method forwards its arguments to the Java method of the same name.
    jsConsole.registerJavaMethod((JavaVoidCallback)console::log, "log");
    jsConsole.registerJavaMethod((JavaVoidCallback)console::info, "info");
    jsConsole.registerJavaMethod((JavaVoidCallback)console::warn, "warn");
    jsConsole.registerJavaMethod((JavaVoidCallback)console::error, "error");
    jsConsole.registerJavaMethod((JavaVoidCallback)console::debug, "debug");
    runtime.add("console", jsConsole);
    client = createClient();
  }

  private V8Object createClient() {
    V8Object result = new V8Object(runtime);
    // arg() yields null for a missing argument, so a call with fewer arguments reaches the bridge
    // with nulls, not an exception.
    result.registerJavaMethod((JavaVoidCallback)args -> nativeBridge.create((String)arg(args, 0), (String)arg(args, 1), arg(args, 2)), "create");
    // Results go through plain(), so Properties return to JavaScript as objects.
    result.registerJavaMethod((JavaCallback)args -> plain(nativeBridge.get((String)arg(args, 0), (String)arg(args, 1))), "get");
    result.registerJavaMethod((JavaVoidCallback)args -> nativeBridge.set((String)arg(args, 0), arg(args, 1)), "set");
    result.registerJavaMethod((JavaCallback)args -> plain(nativeBridge.call((String)arg(args, 0), (String)arg(args, 1), arg(args, 2))), "call");
    // Only a real true starts listening. false, a missing flag, or a non-boolean such as 1 all
    // stop it.
    result.registerJavaMethod((JavaVoidCallback)args -> nativeBridge.listen((String)arg(args, 0), (String)arg(args, 1), Boolean.TRUE.equals(arg(args, 2))), "listen");
    result.registerJavaMethod((JavaVoidCallback)args -> nativeBridge.destroy((String)arg(args, 0)), "destroy");
    result.registerJavaMethod((JavaCallback)args -> nativeBridge.load((String)arg(args, 0)), "load");
    result.registerJavaMethod((JavaCallback)args -> loadAndExecute((String)arg(args, 0), arg(args, 1), arg(args, 2)), "loadAndExecute");
    return result;
  }

  /**
   * Runs prefix + the text of the file + suffix with the path as script name. The result has
   * "loadError" (true when the file could not be loaded) and the completion value "executeResult".
   */
  private Map<String, Object> loadAndExecute( String path, Object prefix, Object suffix ) {
    Map<String, Object> result = new LinkedHashMap<>();
    String script = nativeBridge.load(path);
    // loadError is true when load returned null; executeResult is then absent rather than null.
    result.put("loadError", script == null);
    if (script != null) {
      // Using the path as the script name makes errors name the file. The prefix and suffix are
      // joined in their string form.
      result.put("executeResult", runtime.executeScript(prefix + script + suffix, path));
    }
    return result;
  }

  private static Object arg( Object[] args, int index ) {
    return index < args.length ? args[index] : null;
  }

  /** Properties become maps, so they reach JavaScript as objects. */
  private static Object plain( Object value ) {
    if (value instanceof Properties) {
      // Recurses, so Properties nested in maps or lists convert too. A list holding Properties
      // with x=1 becomes [{x: 1}]. Map keys go through String.valueOf, so key 3 becomes "3".
      return plain(((Properties)value).getAll());
    } else if (value instanceof Map) {
      Map<String, Object> result = new LinkedHashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>)value).entrySet()) {
        result.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
      }
      return result;
    } else if (value instanceof Collection) {
      List<Object> result = new ArrayList<>();
      for (Object item : (Collection<?>)value) {
        result.add(plain(item));
      }
      return result;
    }
    return value;
  }

  /** Runs the script in the global scope; a JavaScript error throws an unchecked exception. */
  public void evaluateScript( String script ) {
    runtime.executeScript(script, "script");
  }

  public void start() {
    // tabris must already be defined by a loaded script; _start receives the client built in the
    // constructor.
    runtime.getObject("tabris").executeFunction("_start", client);
  }

  /**
   * Calls tabris._notify(target, eventType, params); true when it returned true. Events that arrive
   * after shutDown, e.g. from work still under way, are not delivered.
   */
  public boolean notifyEvent( String target, String eventType, Map<String, Object> params ) {
    // The runtime must not be used once released, so the flag is checked before anything else.
    if (released) {
      return false;
    }
    return Boolean.TRUE.equals(runtime.getObject("tabris").executeFunction("_notify", target, eventType, plain(params)));
  }

  public void shutDown() {
    released = true;
    runtime.release();
  }

  public V8 getRuntime() {
    return runtime;
  }

}
