/*
 * Defines a Swing action whose name is resolved through TextResolver at construction. Performing
 * the action reads a target object from a field through ReflectionTable and invokes a method
 * looked up the same way, passing no arguments. A failure inside that method is unwrapped and
 * rethrown unchecked, so callers of actionPerformed can receive checked exceptions without their
 * being declared.
 */
package com.intellij.ide.accessibility;

import com.intellij.ide.common.TextResolver;
import com.jetbrains.codeWithMe.model.ReflectionTable;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;

class ReflectiveAction extends AbstractAction {
  final ActionHost owner;

  ReflectiveAction(long key, ActionHost owner) {
    // The name has to be resolved inside the super call because that call must come first. The
    // caller's key is XORed with a constant before resolution, while the static nameKey is already
    // set by then.
    super(TextResolver.resolve(nameKey, key ^ 0x4bb889a282faL));
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      long key = 38635811752432L;
      // The ActionEvent plays no part here. One fixed key selects both the field and the method,
      // so the same call happens on every event.
      Object object = ReflectionTable.field(-3655759314496165883L, key).get(this);
      Object[] args = ReflectionTable.noArguments();
      Method method = ReflectionTable.method(-3655713803114903806L, key);
      try {
        method.invoke(object, args);
      } catch (InvocationTargetException ex) {
        // Unwrapping the target exception means the invoked method's own exception propagates, not
        // the reflection wrapper.
        throw ex.getTargetException();
      }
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
          mask = 124;
          break;
        case 1:
          mask = 88;
          break;
        case 2:
          mask = 114;
          break;
        case 3:
          mask = 113;
          break;
        case 4:
          mask = 9;
          break;
        case 5:
          mask = 45;
          break;
        default:
          mask = 81;
          break;
      }
      chars[index] = (char) (chars[index] ^ (86 ^ mask));
    }
    // Interning means equal results share a single String instance.
    return new String(chars).intern();
  }

  private static final String nameKey = decode("");
}
