/*
 * Builds single-line text inputs on AppCompatEditText and wires up their keyboard and listener
 * behaviour. The view gets top gravity, an editor action listener, the default IME options and a
 * no-suggestions flag before initiateNewView takes it over. Listen operations first go to the
 * inherited handling and may then switch the keyboard action to Done through the accept property.
 * Modify listeners are kept in the listener registry so they can be detached later. Destroy drops
 * focus and hides the soft keyboard before the inherited destroy runs.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.property.IPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.property.TextInputPropertyHandler;
import com.eclipsesource.tabris.android.internal.toolkit.view.DefaultSelectionKeyListener;
import com.eclipsesource.tabris.android.internal.toolkit.view.ModifyListener;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.Operation;

public class TextInputOperator extends AbstractWidgetOperator {

  public static final String TYPE = "tabris.TextInput";
  /**
   * The no-extract-UI flag stops the full-screen editing view the soft keyboard can show in
   * landscape. Every IME options value set in this operator keeps this flag.
   */
  static final int DEFAULT_IME_OPTIONS = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
  private final IPropertyHandler propertyHandler;

  public TextInputOperator(TabrisActivity activity) {
    super(activity);
    this.propertyHandler = new TextInputPropertyHandler<>(activity);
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
    EditText editText = new AppCompatEditText(getActivity());
    editText.setSingleLine(true);
    editText.setGravity(Gravity.TOP);

    // Editor actions, such as a press of the keyboard's action key, are delivered to this
    // listener.
    TextView.OnEditorActionListener listener = new DefaultSelectionKeyListener(getActivity());
    editText.setOnEditorActionListener(listener);

    editText.setImeOptions(DEFAULT_IME_OPTIONS);

    // turn off text suggestions
    editText.setInputType(editText.getInputType() | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

    initiateNewView(operation, editText);
  }

  @Override
  public void listen(ListenOperation listenOperation) {
    super.listen(listenOperation);
    // A listen operation without accept leaves the IME options unchanged. True adds the Done
    // action, and false resets the options to the default flag alone.
    listenAccept(listenOperation);
  }

  private void listenAccept(ListenOperation listenOperation) {
    Boolean accepted = listenOperation.getProperties().getBoolean("accept");
    if (accepted != null) {
      EditText textView = (EditText)findViewByTarget(listenOperation);
      if (accepted) {
        textView.setImeOptions(DEFAULT_IME_OPTIONS | EditorInfo.IME_ACTION_DONE);
      } else {
        textView.setImeOptions(DEFAULT_IME_OPTIONS);
      }
    }
  }

  @Override
  protected void attachModifyListener(ListenOperation listenOperation) {
    EditText textView = (EditText)findViewByTarget(listenOperation);
    ModifyListener modifyListener = new ModifyListener(getActivity(), textView);
    textView.addTextChangedListener(modifyListener);
    // Stored under the view's object id so that removeModifyListener can later look up and detach
    // the same watcher.
    getListenerRegistry().registerListener(getObjectId(textView), modifyListener);
  }

  @Override
  protected void removeModifyListener(ListenOperation listenOperation) {
    // A null result means no watcher was registered for the target, so the view is left untouched.
    TextWatcher textWatcher = getListenerRegistry().unregisterListener(listenOperation.getTarget(), TextWatcher.class);
    if (textWatcher != null) {
      EditText textView = (EditText)findViewByTarget(listenOperation);
      textView.removeTextChangedListener(textWatcher);
    }
  }

  @Override
  public void destroy(DestroyOperation destroyOperation) {
    // Runs first, so the keyboard is hidden and focus dropped before the inherited destroy handles
    // the view.
    removeFocusAndHideKeyboard(destroyOperation);
    super.destroy(destroyOperation);
  }

  private void removeFocusAndHideKeyboard(Operation destroyOperation) {
    View view = findViewByTarget(destroyOperation);
    // Only a focused view triggers the work: the keyboard is hidden through the view's window
    // token, then focus is cleared.
    if (view.hasFocus()) {
      InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      view.clearFocus();
    }
  }

}
