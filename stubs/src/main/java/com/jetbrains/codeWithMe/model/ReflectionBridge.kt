// Stand-in for the reflective call bridge of the hidden-string tables: it resolves no encoded method reference.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

object ReflectionBridge {
  @JvmStatic
  fun invocationArguments(): Array<Any?> = emptyArray()

  @JvmStatic
  fun resolveMethod(owner: Long, member: Long): Method = throw NoSuchMethodException("encoded method reference $owner/$member")
}
