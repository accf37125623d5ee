/*
 * Turns protocol operations into changes on SearchAction objects. Creation needs the parent id.
 * Each property update first applies the properties shared by all UI actions, then the message,
 * query and proposals. Of the calls, only "open" has an effect.
 */
package com.eclipsesource.tabris.android.internal.toolkit.operator;

import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_MESSAGE;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_PARENT;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_PROPOSALS;
import static com.eclipsesource.tabris.client.core.ProtocolConstants.PROP_QUERY;

import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.view.SearchAction;
import com.eclipsesource.tabris.android.internal.toolkit.view.UIAction;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.util.ValidationUtil;

import java.util.List;

/**
 * Operator for search actions: a toolbar action with a search field, taking message, query and
 * proposals and the method "open".
 */
public class SearchActionOperator extends UIActionOperator {

  public static final String TYPE = "tabris.SearchAction";
  private static final String METHOD_OPEN = "open";

  public SearchActionOperator(TabrisActivity activity) {
    super(activity);
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  protected UIAction createAction(Properties properties) {
    // The parent id is read only here, at creation, and goes into the constructor.
    return new SearchAction(getActivity(), properties.getStringChecked(PROP_PARENT));
  }

  @Override
  protected void applyProperties(UIAction action, Properties properties) {
    // The base properties come first, and the search field's properties follow.
    super.applyProperties(action, properties);
    SearchAction searchAction = (SearchAction)action;
    // The presence of the key decides, not its value, so a key sent with a null value still
    // reaches the setter.
    if (properties.hasProperty(PROP_MESSAGE)) {
      searchAction.setMessage(properties.getString(PROP_MESSAGE));
    }
    if (properties.hasProperty(PROP_QUERY)) {
      searchAction.setQuery(properties.getString(PROP_QUERY));
    }
    // Proposals are checked for null instead. An absent list leaves the earlier proposals, while
    // an empty list is passed on and replaces them.
    List<String> proposals = properties.getList(PROP_PROPOSALS, String.class);
    if (proposals != null) {
      searchAction.setProposals(proposals);
    }
  }

  @Override
  public Object call(CallOperation operation) {
    ValidationUtil.validateCallOperation(operation);
    // Any other method name is ignored, and the call returns null.
    if (METHOD_OPEN.equals(operation.getMethod())) {
      findObjectById(operation.getTarget(), SearchAction.class).open();
    }
    return null;
  }
}
