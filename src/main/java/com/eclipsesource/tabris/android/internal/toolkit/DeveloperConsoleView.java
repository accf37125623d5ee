/*
 * Builds its two children in code: a list backed by an array adapter that grows with each log
 * entry, and a single-line editor whose keyboard action runs the text through the V8 bridge.
 * Console output arrives through log() and shows up as adapter entries. Scripts can run only after
 * a bridge has been set.
 */
package com.eclipsesource.tabris.android.internal.toolkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eclipsesource.tabris.android.internal.javascript.Console;
import com.eclipsesource.tabris.android.internal.javascript.Console.LogLevel;
import com.eclipsesource.tabris.android.internal.javascript.V8JavaScriptBridge;

/**
 * The developer console: the list of log entries ("LEVEL message") above a line for JavaScript.
 * A line is run when it is sent from the keyboard; it shows as INPUT, its result as OUTPUT and a
 * failure as ERROR.
 */
public class DeveloperConsoleView extends LinearLayout implements Console.ConsoleListener {

  /**
   * One line in the list, shown by the adapter through toString(); for example, level ERROR with
   * message "boom" shows as "ERROR boom".
   */
  public static class LogEntry {

    private final LogLevel level;
    private final String message;

    public LogEntry( LogLevel level, String message ) {
      this.level = level;
      this.message = message;
    }

    @Override
    public String toString() {
      return level + " " + message;
    }
  }

  private final ArrayAdapter<LogEntry> entries;
  private final EditText input;
  private V8JavaScriptBridge javaScriptBridge;

  public DeveloperConsoleView( Context context, AttributeSet attrs ) {
    super(context, attrs);
    setOrientation(VERTICAL);
    entries = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
    ListView list = new ListView(context);
    list.setAdapter(entries);
    // Scrolls to each new entry as it is added.
    list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    // Height 0 with weight 1 lets the list take all the space the input line leaves.
    addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    input = new EditText(context);
    input.setSingleLine();
    input.setHint("JavaScript");
    input.setImeOptions(EditorInfo.IME_ACTION_GO);
    // The action counts as handled only when run() executed something; otherwise false goes back
    // to the keyboard.
    input.setOnEditorActionListener(( view, actionId, event ) -> run());
    addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  public void setJavaScriptBridge( V8JavaScriptBridge javaScriptBridge ) {
    this.javaScriptBridge = javaScriptBridge;
  }

  @Override
  public void log( LogLevel logLevel, String message ) {
    addLogEntry(new LogEntry(logLevel, message));
  }

  public void addLogEntry( LogEntry entry ) {
    entries.add(entry);
  }

  private boolean run() {
    String script = input.getText().toString();
    // With no bridge or only blank text nothing runs, and the text stays in the field.
    if (javaScriptBridge == null || script.trim().isEmpty()) {
      return false;
    }
    // The field is cleared before execution, so even a failing script leaves it empty, with its
    // text kept only in the INPUT entry.
    input.setText("");
    addLogEntry(new LogEntry(LogLevel.INPUT, script));
    try {
      Object result = javaScriptBridge.getRuntime().executeScript(script, "console");
      // A null result shows as "null".
      addLogEntry(new LogEntry(LogLevel.OUTPUT, String.valueOf(result)));
    } catch (RuntimeException e) {
      addLogEntry(new LogEntry(LogLevel.ERROR, e.getMessage()));
    }
    return true;
  }

}
