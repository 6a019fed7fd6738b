// Stand-in for the host platform's extension point: the extensions registered under one name, created on first use.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.CopyOnWriteArrayList

class ExtensionPoint<T : Any> internal constructor(val name: String, private val create: (className: String, ClassLoader) -> Any) {
  private inner class Entry(val attributes: Map<String, String>, val loader: ClassLoader, created: Any?) {
    val instance: Any by lazy { created ?: createExtension(attributes, loader) }
  }

  /** The bean class this point's extensions are, when its declaration names one instead of an interface. */
  @Volatile internal var beanClass: String? = null
  private val entries = CopyOnWriteArrayList<Entry>()
  private val changeListeners = CopyOnWriteArrayList<Runnable>()
  private val pointListeners = CopyOnWriteArrayList<ExtensionPointListener<T>>()
  private val registeringPlugin = object : PluginDescriptor { override val pluginId: PluginId? = null }

  /** Tells [listener] of each extension registered or removed until [parentDisposable] is disposed. */
  fun addExtensionPointListener(listener: ExtensionPointListener<T>, parentDisposable: Disposable) {
    pointListeners.add(listener)
    Disposer.register(parentDisposable) { pointListeners.remove(listener) }
  }

  /** Runs [listener] whenever an extension is added or removed, until [parentDisposable] is disposed. */
  fun addChangeListener(listener: Runnable, parentDisposable: Disposable?) {
    changeListeners.add(listener)
    if (parentDisposable != null) Disposer.register(parentDisposable) { changeListeners.remove(listener) }
  }

  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = entries.map { it.instance as T }

  /** The attributes each extension was declared with, and the loader of its plugin. */
  val attributeList: List<Pair<Map<String, String>, ClassLoader>> get() = entries.map { it.attributes to it.loader }

  internal fun register(attributes: Map<String, String>, loader: ClassLoader) {
    entries.add(Entry(attributes, loader, null))
  }

  fun registerExtension(extension: T, parentDisposable: Disposable) {
    val entry = Entry(emptyMap(), extension.javaClass.classLoader, extension)
    entries.add(entry)
    changeListeners.forEach { it.run() }
    pointListeners.forEach { it.extensionAdded(extension, registeringPlugin) }
    Disposer.register(parentDisposable) {
      entries.remove(entry)
      changeListeners.forEach { it.run() }
      pointListeners.forEach { it.extensionRemoved(extension, registeringPlugin) }
    }
  }

  private fun createExtension(attributes: Map<String, String>, loader: ClassLoader): Any {
    // a bean point's extension is the bean, its fields (implementationClass among them) set from the attributes
    val beanClass = beanClass ?: return create(attributes["implementation"] ?: attributes["instance"] ?: attributes["implementationClass"]
      ?: throw IllegalStateException("Extension of $name names no class: $attributes"), loader)
    val bean = create(beanClass, loader)
    for ((key, value) in attributes) {
      var cls: Class<*>? = bean.javaClass
      while (cls != null && cls.declaredFields.none { it.name == key }) cls = cls.superclass
      val field = cls?.getDeclaredField(key) ?: continue
      field.isAccessible = true
      field.set(bean, when (field.type) {
        java.lang.Boolean.TYPE -> value.toBoolean()
        Integer.TYPE -> value.toInt()
        else -> if (field.type.isEnum) field.type.enumConstants.first { (it as Enum<*>).name == value } else value
      })
    }
    return bean
  }
}
