package com.eclipsesource.tabris.android.internal.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A cookie store kept in the app's shared preferences, so its cookies survive a restart and every
 * instance sees the same cookies. Matching is left to the store of java.net.CookieManager, filled
 * from the preferences on each read.
 */
public class PersistentCookieStore implements CookieStore {

  private static final String PREFERENCES_NAME = "cookies";
  private static final String SEPARATOR = "\n";
  private final SharedPreferences preferences;

  public PersistentCookieStore(Context context) {
    preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /**
   * A cookie without a path gets "/", as CookieManager only sends cookies that have a path. An
   * expired cookie removes the stored one.
   */
  @Override
  public void add(URI uri, HttpCookie cookie) {
    if (cookie.getPath() == null) {
      cookie.setPath("/");
    }
    if (cookie.hasExpired()) {
      remove(uri, cookie);
    } else {
      preferences.edit().putString(uri + SEPARATOR + cookie.getName(), cookie.getValue() + SEPARATOR + cookie.getPath()).apply();
    }
  }

  @Override
  public List<HttpCookie> get(URI uri) {
    return load().get(uri);
  }

  @Override
  public List<HttpCookie> getCookies() {
    return load().getCookies();
  }

  @Override
  public List<URI> getURIs() {
    return load().getURIs();
  }

  @Override
  public boolean remove(URI uri, HttpCookie cookie) {
    String key = uri + SEPARATOR + cookie.getName();
    boolean contained = preferences.contains(key);
    preferences.edit().remove(key).apply();
    return contained;
  }

  @Override
  public boolean removeAll() {
    boolean hadCookies = !preferences.getAll().isEmpty();
    preferences.edit().clear().apply();
    return hadCookies;
  }

  private CookieStore load() {
    CookieStore store = new CookieManager().getCookieStore();
    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
      String[] uriAndName = entry.getKey().split(SEPARATOR, 2);
      String[] valueAndPath = String.valueOf(entry.getValue()).split(SEPARATOR, 2);
      HttpCookie cookie = new HttpCookie(uriAndName[1], valueAndPath[0]);
      cookie.setPath(valueAndPath[1]);
      store.add(URI.create(uriAndName[0]), cookie);
    }
    return store;
  }

}
