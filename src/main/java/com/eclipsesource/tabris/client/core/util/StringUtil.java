package com.eclipsesource.tabris.client.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringUtil {

  private StringUtil() {
  }

  /**
   * False for null, empty and whitespace only strings.
   */
  public static boolean hasContent(final String string) {
    // trim drops all characters up to the space, so " \t\n" is false.
    return string != null && !string.trim().isEmpty();
  }

  /**
   * Reads the whole stream as UTF-8 and closes it.
   */
  public static String toString(final InputStream inputStream) throws IOException {
    // Checked before the try block, so a null stream never reaches close.
    ParamCheck.notNull(inputStream, InputStream.class);
    try {
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int read;
      while ((read = inputStream.read(buffer)) != -1) {
        result.write(buffer, 0, read);
      }
      // Bytes are decoded only once, at the end, so a multi-byte character split across two reads
      // still decodes correctly.
      return result.toString("UTF-8");
    } finally {
      // Closes the stream on both paths, also when read throws.
      inputStream.close();
    }
  }

}
