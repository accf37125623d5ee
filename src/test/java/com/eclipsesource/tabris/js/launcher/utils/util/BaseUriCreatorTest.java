/*
 * Checks that createBaseUri, given the file name package.json, strips a trailing package.json
 * segment or a trailing slash but keeps any other file name, and roots a relative path at a slash.
 */
package com.eclipsesource.tabris.js.launcher.utils.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseUriCreatorTest {

  @Test
  public void dropsTheFileNameAndTrailingSlashOnly() {
    assertEquals("http://127.0.0.1:8080/app", create("http://127.0.0.1:8080/app/package.json"));
    assertEquals("http://127.0.0.1:8080/app", create("http://127.0.0.1:8080/app/"));
    assertEquals("http://127.0.0.1:8080/app/index.json", create("http://127.0.0.1:8080/app/index.json"));
    assertEquals("http://127.0.0.1:8080", create("http://127.0.0.1:8080/"));
    assertEquals("/app", create("app/package.json"));
  }

  private static String create(String url) {
    return BaseUriCreator.createBaseUri(url, "package.json").toString();
  }

}
