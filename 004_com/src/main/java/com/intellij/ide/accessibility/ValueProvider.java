/*
 * Looks up nullable string values by long keys. Providers get a fallback that returns null by
 * default, and a default callMethod that invokes a method found through ReflectionTable on the
 * provider itself. The static create factory returns a StringValueProvider when either string is
 * given. Otherwise it reads a provider from a static field chosen by a packed key. DEFAULT holds
 * one shared DefaultValueProvider.
 */
package com.intellij.ide.accessibility;

import com.jetbrains.codeWithMe.model.ReflectionTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.Nullable;

public interface ValueProvider {

  @Nullable String lookupValue(long name);


  @Nullable default String getFallback(byte bit12_14, int bit24_6, int index) {
    return null;
  }


  default @Nullable String callMethod(long className) {
    try {
      // The argument list is found with the class key XORed with a constant, while the method is
      // found with the class key unchanged.
      Object[] args = ReflectionTable.arguments(className ^ 0x176058f6faf0L);
      Method method = ReflectionTable.method(-7980461630905145214L, className);
      try {
        return (String) method.invoke(this, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }


  @Nullable String getDescription();


  @Nullable String lookupName(long name);


  @Nullable String resolve(long name);


  /** Default implementation. */
  ValueProvider DEFAULT = new DefaultValueProvider();


  static ValueProvider create(byte bit12_14, int bit24_6, @Nullable String exp, int index, @Nullable String context) {
    try {
      // The packing matches ActionLinkSource: the byte goes to the top eight bits, the int to bits
      // 24 to 55, and the low 24 bits of index to the bottom.
      long key = (long) bit12_14 << 56 | (long) bit24_6 << 32 >>> 8 | (long) index << 40 >>> 40;
      // If either string is non-null, the reflective lookup is skipped and both strings go to
      // StringValueProvider, with context first.
      if (exp != null || context != null) {
        return new StringValueProvider(context, exp);
      }
      // The field is read with a null receiver, so it must be static.
      return (ValueProvider) ReflectionTable.field(8068028825501498244L, key).get(null);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
