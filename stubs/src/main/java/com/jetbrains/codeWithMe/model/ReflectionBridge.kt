// Stand-in for the obfuscator's runtime bridge that reaches members of other objects by numeric id; the ids are
// resolved through the lost table of the hidden strings, so every lookup refuses. Argument lists pass as given.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

object ReflectionBridge {
  @JvmStatic fun args(vararg values: Any?): Array<Any?> = arrayOf(*values)
  @JvmStatic fun noArgs(): Array<Any?> = arrayOf()
  @JvmStatic fun invocationArguments(): Array<Any?> = arrayOf()
  @JvmStatic fun field(id: Long, key: Long): Field = ReflectionTable.refuse(id, key)
  @JvmStatic fun method(id: Long, key: Long): Method = ReflectionTable.refuse(id, key)
  @JvmStatic fun resolveMethod(id: Long, key: Long): Method = ReflectionTable.refuse(id, key)
}
