// Stand-in for the host platform's session of one client in a project, with the per-client project services
// (`<projectService client="all|local|remote" ...>`) made for it on first use.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap

class ClientProjectSession(val clientId: ClientId, val project: Project, val kind: ClientKind = ClientKind.REMOTE, val name: String = clientId.value,
                           val appSession: ClientAppSession = ClientAppSession(clientId, kind)) : ClientSession {
  private val services = ConcurrentHashMap<Class<*>, Any>()

  /** Whether this client owns the backend. */
  val isController: Boolean get() = appSession.isController

  constructor(project: Project, kind: ClientKind, name: String) : this(ClientId(name), project, kind, name)

  /** The service registered for clients of this kind under [serviceClass], made with this session; null if none is. */
  override fun <T> getService(serviceClass: Class<T>): T? = services[serviceClass]?.let(serviceClass::cast) ?: run {
    val (attributes, loader) = ApplicationManager.getApplication().extensionArea.getExtensionPoint<Any>("com.intellij.projectService").attributeList
      .firstOrNull { (attrs, _) -> attrs["serviceInterface"] == serviceClass.name && attrs["client"].let { it == "all" || it == kind.name.lowercase() } }
      ?: return null
    val created = services.computeIfAbsent(serviceClass) {
      Class.forName(attributes.getValue("serviceImplementation"), true, loader).getDeclaredConstructor(ClientProjectSession::class.java).newInstance(this)
        .also { if (it is Disposable) Disposer.register(project, it) }
    }
    serviceClass.cast(created)
  }
}
