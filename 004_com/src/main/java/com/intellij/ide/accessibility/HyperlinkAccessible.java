/*
 * Gives a ClickableLabel the accessibility role of a hyperlink that exposes one action. The
 * action's description comes from UIManager for index 0. Performing the action reads an object
 * from a field through ReflectionTable, then invokes a method found the same way on that object.
 * Any throwable, including one thrown by the invoked method, is rethrown unchecked.
 */
package com.intellij.ide.accessibility;

import com.jetbrains.codeWithMe.model.ReflectionTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleRole;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * This is a specialization of {@link JLabel.AccessibleJLabel} that adds hyperlink functionality.
 */
public class HyperlinkAccessible extends JLabel.AccessibleJLabel  implements AccessibleAction {
  final ClickableLabel owner;

  protected HyperlinkAccessible(ClickableLabel owner) {
    // This qualified superclass call binds the inner AccessibleJLabel to the given label as its
    // enclosing instance, so the label must not be null.
    owner.super();
    this.owner = owner;
  }

  @Override
  public AccessibleRole getAccessibleRole() {
    return AccessibleRole.HYPERLINK;
  }


  @Override
  public int getAccessibleActionCount() {
    return 1;
  }


  @Override
  public String getAccessibleActionDescription(int bit12_14) {
    // Every index other than 0 yields null, which matches the action count of one.
    return bit12_14 == 0 ? UIManager.getString(resourceKey) : null;
  }
  private static final String resourceKey = decode("");


  @Override
  public boolean doAccessibleAction(int bit12_14) {
    try {
      long key = 19117850685642L;
      long argsKey = key ^ 0x432c78619cfL;
      int[] flags = FlowFlags.flags();
      // Without flags only the lowest bit of the index decides the result.
      if (flags == null) {
        return (bit12_14 & 1) != 0;
      }
      // When flags are present, only index 0 runs the reflective call and reports true. Every
      // other index returns false and does nothing.
      if (bit12_14 == 0) {
        Object object = ReflectionTable.field(-861803522073434488L, key).get(this);
        // The argument array is looked up with a key derived from the same key that selects the
        // field and the method.
        Object[] args = ReflectionTable.arguments(argsKey);
        Method method = ReflectionTable.method(-831497514208556552L, key);
        try {
          method.invoke(object, args);
        } catch (InvocationTargetException e) {
          // Rethrowing the target exception surfaces the invoked method's own failure rather than
          // the reflection wrapper.
          throw e.getTargetException();
        }
        return true;
      }

      return false;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Unmasks each character with a rotating seven-value key.
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 35;
          break;
        case 1:
          mask = 61;
          break;
        case 2:
          mask = 63;
          break;
        case 3:
          mask = 55;
          break;
        case 4:
          mask = 23;
          break;
        case 5:
          mask = 50;
          break;
        default:
          mask = 32;
          break;
      }
      chars[index] = (char) (chars[index] ^ (73 ^ mask));
    }
    // Interning means equal results share a single String instance.
    return new String(chars).intern();
  }
}
