/*
 * Extends the text view handling for editable text fields. set turns the widget's ModifyListener
 * off while the inherited text properties are applied, then sets the hint, editability, length
 * limit and focus. It computes the input type twice, first from the top-level properties and then
 * from the custom data. Keyboard names are mapped to InputType bit patterns through two parallel
 * tables, and get decodes those bits back into the same names and flags.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.ModifyListener;
import com.eclipsesource.tabris.client.core.RemoteObject;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Property handler for text inputs: message (the hint), editable, maxChars, focused, and the
 * keyboard ("default", "ascii", "email", "url", "number", "decimal", "phone",
 * "numbersAndPunctuation"), autoCorrect and autoCapitalize, which are also read from the custom
 * data. Text set here is not reported back as a modify event.
 */
public class TextInputPropertyHandler<T extends EditText> extends TextViewPropertyHandler<T> {

  /**
   * Parallel to KEYBOARD_TYPES: the name at index i selects the bits at index i, and index 0 is
   * the fallback for names not in the list.
   */
  private static final String[] KEYBOARDS = {
    "default", "ascii", "email", "url", "number", "decimal", "phone", "numbersAndPunctuation"
  };
  private static final int[] KEYBOARD_TYPES = {
    InputType.TYPE_CLASS_TEXT,
    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
    InputType.TYPE_CLASS_NUMBER,
    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
    InputType.TYPE_CLASS_PHONE,
    InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
  };
  /**
   * The bits a keyboard choice owns: class, variation and the decimal and signed number flags.
   * They are cleared before a new keyboard is written so no bits of the old one linger.
   */
  private static final int KEYBOARD_MASK = InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION
                                           | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
  /**
   * The flags written by autoCorrect and autoCapitalize.
   */
  private static final int TEXT_FLAGS = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

  public TextInputPropertyHandler(final TabrisActivity activity) {
    super(activity);
  }

  @Override
  public void set(final T editText, final Properties properties) {
    // Null when the view has no remote object or no ModifyListener is registered for its id.
    ModifyListener modifyListener = getModifyListener(editText);
    if (modifyListener != null) {
      modifyListener.setEnabled(false);
    }
    // The finally block turns the listener back on even if applying the inherited properties
    // throws.
    try {
      super.set(editText, properties);
    } finally {
      if (modifyListener != null) {
        modifyListener.setEnabled(true);
      }
    }
    // hasProperty is used rather than a null check, so an explicit null clears the hint.
    if (properties.hasProperty(PROP_MESSAGE)) {
      editText.setHint(properties.getString(PROP_MESSAGE));
    }
    Boolean editable = properties.getBoolean(PROP_EDITABLE);
    if (editable != null) {
      // Both focus flags are set together; get reports editability from the touch-mode flag alone.
      editText.setFocusable(editable);
      editText.setFocusableInTouchMode(editable);
    }
    Integer maxChars = properties.getInteger(PROP_MAX_CHARS);
    if (maxChars != null) {
      // A negative limit removes all filters; zero installs a filter of length 0, so nothing can
      // be entered. setFilters replaces the whole filter array, so 10 leaves exactly one
      // LengthFilter(10).
      editText.setFilters(maxChars < 0 ? new InputFilter[0] : new InputFilter[] { new InputFilter.LengthFilter(maxChars) });
    }
    Boolean focused = properties.getBoolean(PROP_FOCUSED);
    // True requests focus, false clears it, and null leaves focus alone.
    if (focused != null && focused) {
      editText.requestFocus();
    } else if (focused != null) {
      editText.clearFocus();
    }
    setInputType(editText, properties);
    // The custom data is applied second and starts from the type the first call wrote, so its
    // values win where both carry the same key.
    setInputType(editText, properties.getPropertiesSafe(PROP_CUSTOM_DATA));
  }

  private ModifyListener getModifyListener(final T editText) {
    RemoteObject remoteObject = getActivity().getRemoteObject(editText);
    return remoteObject == null ? null : getWidgetToolkit().getListenerRegistry().getListener(remoteObject.getId(), ModifyListener.class);
  }

  /**
   * The text flags belong to the text class only; other keyboards drop them.
   */
  private void setInputType(final T editText, final Properties properties) {
    // Starting from the current type keeps every bit that this method does not touch.
    int type = editText.getInputType();
    String keyboard = properties.getString(PROP_KEYBOARD);
    if (keyboard != null) {
      // An unknown name gives indexOf -1, which Math.max turns into 0, the plain text class. For
      // "email" the mask bits are cleared and the text class with the email variation is ORed in.
      type = (type & ~KEYBOARD_MASK) | KEYBOARD_TYPES[Math.max(0, indexOf(keyboard))];
    }
    Boolean autoCorrect = properties.getBoolean(PROP_AUTO_CORRECT);
    if (autoCorrect != null) {
      // true sets AUTO_CORRECT and clears NO_SUGGESTIONS; false does the reverse.
      type = setFlag(setFlag(type, InputType.TYPE_TEXT_FLAG_AUTO_CORRECT, autoCorrect), InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, !autoCorrect);
    }
    Boolean autoCapitalize = properties.getBoolean(PROP_AUTO_CAPITALIZE);
    if (autoCapitalize != null) {
      type = setFlag(type, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, autoCapitalize);
    }
    // For example, keyboard "number" with autoCapitalize true yields the number class, so
    // CAP_SENTENCES is stripped again here.
    if ((type & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
      type &= ~TEXT_FLAGS;
    }
    // The view is only written when the computed type differs from the current one.
    if (type != editText.getInputType()) {
      editText.setInputType(type);
    }
  }

  private static int setFlag(final int type, final int flag, final boolean on) {
    return on ? type | flag : type & ~flag;
  }

  /**
   * Linear search over KEYBOARDS; returns -1 when the name is not found.
   */
  private static int indexOf(final String keyboard) {
    for (int i = 0; i < KEYBOARDS.length; i++) {
      if (KEYBOARDS[i].equals(keyboard)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public Object get(final T editText, final String property) {
    int type = editText.getInputType();
    switch (ParamCheck.notNull(property, "property")) {
      case PROP_MESSAGE:
        return editText.getHint() == null ? null : editText.getHint().toString();
      case PROP_EDITABLE:
        // Reads the touch-mode flag that set writes together with setFocusable.
        return editText.isFocusableInTouchMode();
      case PROP_FOCUSED:
        return editText.isFocused();
      case PROP_KEYBOARD:
        // Each entry except index 0 is compared for exact equality with the masked type, so number
        // with the decimal flag returns "decimal". Any pattern not in the table, including the
        // plain text class, ends with "default".
        for (int i = KEYBOARDS.length - 1; i > 0; i--) {
          if ((type & KEYBOARD_MASK) == KEYBOARD_TYPES[i]) {
            return KEYBOARDS[i];
          }
        }
        return KEYBOARDS[0];
      case PROP_AUTO_CORRECT:
        // Flags are read straight from the bits; after a non-text keyboard has stripped them, both
        // autoCorrect and autoCapitalize read false.
        return (type & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0;
      case PROP_AUTO_CAPITALIZE:
        return (type & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) != 0;
      default:
        return super.get(editText, property);
    }
  }

}
