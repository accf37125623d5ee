/*
 * Exposes read-only device facts to the script as a registered Device object. create builds the
 * Device, registers it under the operation's target id and subscribes it to display size changes.
 * get resolves it again by id and maps each protocol property to one Device getter. destroy
 * unsubscribes it before the base destroy runs. Create must come before get and destroy, because
 * both look the object up by id.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_DEVICE_LANGUAGE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_MODEL;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_ORIENTATION;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_PLATFORM;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_SCALE_FACTOR;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_SCREEN_HEIGHT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_SCREEN_WIDTH;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_VERSION;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.Device;
import com.eclipsesource.tabris.android.internal.toolkit.view.Display;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

/**
 * Operator for the device object, which the boot creates as "tabris.Device". Its properties are
 * read only; it follows the display's size to report orientation changes.
 */
public class DeviceOperator extends AbstractAndroidOperator {

  public static final String TYPE = "tabris.Device";

  public DeviceOperator( TabrisActivity activity ) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public void create( CreateOperation operation ) {
    ValidationUtil.validateCreateOperation(operation);
    Device device = new Device(getActivity());
    getObjectRegistry().register(operation.getTarget(), device, TYPE);
    // Subscribing to the display lets the device follow size changes, so its orientation stays
    // current; destroy undoes this subscription.
    getDisplay().addDisplaySizeListener(device);
  }

  @Override
  public Object get( String target, String property ) {
    Device device = findObjectById(target, Device.class);
    switch (property) {
      case PROP_PLATFORM:
        return device.getPlatform();
      case PROP_VERSION:
        return device.getVersion();
      case PROP_MODEL:
        return device.getModel();
      case PROP_DEVICE_LANGUAGE:
        return device.getLanguage();
      case PROP_SCREEN_WIDTH:
        // getScreenSize returns a pair indexed as width first and height second.
        return device.getScreenSize()[0];
      case PROP_SCREEN_HEIGHT:
        return device.getScreenSize()[1];
      case PROP_SCALE_FACTOR:
        return device.getScaleFactor();
      case PROP_ORIENTATION:
        return device.getOrientation();
      default:
        // An unknown property yields null instead of failing.
        return null;
    }
  }

  @Override
  public void destroy( DestroyOperation operation ) {
    // The listener is removed before super.destroy runs, so the id still resolves to the Device
    // when it is looked up here.
    getDisplay().removeDisplaySizeListener(findObjectById(operation.getTarget(), Device.class));
    super.destroy(operation);
  }

  private Display getDisplay() {
    // The display is the activity's view with id R.id.display; it is fetched anew on each call
    // rather than cached.
    return (Display)getActivity().findViewById(R.id.display);
  }

}
