// Stand-in for the host platform's service container: creates each service on first use, caches it, disposes it.
package com.intellij.serviceContainer

import com.intellij.configurationStore.ComponentStore
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.ExtensionsArea
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.impl.MessageBusImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

abstract class ComponentManagerImpl(private val level: Service.Level) : ComponentManager {
  private val services = LinkedHashMap<Class<*>, Any>()
  @Volatile private var disposed = false

  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + com.intellij.concurrency.CoroutineThreadContext)

  /** The extensions registered by the loaded plugin descriptors. */
  protected abstract val area: ExtensionsArea

  override val messageBus: MessageBus by lazy {
    MessageBusImpl { topic -> area.listeners(level, topic).map { (className, loader) -> instantiateClass<Any>(className, loader) } }
  }

  override val isDisposed: Boolean get() = disposed

  override fun <T> getService(serviceClass: Class<T>): T {
    check(!disposed) { "Already disposed: $this" }
    synchronized(services) {
      services[serviceClass]?.let { return serviceClass.cast(it) }
      val epName = if (level == Service.Level.APP) "com.intellij.applicationService" else "com.intellij.projectService"
      val registered = area.getExtensionPoint<Any>(epName).attributeList.firstOrNull { (attrs, _) ->
        (attrs["serviceInterface"] ?: attrs["serviceImplementation"]) == serviceClass.name
      }
      val instance: Any = when {
        registered != null -> instantiateClass(registered.first["serviceImplementation"] ?: serviceClass.name, registered.second)
        serviceClass.getAnnotation(Service::class.java)?.let { level in it.value || (it.value.isEmpty() && level == Service.Level.APP) } == true ->
          instantiate(serviceClass)
        else -> @Suppress("UNCHECKED_CAST") return null as T
      }
      services[serviceClass] = instance
      if (instance is PersistentStateComponent<*>) ComponentStore.load(instance)
      return serviceClass.cast(instance)
    }
  }

  fun <T> instantiateClass(className: String, loader: ClassLoader): T {
    @Suppress("UNCHECKED_CAST")
    return instantiate(Class.forName(className, true, loader)) as T
  }

  /** Creates [cls] through the richest constructor it has of (Project, CoroutineScope), (Project), (CoroutineScope), (). */
  fun instantiate(cls: Class<*>): Any {
    val scope = CoroutineScope(coroutineScope.coroutineContext + SupervisorJob(coroutineScope.coroutineContext[Job]))
    val candidates = listOf(arrayOf(Project::class.java, CoroutineScope::class.java) to arrayOf(this, scope),
                            arrayOf<Class<*>>(Project::class.java) to arrayOf<Any>(this),
                            arrayOf<Class<*>>(CoroutineScope::class.java) to arrayOf<Any>(scope),
                            arrayOf<Class<*>>() to arrayOf<Any>())
    for ((types, args) in candidates) {
      if (types.contains(Project::class.java) && this !is Project) continue
      // Unlike the platform's container, this pick does not skip a constructor marked
      // NonInjectable.
      val ctor = cls.declaredConstructors.firstOrNull { it.parameterTypes.contentEquals(types) } ?: continue
      ctor.isAccessible = true
      return ctor.newInstance(*args)
    }
    throw IllegalArgumentException("No usable constructor in ${cls.name}")
  }

  override fun dispose() {
    if (disposed) return
    disposed = true
    val created = synchronized(services) { services.values.reversed().also { services.clear() } }
    created.filterIsInstance<PersistentStateComponent<*>>().forEach { ComponentStore.save(it) }
    created.filterIsInstance<Disposable>().forEach { Disposer.dispose(it) }
    coroutineScope.cancel()
  }
}
