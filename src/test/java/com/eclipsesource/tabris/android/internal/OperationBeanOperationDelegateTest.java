/*
 * Checks that OperationBeanOperationDelegate turns plain Java arguments into operation beans and
 * hands them to an IOperationOperator. The anonymous operator records every create, set, listen,
 * call and destroy it gets, in order, in the operations list. call returns a fixed "result" so the
 * delegate's return path can be checked. Expected beans are compared with equals, which means the
 * bean classes' equality decides these assertions.
 */
package com.eclipsesource.tabris.android.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.eclipsesource.tabris.client.core.IOperationOperator;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.operation.CallOperation;
import com.eclipsesource.tabris.client.core.operation.CreateOperation;
import com.eclipsesource.tabris.client.core.operation.DestroyOperation;
import com.eclipsesource.tabris.client.core.operation.ListenOperation;
import com.eclipsesource.tabris.client.core.operation.SetOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OperationBeanOperationDelegateTest {

  /**
   * Filled by the operator in call order: index 0 is create, 1 is call, 2 is listen.
   */
  private final List<Object> operations = new ArrayList<>();
  private final IOperationOperator operator = new IOperationOperator() {
    public String getType() { return "T"; }
    public void create(CreateOperation operation) { operations.add(operation); }
    public void set(SetOperation operation) { operations.add(operation); }
    public Object get(String target, String property) { return target + "." + property; }
    public void listen(ListenOperation operation) { operations.add(operation); }
    public Object call(CallOperation operation) { operations.add(operation); return "result"; }
    public void destroy(DestroyOperation operation) { operations.add(operation); }
  };
  private final OperationBeanOperationDelegate delegate = new OperationBeanOperationDelegate();

  @Test
  public void wrapsCallsInBeansWithNestedObjectsAsProperties() {
    // A nested map is used to show that it becomes a nested Properties, while the list stays a
    // list.
    Map<String, Object> transform = new HashMap<>();
    transform.put("scaleX", 2);
    Map<String, Object> properties = new HashMap<>();
    properties.put("transform", transform);
    List<Object> bounds = Arrays.asList((Object)1, 2.5);
    properties.put("bounds", bounds);

    delegate.create(operator, "w1", "T", properties);
    assertEquals("result", delegate.call(operator, "w1", "start", properties));
    delegate.listen(operator, "w1", "Selection", false);

    Properties expected = new Properties("transform", new Properties("scaleX", 2));
    expected.add("bounds", bounds);
    assertEquals(new CreateOperation("w1", "T", expected), operations.get(0));
    // The list is passed on as the same instance, not a copy of it.
    assertSame(bounds, ((CreateOperation)operations.get(0)).getProperties().getList("bounds", Object.class));
    assertEquals(new CallOperation("w1", "start", expected), operations.get(1));
    // listen(target, event, flag) becomes a ListenOperation whose properties map the event name to
    // the flag.
    assertEquals(new ListenOperation("w1", new Properties("Selection", false)), operations.get(2));
  }

}
