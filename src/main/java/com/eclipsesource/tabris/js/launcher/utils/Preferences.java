/*
 * Preference keys and their defaults. Auto start and the HTTP cache are off, recent URLs start as
 * null, the active tab starts at 1, and the last launched load request has no default.
 */
package com.eclipsesource.tabris.js.launcher.utils;

public class Preferences {

  public static final String PREF_AUTO_START = "tabris_js_launcher_auto_start";
  public static final boolean PREF_AUTO_START_DEFAULT = false;

  public static final String PREF_HTTP_CACHE = "tabris_js_launcher_httpCache";
  public static final boolean PREF_HTTP_CACHE_DEFAULT = false;

  public static final String PREF_RECENT_URLS = "tabris_js_launcher_recent_urls";
  public static final String PREF_RECENT_URLS_DEFAULT = null;

  public static final String PREF_ACTIVE_TAB = "tabris_js_launcher_active_tab";
  public static final int PREF_ACTIVE_TAB_DEFAULT = 1;

  public static final String PREF_LAST_LAUNCHED_LOAD_REQUEST = "tabris_js_launcher_last_launched_load_request";
}
