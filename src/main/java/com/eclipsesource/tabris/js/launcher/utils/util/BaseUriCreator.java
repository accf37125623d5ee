package com.eclipsesource.tabris.js.launcher.utils.util;

import android.net.Uri;

import java.util.List;

/**
 * Creates the base URI of an app: the given url without a trailing file name segment. A relative
 * url such as "app/package.json" gives "/app".
 */
public class BaseUriCreator {

  private BaseUriCreator() {
    // prevent instantiation
  }

  public static Uri createBaseUri(String url, String fileName) {
    Uri uri = Uri.parse(url);
    List<String> segments = uri.getPathSegments();
    int count = segments.size();
    if (count > 0 && segments.get(count - 1).equals(fileName)) {
      count--;
    }
    // Clears the path and rebuilds it from the kept segments.
    Uri.Builder builder = uri.buildUpon().path(null);
    for (int i = 0; i < count; i++) {
      builder.appendPath(segments.get(i));
    }
    return builder.build();
  }

}
