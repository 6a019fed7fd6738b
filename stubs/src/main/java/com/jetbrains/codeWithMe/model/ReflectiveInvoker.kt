// Stand-in for the invoker of methods that a class names only by a number: the numbers stand for names that are
// hidden here, so no method is ever found for one.
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

object ReflectiveInvoker {
  fun packArguments(vararg arguments: Any?): Array<Any?> = arrayOf(*arguments)

  fun resolveMethod(id: Long, key: Long): Method = throw NoSuchMethodException("method #$id is named only by a hidden number")
}
