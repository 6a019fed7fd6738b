// Stand-in for the host platform's extension-point name: a handle to the application's extensions of that name.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.ApplicationManager

class ExtensionPointName<T : Any>(val name: String) {
  val point: ExtensionPoint<T> get() = ApplicationManager.getApplication().extensionArea.getExtensionPoint(name)

  val extensionList: List<T> get() = point.extensionList

  /** The extension whose id, as [idGetter] reads it, is [id]; null if there is none. */
  fun findByIdOrFromInstance(id: String, idGetter: java.util.function.Function<T, String?>): T? =
    extensionList.firstOrNull { idGetter.apply(it) == id }

  /** The first extension that [predicate] accepts; an extension that fails to load or to answer is skipped. */
  fun findFirstSafe(predicate: (T) -> Boolean): T? =
    point.extensionList.firstOrNull { runCatching { predicate(it) }.getOrDefault(false) }

  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}
