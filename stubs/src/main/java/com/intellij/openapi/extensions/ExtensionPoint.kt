// Stand-in for the host platform's extension point: the extensions registered under one name, created on first use.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class ExtensionPoint<T : Any> internal constructor(val name: String, private val create: (className: String, ClassLoader) -> Any) {
  private inner class Entry(val attributes: Map<String, String>, val loader: ClassLoader, created: Any?) {
    val instance: Any by lazy {
      created ?: create(attributes["implementation"] ?: attributes["implementationClass"]
                        ?: throw IllegalStateException("Extension of $name names no class: $attributes"), loader)
    }
  }

  private val entries = CopyOnWriteArrayList<Entry>()

  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = entries.map { it.instance as T }

  /** The attributes each extension was declared with. */
  val attributeList: List<Map<String, String>> get() = entries.map { it.attributes }

  internal fun register(attributes: Map<String, String>, loader: ClassLoader) {
    entries.add(Entry(attributes, loader, null))
  }

  /** Registers an extension made at run time, until [parentDisposable] is disposed. */
  fun registerExtension(extension: T, parentDisposable: Disposable) {
    val entry = Entry(emptyMap(), extension.javaClass.classLoader, extension)
    entries.add(entry)
    Disposer.register(parentDisposable) { entries.remove(entry) }
  }
}
