/*
 * Formats JavaScript console calls into one string each and passes them to registered listeners
 * together with a log level. Each public level method builds its message through argsToString and
 * toString, then calls the private log, which notifies every listener. error also shows the
 * message in a reused toast when the activity is in debug mode. Listeners come and go through
 * addConsoleListener and removeConsoleListener.
 */
package com.eclipsesource.tabris.android.internal.javascript;

import android.widget.Toast;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Console {

  public enum LogLevel {
    ERROR,
    WARNING,
    INFO,
    LOG,
    DEBUG,
    INPUT,
    OUTPUT
  }

  public interface ConsoleListener {
    void log( LogLevel logLevel, String string );
  }

  /**
   * Kept in registration order; add does no duplicate check, so a listener added twice is notified
   * twice.
   */
  private List<ConsoleListener> consoleListeners;
  private final TabrisActivity activity;
  /**
   * Created lazily on the first error and then reused, so a later error replaces the text of the
   * same toast.
   */
  private Toast toast;

  public Console( TabrisActivity activity ) {
    this.activity = activity;
    consoleListeners = new ArrayList<>();
  }

  public void error( Object... errors ) {
    String message = argsToString(errors);
    log(LogLevel.ERROR, message);
    if (activity.isDebugMode()) {
      showToast(message);
    }
  }

  public void warn( Object... warns ) {
    log(LogLevel.WARNING, argsToString(warns));
  }

  public void info( Object... infos ) {
    log(LogLevel.INFO, argsToString(infos));
  }

  public void log( Object... logs ) {
    log(LogLevel.LOG, argsToString(logs));
  }

  public void debug( Object... debugs ) {
    log(LogLevel.DEBUG, argsToString(debugs));
  }

  /**
   * A null array gives "null", and one argument is returned untrimmed; several arguments are
   * joined by single spaces, e.g. ("a", null, [1, 2]) gives "a null 1 2".
   */
  private String argsToString( Object... args ) {
    final String result;
    if (args == null) {
      result = "null";
    } else if (args.length == 1) {
      result = toString(args[0]);
    } else {
      StringBuilder stringBuilder = new StringBuilder();
      for (int i = 0; i < args.length; i++) {
        stringBuilder.append(toString(args[i]));
        if (i < args.length - 1) {
          stringBuilder.append(' ');
        }
      }
      // Trimming affects only the ends of the joined text, e.g. ("", "x") gives " x", which
      // becomes "x".
      result = stringBuilder.toString().trim();
    }
    return result;
  }

  private String toString( Object obj ) {
    // Lists are joined by spaces, and maps print as "{k: v, k2: v2}"; null entries print "null".
    // Any V8Value is cast to V8Object, so other V8Value kinds would throw ClassCastException here.
    return obj instanceof List ? Joiner.on(" ").useForNull("null").join((List<?>) obj) : obj instanceof Map
        ? "{" + Joiner.on(", ").useForNull("null").withKeyValueSeparator(": ").join((Map<?, ?>) obj) + "}" : obj instanceof V8Value
            ? V8Util.stringify((V8Object) obj) : obj != null ? obj.toString() : "null";
  }

  private void log( LogLevel logLevel, String logMessage ) {
    // Iterating downward by index notifies the most recently added listener first, and a listener
    // that removes itself during the call does not make any other listener get skipped.
    for (int i = consoleListeners.size() - 1; i >= 0; i--) {
      consoleListeners.get(i).log(logLevel, logMessage);
    }
  }

  private void showToast( String message ) {
    if (toast == null) {
      toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
    }
    toast.setText(message);
    toast.show();
  }

  public void addConsoleListener( ConsoleListener consoleListener ) {
    consoleListeners.add(consoleListener);
  }

  public boolean removeConsoleListener( ConsoleListener consoleListener ) {
    return consoleListeners.remove(consoleListener);
  }

}
