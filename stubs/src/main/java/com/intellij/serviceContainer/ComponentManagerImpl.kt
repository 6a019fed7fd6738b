// Stand-in for the host platform's service container: creates each service on first use and caches it.
package com.intellij.serviceContainer

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.impl.MessageBusImpl

abstract class ComponentManagerImpl(private val level: Service.Level) : ComponentManager {
  private val services = LinkedHashMap<Class<*>, Any>()
  @Volatile private var disposed = false

  override val messageBus: MessageBus by lazy { MessageBusImpl() }

  override fun <T> getService(serviceClass: Class<T>): T {
    check(!disposed) { "Already disposed: $this" }
    synchronized(services) {
      services[serviceClass]?.let { return serviceClass.cast(it) }
      val levels = serviceClass.getAnnotation(Service::class.java)?.value ?: @Suppress("UNCHECKED_CAST") return null as T
      if (level !in levels && (levels.isNotEmpty() || level != Service.Level.APP)) @Suppress("UNCHECKED_CAST") return null as T
      val instance = instantiate(serviceClass)
      services[serviceClass] = instance
      return serviceClass.cast(instance)
    }
  }

  fun <T> instantiateClass(className: String, loader: ClassLoader): T {
    @Suppress("UNCHECKED_CAST")
    return instantiate(Class.forName(className, true, loader)) as T
  }

  /** Creates [cls] through its constructor of (Project) on a project, else of (). */
  private fun instantiate(cls: Class<*>): Any {
    val ctor = cls.declaredConstructors.firstOrNull { this is Project && it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }
               ?: cls.declaredConstructors.firstOrNull { it.parameterCount == 0 }
               ?: throw IllegalArgumentException("No usable constructor in ${cls.name}")
    ctor.isAccessible = true
    return if (ctor.parameterCount == 0) ctor.newInstance() else ctor.newInstance(this)
  }

  override fun dispose() {
    disposed = true
    synchronized(services) { services.clear() }
  }
}
