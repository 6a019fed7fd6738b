// Stand-in for the obfuscator's runtime table that resolves fields, methods and argument lists by numeric id.
// Its id tables are part of the hidden strings, which are lost: every lookup by id refuses.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

object ReflectionTable {
  internal fun refuse(id: Long, key: Long): Nothing =
    throw IllegalStateException("No member is known for id $id (key $key): the reflection table went with the hidden strings")

  @JvmStatic fun field(id: Long, key: Long): Field = refuse(id, key)
  @JvmStatic fun method(id: Long, key: Long): Method = refuse(id, key)
  @JvmStatic fun arguments(key: Long): Array<Any?> = refuse(0, key)
  @JvmStatic fun noArguments(): Array<Any?> = arrayOf()
}
