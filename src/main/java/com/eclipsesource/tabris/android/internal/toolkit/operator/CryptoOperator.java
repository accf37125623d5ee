/*
 * Registers a Crypto object under the create target, built from the V8 runtime of the activity's
 * message sender, then finds it by target for each call. Only getRandomValues is handled; any
 * other method name returns null.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.javascript.JavaScriptMessageSender;
import com.eclipsesource.tabris.android.internal.toolkit.view.Crypto;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_BYTE_LENGTH;

/**
 * Operator for random values: "getRandomValues" with a byteLength returns a byte array of that
 * length, made in the app's JavaScript engine.
 */
public class CryptoOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.Crypto";
  private static final String METHOD_GET_RANDOM_VALUES = "getRandomValues";

  public CryptoOperator(TabrisActivity activity) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create(CreateOperation operation) {
    ValidationUtil.validateCreateOperation(operation);
    // The cast assumes the activity's message sender is a JavaScriptMessageSender; any other
    // sender fails with ClassCastException during create.
    JavaScriptMessageSender messageSender = (JavaScriptMessageSender) getActivity().getMessageSender();
    getObjectRegistry().register(operation.getTarget(), new Crypto(messageSender.getV8Runtime()), TYPE);
  }

  @Override
  public Object call(CallOperation operation) {
    ValidationUtil.validateCallOperation(operation);
    if (METHOD_GET_RANDOM_VALUES.equals(operation.getMethod())) {
      Crypto crypto = findObjectById(operation.getTarget(), Crypto.class);
      // byteLength is read as an integer and passed on; for example, {byteLength: 16} asks Crypto
      // for 16 random values.
      return crypto.getRandomValues(operation.getProperties().getIntegerChecked(PROP_BYTE_LENGTH));
    }
    return null;
  }

}
