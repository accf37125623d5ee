/*
 * Picks one of four Android button classes once, at creation, and then sends every property set
 * and get for all of them through one shared handler. That handler adds toggle labels, a left-side
 * image and a checked state on top of text view handling. Listening for "Selection" depends on the
 * kind: compound buttons get a CompoundButtonClickListener, and push buttons fall back to the
 * widget base. Radio buttons are made exclusive by a checked-change listener on each radio button,
 * so the exclusivity covers only the direct children of one parent.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.ImageSetter;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.TextViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.util.ImageUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.CompoundButtonClickListener;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;

import java.util.List;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Operator for buttons. The "style" list at creation picks the kind: CHECK, RADIO and TOGGLE make
 * compound buttons whose "Selection" carries {selection: checked}; anything else is a push
 * button whose "Selection" has no properties. Checking a radio button unchecks the other radio
 * buttons of its parent. The image shows left of the text.
 */
public class ButtonOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.Button";
  /**
   * getPropertyHandler ignores the view it is given, so this one instance serves every button this
   * operator creates, whatever its kind.
   */
  private final IPropertyHandler propertyHandler;

  public ButtonOperator(TabrisActivity activity) {
    super(activity);
    propertyHandler = new ButtonPropertyHandler(activity);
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
    // The order of the checks settles conflicts: a style of [RADIO, CHECK] still gives a CheckBox
    // because CHECK is tested first. A style with none of the three words gives a plain push
    // button.
    List<String> style = operation.getProperties().getListSafe(PROP_STYLE, String.class);
    Button button;
    if (style.contains("CHECK")) {
      button = new CheckBox(getActivity());
    } else if (style.contains("RADIO")) {
      // Only radio buttons get the sibling unchecker, so CheckBox and ToggleButton states never
      // depend on their siblings.
      button = new RadioButton(getActivity());
      ((RadioButton)button).setOnCheckedChangeListener(new RadioSiblingsUnchecker());
    } else if (style.contains("TOGGLE")) {
      button = new ToggleButton(getActivity());
    } else {
      button = new Button(getActivity());
    }
    initiateNewView(operation, button);
  }

  @Override
  protected void attachSelectionListener(ListenOperation operation) {
    // When the instanceof test holds, the view's click listener is replaced by a
    // CompoundButtonClickListener. Push buttons keep the base behaviour.
    if (findViewByTarget(operation) instanceof CompoundButton) {
      findViewByTarget(operation).setOnClickListener(new CompoundButtonClickListener(getActivity()));
    } else {
      super.attachSelectionListener(operation);
    }
  }

  /**
   * Each radio button has its own instance. When a sibling is unchecked here, its own listener
   * fires with isChecked false and returns at once, so the unchecking never cascades further.
   */
  private static class RadioSiblingsUnchecker implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      // A button that is not yet inside a ViewGroup unchecks nothing.
      if (isChecked && button.getParent() instanceof ViewGroup) {
        ViewGroup parent = (ViewGroup)button.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
          View sibling = parent.getChildAt(i);
          // The identity test skips the button that was just checked. Children that are not radio
          // buttons, such as checkboxes in the same container, are left alone.
          if (sibling != button && sibling instanceof RadioButton) {
            ((RadioButton)sibling).setChecked(false);
          }
        }
      }
    }
  }

  private static class ButtonPropertyHandler extends TextViewPropertyHandler<Button> {

    ButtonPropertyHandler(TabrisActivity activity) {
      super(activity);
    }

    @Override
    public void set(Button button, Properties properties) {
      super.set(button, properties);
      String text = properties.getString(PROP_TEXT);
      // Both labels get the same text, so a toggle shows one caption whether it is on or off.
      if (text != null && button instanceof ToggleButton) {
        // a toggle button shows textOn or textOff, which replace the text on every change
        ((ToggleButton)button).setTextOn(text);
        ((ToggleButton)button).setTextOff(text);
      }
      // hasProperty is tested instead of the value, so an explicit null image reaches setImage and
      // clears the image, while an absent key leaves the image as it is.
      if (properties.hasProperty(PROP_IMAGE)) {
        setImage(button, properties.getList(PROP_IMAGE, Object.class));
      }
    }

    /**
     * With null, the tag under R.id.image_view_current_target and all four compound drawables are
     * cleared. Otherwise the toolkit's image provider loads the image, and handleImage places the
     * result.
     */
    private void setImage(Button button, List<Object> image) {
      if (image == null) {
        button.setTag(R.id.image_view_current_target, null);
        button.setCompoundDrawables(null, null, null, null);
      } else {
        getWidgetToolkit().getImageProvider().load(image, new ImageSetter<Button>(button, image) {
          @Override
          protected void handleImage(Button view, BitmapDrawable drawable) {
            // The drawable is sized to its own intrinsic bounds and placed in the left slot; top,
            // right and bottom stay empty.
            view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
          }
        });
      }
    }

    @Override
    protected void setSelection(Button button, Properties properties) {
      // A missing selection leaves the state untouched, and push buttons ignore it because they
      // have no checked state. On a radio button, setChecked(true) also triggers the sibling
      // unchecker.
      Boolean selection = properties.getBoolean(PROP_SELECTION);
      if (selection != null && button instanceof CompoundButton) {
        ((CompoundButton)button).setChecked(selection);
      }
    }

    @Override
    protected Object getSelection(Button button) {
      // Push buttons always read back false.
      return button instanceof CompoundButton && ((CompoundButton)button).isChecked();
    }

    @Override
    public Object get(Button button, String property) {
      if (PROP_IMAGE.equals(property)) {
        // The image is read back from the left compound drawable, index 0 of getCompoundDrawables,
        // which is where handleImage puts it.
        return ImageUtil.drawableToImageTuple(getWidgetToolkit(), button.getCompoundDrawables()[0]);
      }
      return super.get(button, property);
    }
  }

}
