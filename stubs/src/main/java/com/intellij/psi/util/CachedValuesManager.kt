// Stand-in for the host platform's cached values: one per holder and key, kept until a dependency's count changes.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.util.Collections
import java.util.WeakHashMap

class CachedValuesManager {
  fun <T> getCachedValue(holder: Any, provider: CachedValueProvider<T>): T = getCachedValue(holder, provider.javaClass, provider)

  /** The value [provider] computes from [parameter], cached on [holder] under [key]. */
  fun <T, P> getParameterizedCachedValue(holder: Any, key: com.intellij.openapi.util.Key<ParameterizedCachedValue<T, P>>,
                                         provider: ParameterizedCachedValueProvider<T, P>, trackValue: Boolean, parameter: P): T =
    getCachedValue(holder, key as Any, CachedValueProvider { provider.compute(parameter) })

  companion object {
    private class Entry(val value: Any?, val dependencies: Array<out Any>, val stamps: List<Long>)

    // Values sit in one weak map keyed by the holder's equals, not in the holder's user data as on
    // the platform, so equal holders share values.
    private val values = Collections.synchronizedMap(WeakHashMap<Any, MutableMap<Any, Entry>>())
    private val instance = CachedValuesManager()

    // This is one manager for every project, unlike the platform's per-project service.
    @JvmStatic
    fun getManager(project: Project): CachedValuesManager = instance

    @JvmStatic
    fun <T> getCachedValue(holder: Any, key: Key<out CachedValue<T>>, provider: CachedValueProvider<T>): T = getCachedValue(holder, key as Any, provider)

    fun <T> getCachedValue(holder: Any, provider: CachedValueProvider<T>): T = getCachedValue(holder, provider.javaClass, provider)

    @JvmStatic
    fun <T> getCachedValue(element: com.intellij.psi.PsiElement, provider: CachedValueProvider<T>): T =
      getCachedValue(element as Any, provider.javaClass, provider)

    @Suppress("UNCHECKED_CAST")
    private fun <T> getCachedValue(holder: Any, key: Any, provider: CachedValueProvider<T>): T {
      val map = synchronized(values) { values.getOrPut(holder) { HashMap() } }
      synchronized(map) {
        map[key]?.let { entry ->
          if (CachedValueProvider.Result.create(null, *entry.dependencies).stamps() == entry.stamps) return entry.value as T
        }
        val result = provider.compute() ?: return null as T
        map[key] = Entry(result.value, result.dependencies, result.stamps())
        return result.value
      }
    }
  }
}
