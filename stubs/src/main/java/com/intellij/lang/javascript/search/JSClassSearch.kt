// Stand-in for the JavaScript plugin's class search: the classes of the class's file that extend or implement it
// (with [deep], also theirs, and so on).
package com.intellij.lang.javascript.search

import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.psi.util.descendants
import com.intellij.util.Query

object JSClassSearch {
  @JvmStatic
  fun searchClassInheritors(clazz: JSClass, deep: Boolean): Query<JSClass> = Query {
    // Looks only at classes in this file, while the plugin searches the whole project.
    val classes = clazz.containingFile?.descendants()?.filterIsInstance<JSClass>()?.toList() ?: emptyList()
    val found = LinkedHashSet<JSClass>()
    var names = setOf(clazz.name)
    while (names.isNotEmpty()) {
      val next = classes.filter { c -> c !in found && c.superClassNames.any { it in names } }
      found += next
      names = if (deep) next.map { it.name }.toSet() else emptySet()
    }
    found
  }
}
