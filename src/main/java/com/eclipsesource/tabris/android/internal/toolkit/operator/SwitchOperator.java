package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.widget.CompoundButton;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.Switch;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.List;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Operator for switches: "selection" is the checked state, and the thumb and track colors take a
 * color tuple or null for the theme default. A tap sends "Selection" with the new state; a state
 * set by the app sends nothing.
 */
public class SwitchOperator extends AbstractWidgetOperator {

  public static final String TYPE = "tabris.Switch";
  private final IPropertyHandler propertyHandler;

  public SwitchOperator(TabrisActivity activity) {
    super(activity);
    propertyHandler = new SwitchPropertyHandler(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected IPropertyHandler getPropertyHandler(Object view) {
    return propertyHandler;
  }

  @Override
  public void create(CreateOperation operation) {
    Switch view = new Switch(getActivity());
    // The listener is attached once, here; listen and unlisten leave it alone.
    view.setOnCheckedChangeListener(new SwitchClickListener(getActivity()));
    initiateNewView(operation, view);
  }

  @Override
  protected void attachSelectionListener(ListenOperation operation) {
    // the checked change listener is attached at creation
  }

  @Override
  protected void removeSelectionListener(ListenOperation operation) {
    // the checked change listener is attached at creation
  }

  /**
   * Sends each check change as "Selection" {selection: checked}, except the one announced by
   * notifyOfProgrammaticCheckChange.
   */
  public static class SwitchClickListener implements CompoundButton.OnCheckedChangeListener {

    private final TabrisActivity activity;
    /**
     * Set just before a check change made by code. The next change clears it and is not reported.
     */
    private boolean programmatic;

    public SwitchClickListener(TabrisActivity activity) {
      this.activity = ParamCheck.notNull(activity, TabrisActivity.class);
    }

    public void notifyOfProgrammaticCheckChange() {
      programmatic = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
      // Swallows exactly one change, because the flag is reset on first use.
      if (programmatic) {
        programmatic = false;
      } else {
        activity.getRemoteObject(button).notify(EVENT_SELECTION, PROP_SELECTION, checked);
      }
    }
  }

  private static class SwitchPropertyHandler extends ViewPropertyHandler<Switch> {

    SwitchPropertyHandler(TabrisActivity activity) {
      super(activity);
    }

    @Override
    public void set(Switch view, Properties properties) {
      // Base properties, including selection, are applied first, then the four colors.
      super.set(view, properties);
      // Tested with hasProperty, so an explicit null is passed on and restores the theme default.
      if (properties.hasProperty(PROP_THUMB_ON_COLOR)) {
        view.setThumbOnColor(getColor(properties, PROP_THUMB_ON_COLOR));
      }
      if (properties.hasProperty(PROP_THUMB_OFF_COLOR)) {
        view.setThumbOffColor(getColor(properties, PROP_THUMB_OFF_COLOR));
      }
      if (properties.hasProperty(PROP_TRACK_ON_COLOR)) {
        view.setTrackOnColor(getColor(properties, PROP_TRACK_ON_COLOR));
      }
      if (properties.hasProperty(PROP_TRACK_OFF_COLOR)) {
        view.setTrackOffColor(getColor(properties, PROP_TRACK_OFF_COLOR));
      }
    }

    private static Integer getColor(Properties properties, String key) {
      List<Integer> color = properties.getList(key, Integer.class);
      // A missing or null list gives null, meaning the theme default; otherwise the tuple is
      // packed into one int.
      return color == null ? null : ColorUtil.colorTupleToInt(color);
    }

    /**
     * Only a real change is passed on: an unchanged state fires no check change, which would
     * leave the listener waiting to swallow the next tap.
     */
    @Override
    protected void setSelection(Switch view, Properties properties) {
      Boolean selection = properties.getBoolean(PROP_SELECTION);
      // One side is a primitive, so the Boolean is unboxed and the two values are compared, not
      // object identities.
      if (selection != null && selection != view.isChecked()) {
        view.setCheckedSilent(selection);
      }
    }

    @Override
    protected Object getSelection(Switch view) {
      return view.isChecked();
    }

    @Override
    public Object get(Switch view, String property) {
      switch (ParamCheck.notNull(property, "property")) {
        case PROP_THUMB_ON_COLOR:
          // Colors are returned as tuples, the same form that set accepts.
          return ColorUtil.intToColorTuple(view.getThumbOnColor());
        case PROP_THUMB_OFF_COLOR:
          return ColorUtil.intToColorTuple(view.getThumbOffColor());
        case PROP_TRACK_ON_COLOR:
          return ColorUtil.intToColorTuple(view.getTrackOnColor());
        case PROP_TRACK_OFF_COLOR:
          return ColorUtil.intToColorTuple(view.getTrackOffColor());
        default:
          return super.get(view, property);
      }
    }
  }

}
