// Stand-in for the host platform's extension-point name: a handle to the application's extensions of that name.
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project
import com.intellij.serviceContainer.ComponentManagerImpl
import com.intellij.openapi.application.ApplicationManager

class ExtensionPointName<T : Any>(val name: String) {
  val point: ExtensionPoint<T> get() = ApplicationManager.getApplication().extensionArea.getExtensionPoint(name)

  val extensionList: List<T> get() = point.extensionList

  /** The extensions for [language] or for any language; the stand-in registers none per language, so all of them. */
  fun allForLanguageOrAny(language: com.intellij.lang.Language): List<T> = extensionList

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

  /** The extensions of a project-level point, created for [project] (with it as constructor argument) once. */
  fun getExtensions(project: Project): List<T> {
    val manager = project as ComponentManagerImpl
    @Suppress("UNCHECKED_CAST")
    return synchronized(projectExtensions) {
      projectExtensions.getOrPut(project to name) { point.attributeList.map { (attributes, loader) -> manager.instantiateClass<T>(attributes.getValue("implementation"), loader) } }
    } as List<T>
  }

  fun addChangeListener(listener: Runnable, parentDisposable: com.intellij.openapi.Disposable?) = point.addChangeListener(listener, parentDisposable)

  /**
   * Here an exception from predicate propagates, where the platform logs it and goes on to the
   * next extension.
   */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull(predicate)

  override fun toString(): String = name

  companion object {
    private val projectExtensions = java.util.WeakHashMap<Pair<Project, String>, List<Any>>()

    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}
