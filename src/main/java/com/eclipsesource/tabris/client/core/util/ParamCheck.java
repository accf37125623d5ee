package com.eclipsesource.tabris.client.core.util;

/**
 * Argument checks; a failed check throws with a message that names the argument, since callers
 * such as NativeBridge show the message to the app.
 */
public final class ParamCheck {

  private ParamCheck() {
  }

  public static <T> T notNull(final T value, final String name) {
    if (value == null) {
      throw new IllegalArgumentException(name + " must not be null");
    }
    return value;
  }

  /**
   * Uses the simple class name as the argument name, e.g. "InputStream must not be null".
   */
  public static <T> T notNull(final T value, final Class<?> type) {
    return notNull(value, type.getSimpleName());
  }

  public static String notNullOrEmpty(final String value, final String name) {
    // Null is reported as null before emptiness is checked; a whitespace-only string passes.
    if (notNull(value, name).isEmpty()) {
      throw new IllegalArgumentException(name + " must not be empty");
    }
    return value;
  }

  public static void ensureState(final boolean condition, final String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }

}
