// Stand-in for the host platform's extension-point name: a handle to the application's extensions of that name.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.ApplicationManager

class ExtensionPointName<T : Any>(val name: String) {
  val point: ExtensionPoint<T> get() = ApplicationManager.getApplication().extensionArea.getExtensionPoint(name)

  val extensionList: List<T> get() = point.extensionList

  fun hasAnyExtensions(): Boolean = extensionList.isNotEmpty()

  fun addExtensionPointListener(listener: ExtensionPointListener<T>, parentDisposable: com.intellij.openapi.Disposable) =
    point.addExtensionPointListener(listener, parentDisposable)

  /** The extension that is a [cls], if any. */
  fun <V : T> findExtension(cls: Class<V>): V? = extensionList.firstOrNull { cls.isInstance(it) }?.let(cls::cast)

  /** The extensions, each created when the sequence reaches it. */
  fun lazySequence(): Sequence<T> = point.extensionList.asSequence()

  /** The extension whose id, as [idGetter] reads it, is [id]; null if there is none. */
  fun findByIdOrFromInstance(id: String, idGetter: java.util.function.Function<T, String?>): T? =
    extensionList.firstOrNull { idGetter.apply(it) == id }

  fun addChangeListener(listener: Runnable, parentDisposable: com.intellij.openapi.Disposable?) = point.addChangeListener(listener, parentDisposable)

  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull(predicate)

  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}
