/*
 * Each Combo gets a SpinnerAdapter and a ComboSelectionListener at creation, and the listen hooks
 * do nothing. The property handler and the listener share state through skip: before a
 * programmatic setSelection, the handler records the target position, and the listener drops the
 * next callback for that position. Items, font and text colour are held by the adapter, so get
 * reads them back from it.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.view.View;
import android.widget.AdapterView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.ViewPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.Combo;
import com.eclipsesource.tabris.android.internal.toolkit.view.SpinnerAdapter;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.ArrayList;
import java.util.List;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.*;

/**
 * Operator for drop-down lists with "items", "selectionIndex", "font" and "foreground". Picking an
 * item, even the selected one, sends "Selection" {selectionIndex}; a selection made by the app or
 * by the list itself sends nothing.
 */
public class ComboOperator extends AbstractWidgetOperator {

  public static final String TYPE = "rwt.widgets.Combo";
  private final IPropertyHandler propertyHandler;

  public ComboOperator(TabrisActivity activity) {
    super(activity);
    propertyHandler = new ComboPropertyHandler(activity);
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
    Combo combo = new Combo(getActivity());
    // simple_spinner_item lays out the closed combo, and simple_spinner_dropdown_item lays out
    // each row of the open list.
    SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    combo.setAdapter(adapter);
    // Each combo gets its own listener. The handler later casts getOnItemSelectedListener back to
    // this class in order to call skip.
    combo.setOnItemSelectedListener(new ComboSelectionListener(getActivity()));
    initiateNewView(operation, combo);
  }

  @Override
  protected void attachSelectionListener(ListenOperation operation) {
    // the item selected listener is attached at creation
  }

  @Override
  protected void removeSelectionListener(ListenOperation operation) {
    // the item selected listener is attached at creation
  }

  /**
   * A spinner reports a selection later, on its next layout, also when the app or new items
   * changed it; the position the app set is announced with skip and then not sent.
   */
  private static class ComboSelectionListener implements AdapterView.OnItemSelectedListener {

    private final TabrisActivity activity;
    /**
     * INVALID_POSITION means no skip is pending.
     */
    private int skippedPosition = AdapterView.INVALID_POSITION;

    ComboSelectionListener(TabrisActivity activity) {
      this.activity = activity;
    }

    void skip(int position) {
      skippedPosition = position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // A matching callback is dropped only once. The field is reset, so a later callback for the
      // same position is sent.
      if (position == skippedPosition) {
        skippedPosition = AdapterView.INVALID_POSITION;
      } else {
        // The position is sent as selectionIndex.
        activity.getRemoteObject(parent).notify(EVENT_SELECTION, PROP_SELECTION_INDEX, position);
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  }

  private static class ComboPropertyHandler extends ViewPropertyHandler<Combo> {

    ComboPropertyHandler(TabrisActivity activity) {
      super(activity);
    }

    @Override
    public void set(Combo combo, Properties properties) {
      super.set(combo, properties);
      SpinnerAdapter adapter = (SpinnerAdapter)combo.getAdapter();
      ComboSelectionListener listener = (ComboSelectionListener)combo.getOnItemSelectedListener();
      List<String> items = properties.getList(PROP_ITEMS, String.class);
      Integer selectionIndex = properties.getInteger(PROP_SELECTION_INDEX);
      // The selection logic runs only when the message has items, selectionIndex or both.
      if (items != null || selectionIndex != null) {
        // The position is captured before the items are replaced; it is -1 when nothing is
        // selected.
        int before = combo.getSelectedItemPosition();
        if (items != null) {
          adapter.clear();
          adapter.addAll(items);
        }
        // New items keep the selected position where it still exists, else the last or first one.
        int position = selectionIndex != null ? selectionIndex : Math.min(Math.max(before, 0), adapter.getCount() - 1);
        // Nothing happens when the position is unchanged or negative, so a selectionIndex equal to
        // the current one is ignored. skip is recorded before setSelection, so the listener is
        // already primed for the callback that setSelection causes.
        if (position != before && position >= 0) {
          listener.skip(position);
          combo.setSelection(position, false);
        }
      }
      if (properties.hasProperty(PROP_FONT)) {
        adapter.setFont(properties.getFont(PROP_FONT));
      }
      if (properties.hasProperty(PROP_FOREGROUND)) {
        List<Integer> foreground = properties.getList(PROP_FOREGROUND, Integer.class);
        // A null foreground list sets the adapter's colour to null; otherwise the colour tuple is
        // converted to a single int.
        adapter.setTextColor(foreground == null ? null : ColorUtil.colorTupleToInt(foreground));
      }
    }

    @Override
    public Object get(Combo combo, String property) {
      SpinnerAdapter adapter = (SpinnerAdapter)combo.getAdapter();
      // A switch on a null String would throw NullPointerException, so the property name is
      // checked first.
      switch (ParamCheck.notNull(property, "property")) {
        case PROP_ITEMS:
          // A new list is built from the adapter on each read.
          List<String> items = new ArrayList<>();
          for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
          }
          return items;
        case PROP_SELECTION_INDEX:
          return combo.getSelectedItemPosition();
        case PROP_FONT:
          // A null font on the adapter reads back as null.
          return adapter.getFont() == null ? null : TextUtil.fontToFontTuple(adapter.getFont());
        case PROP_FOREGROUND:
          // A null text colour reads back as null.
          return adapter.getTextColor() == null ? null : ColorUtil.intToColorTuple(adapter.getTextColor());
        default:
          return super.get(combo, property);
      }
    }
  }

}
