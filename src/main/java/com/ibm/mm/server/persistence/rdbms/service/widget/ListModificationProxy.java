/*
 * Wraps a list in a JDK dynamic proxy that forwards every call to the real list. After a
 * successful call to add, addAll, clear, remove, removeAll or set, it tells a ChangeListener the
 * method's name. The match is by name alone, so the listener fires even when the call changed
 * nothing, such as removing an element that is absent.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class ListModificationProxy
    implements InvocationHandler
{
  public static List<?> newInstance (List<?> baseList,
                                     ChangeListener changeListener)
  {
    // The proxy implements only the interfaces declared directly by baseList's own class, so that
    // class must itself declare List for the cast to succeed.
    return (List<?>) Proxy.newProxyInstance(
      baseList.getClass().getClassLoader(),
      baseList.getClass().getInterfaces(),
      new ListModificationProxy(baseList, changeListener));
  }

  private final List<?> baseList;
  private final ChangeListener changeListener;

  public ListModificationProxy (List<?> baseList,
                                ChangeListener changeListener)
  {
    this.baseList = baseList;
    this.changeListener = changeListener;
  }

  public Object invoke (Object proxy, Method method, Object[] args)
      throws Throwable
  {
    try
    {
      // The listener is notified only after the real call returns, so a call that throws never
      // reports a change.
      Object result = method.invoke(baseList, args);
      if (changeListener != null)
      {
        String methodName = method.getName();
        if ("add".equals(methodName)
            || "addAll".equals(methodName)
            || "clear".equals(methodName)
            || "remove".equals(methodName)
            || "removeAll".equals(methodName)
            || "set".equals(methodName))
          changeListener.listChanged(methodName);
      }
      return result;
    }
    catch (InvocationTargetException e)
    {
      // Rethrows the list's own exception rather than the reflection wrapper, so callers see the
      // same exception type as with the bare list.
      throw e.getTargetException();
    }
  }

  public static interface ChangeListener
  {
    public void listChanged (String methodName);
  }
}
