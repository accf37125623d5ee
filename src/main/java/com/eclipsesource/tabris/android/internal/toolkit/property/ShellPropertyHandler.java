/*
 * Applies and reports the properties of a Shell on top of the composite handling. set applies mode
 * first, because a maximized shell gets match-parent layout params and ignores client bounds. It
 * then applies the base properties, followed by title, icon and default button. Choosing a default
 * button also changes the IME action of EditText descendants. Text and image are read through the
 * dialog header, and a maximized shell reports its parent's size as its bounds.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.IAndroidWidgetToolkit;
import com.eclipsesource.tabris.android.internal.toolkit.ImageSetter;
import com.eclipsesource.tabris.android.internal.toolkit.util.ImageUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.ViewTreeVisitor;
import com.eclipsesource.tabris.android.internal.toolkit.view.DialogHeader;
import com.eclipsesource.tabris.android.internal.toolkit.view.Shell;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Arrays;
import java.util.List;

public class ShellPropertyHandler<T extends Shell> extends CompositePropertyHandler<T> {

  public ShellPropertyHandler( final TabrisActivity activity ) {
    super(activity);
  }

  @Override
  public void set( final T shell, final Properties properties ) {
    ParamCheck.notNull(shell, Shell.class);
    ParamCheck.notNull(properties, Properties.class);

    // Mode comes before the base properties so that isMaximized already reflects the new mode when
    // setBounds checks it.
    setMode(shell, properties);
    super.set(shell, properties);
    setText(shell, properties);
    setIcon(shell, properties);
    setDefaultButton(shell, properties);
  }

  private void setText( final T shell, final Properties properties ) {
    String text = properties.getString("text");
    if (text != null) {
      shell.setText(text);
    }
  }

  private void setIcon( final T shell, final Properties properties ) {
    final List<Object> image = properties.getList("image", Object.class);
    if (image != null) {
      // The old icon is cleared first so it is not shown while the image provider loads the new
      // one; the ImageSetter callback then sets the loaded bitmap.
      shell.setIcon(null);
      getActivity().getWidgetToolkit().getImageProvider().load(image, new ImageSetter<Shell>(shell, image) {
        @Override
        protected void handleImage( final Shell view, final BitmapDrawable bitmapDrawable ) {
          shell.setIcon(bitmapDrawable);
        }
      });
    }
  }

  @Override
  public void setVisibility( final T widget, final Properties properties ) {
    super.setVisibility(widget, properties);
    // The show or hide animation plays only when visibility is part of this update, and only after
    // the base handler has applied it.
    Boolean visible = properties.getBoolean("visibility");
    if (visible != null) {
      if (visible) {
        widget.playShowAnimation(getActivity());
      } else {
        widget.playHideAnimation(getActivity());
      }
    }
  }

  @Override
  protected void setBounds( final T widget, final Properties properties ) {
    // Bounds are ignored while the shell is maximized, so the match-parent size set by setMode
    // stays in effect.
    if (properties.hasProperty("bounds") && !widget.isMaximized()) {
      super.setBounds(widget, properties);
    }
  }

  private void setMode( final T shell, final Properties properties ) {
    if (properties.hasProperty("mode")) {
      shell.setMode(properties.getString("mode"));
      if (shell.isMaximized()) {
        ViewGroup.LayoutParams params = shell.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
      }
    }
  }

  private void setDefaultButton( final T shell, final Properties properties ) {
    if (properties.hasProperty("defaultButton")) {
      String defaultButton = properties.getString("defaultButton");
      shell.setDefaultButtonId(defaultButton);
      // A null default button resets descendants to IME_NULL, and any id sets IME_ACTION_DONE on
      // them.
      if (defaultButton == null) {
        setImeActionOnEditTextDescendants(shell, EditorInfo.IME_NULL);
      } else {
        setImeActionOnEditTextDescendants(shell, EditorInfo.IME_ACTION_DONE);
      }
    }
  }

  private void setImeActionOnEditTextDescendants( final T shell, final int imeOptions ) {
    ViewTreeVisitor.accept(shell, new ViewTreeVisitor.ViewTypeVisitor<EditText>(EditText.class) {
      @Override
      public void doVisit( final EditText editText ) {
        // Text fields that listen for accept keep their own IME options, so their behaviour is not
        // replaced.
        if (!listensToDefaultSelection(editText)) {
          editText.setImeOptions(imeOptions);
        }
      }

      private boolean listensToDefaultSelection( final EditText editText ) {
        // Looks up the remote object behind the field and checks whether the client listens for
        // its "accept" event.
        return ShellPropertyHandler.this.getActivity().getRemoteObject(editText).isListeningToEvent("accept");
      }
    });
  }

  @Override
  public Object get( final T shell, final String property ) {
    ParamCheck.notNull(shell, Shell.class);
    ParamCheck.notNull(property, "property");

    Object value;
    switch (property) {
      case "mode":
        value = getMode(shell);
        break;
      case "text":
        value = getText(shell);
        break;
      case "image":
        value = getImage(shell);
        break;
      case "defaultButton":
        value = getDefaultButton(shell);
        break;
      default:
        value = super.get(shell, property);
        break;
    }
    return value;
  }

  private Object getMode( final T shell ) {
    return shell.getMode();
  }

  private Object getText( final T shell ) {
    DialogHeader header = shell.getHeader();
    // A shell without a header reports an empty string as its text.
    return header != null ? header.getTitleText().toString() : "";
  }

  private Object getImage( final T shell ) {
    DialogHeader header = shell.getHeader();
    if (header != null) {
      // Null is reported when there is no header or when the header icon has no drawable.
      Drawable drawable = header.getIcon().getDrawable();
      if (drawable != null) {
        return ImageUtil.drawableToImageTuple(getWidgetToolkit(), drawable);
      }
    }
    return null;
  }

  private Object getDefaultButton( final T shell ) {
    return shell.getDefaultButtonId();
  }

  @Override
  public Object getBounds( final T shell ) {
    Object value;
    // A maximized shell reports origin 0,0 and its parent's width and height converted to client
    // units, instead of the base handler's bounds.
    if (shell.isMaximized()) {
      ViewGroup parent = (ViewGroup)shell.getParent();
      IAndroidWidgetToolkit toolkit = getWidgetToolkit();
      value = Arrays.asList(new Integer[] {
        0,
        0,
        toolkit.divideByDensityFactor(parent.getWidth()),
        toolkit.divideByDensityFactor(parent.getHeight())
      });
    } else {
      value = super.getBounds(shell);
    }
    return value;
  }
}
