// Stand-in for the obfuscator's short-named runtime bridge (fields, methods and argument lists by numeric id); the
// ids are resolved through the lost table of the hidden strings, so every lookup refuses. Argument lists pass as given.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Field
import java.lang.reflect.Method

class i private constructor() {
  companion object {
    @JvmStatic fun a(vararg values: Any?): Array<Any?> = arrayOf(*values)
    @JvmStatic fun d(): Array<Any?> = arrayOf()
    @JvmStatic fun d(id: Long, key: Long): Method = ReflectionTable.refuse(id, key)
    @JvmStatic fun c(id: Long, key: Long): Field = ReflectionTable.refuse(id, key)
  }
}
