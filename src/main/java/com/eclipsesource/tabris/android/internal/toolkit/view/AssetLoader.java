package com.eclipsesource.tabris.android.internal.toolkit.view;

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

  void load(String assetPath) {
    String content;
    try {
      content = StringUtil.toString(activity.getAssets().open(assetPath));
    } catch (IOException e) {
      httpRequest.notifyStateChange("error");
      return;
    }
    Map<String, Object> headers = new HashMap<>();
    headers.put("state", "headers");
    headers.put("code", 200);
    headers.put("message", "OK");
    headers.put("headers", new HashMap<String, String>());
    httpRequest.notifyEvent("StateChange", headers);
    httpRequest.notifyStateChange("loading");
    Map<String, Object> finished = new HashMap<>();
    finished.put("state", "finished");
    finished.put("response", content);
    httpRequest.notifyEvent("StateChange", finished);
  }

}
