package com.eclipsesource.tabris.android.internal.toolkit.view;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.client.core.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a file from the app assets for an HttpRequest and reports it with the same StateChange
 * sequence as a network response: headers, loading and finished, or error.
 */
class AssetLoader {

  private final TabrisActivity activity;
  private final HttpRequest httpRequest;

  AssetLoader(TabrisActivity activity, HttpRequest httpRequest) {
    this.activity = activity;
    this.httpRequest = httpRequest;
  }

  /**
   * Reads off the main thread and reports on it, as a network response does.
   */
  void load(String assetPath) {
    // Each load runs on a thread of its own, so reports of two loads can arrive in either order.
    new Thread(() -> {
      try {
        // A missing asset throws IOException and is reported as an error.
        String content = StringUtil.toString(activity.getAssets().open(assetPath));
        activity.getWidgetToolkit().executeInUiThread(() -> notifyLoaded(content));
      } catch (IOException e) {
        activity.getWidgetToolkit().executeInUiThread(() -> httpRequest.notifyStateChange("error"));
      }
    }).start();
  }

  private void notifyLoaded(String content) {
    Map<String, Object> headers = new HashMap<>();
    headers.put(PROP_STATE, "headers");
    // A found asset always reports 200 OK with empty headers.
    headers.put(PROP_CODE, 200);
    headers.put(PROP_MESSAGE, "OK");
    headers.put(PROP_HEADERS, new HashMap<String, String>());
    httpRequest.notifyEvent(EVENT_STATE_CHANGE, headers);
    // This follows the order of a network response: headers, then loading, then finished with the
    // content.
    httpRequest.notifyStateChange("loading");
    Map<String, Object> finished = new HashMap<>();
    finished.put(PROP_STATE, "finished");
    finished.put(PROP_RESPONSE, content);
    httpRequest.notifyEvent(EVENT_STATE_CHANGE, finished);
  }

}
