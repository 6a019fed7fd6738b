// Stand-in for the host platform's bean copy of settings state: every field of one object set on another.
package com.intellij.util.xmlb

import java.lang.reflect.Modifier

object XmlSerializerUtil {
  @JvmStatic
  fun <T : Any> copyBean(from: T, to: T) {
    var cls: Class<*>? = from.javaClass
    while (cls != null && cls != Any::class.java) {
      // Every field is copied, @Transient ones too; the platform copies only what it serializes.
      for (field in cls.declaredFields) {
        if (Modifier.isStatic(field.modifiers)) continue
        field.isAccessible = true
        if (Modifier.isFinal(field.modifiers) && field.get(to) is MutableMap<*, *>) {
          @Suppress("UNCHECKED_CAST")
          (field.get(to) as MutableMap<Any?, Any?>).run { clear(); putAll(field.get(from) as Map<*, *>) }
        } else if (!Modifier.isFinal(field.modifiers)) {
          field.set(to, field.get(from))
        }
      }
      cls = cls.superclass
    }
  }
}
