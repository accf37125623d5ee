/*
 * Names for the package.json file, its "tabris" entry, and the key under which the loaded file is
 * returned.
 */
package com.eclipsesource.tabris.js.launcher.utils;

public class PackageJson {

  public static final String PACKAGE_JSON = "package.json";
  public static final String PACKAGE_JSON_TABRIS = "tabris";
  public static final String PACKAGE_JSON_TABRIS_JS = "tabris.js";


}
