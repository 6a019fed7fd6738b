// Stand-in for the host platform's list of configured remote servers; changes are told on the application bus.
package com.intellij.remoteServer.configuration

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.remoteServer.ServerType
import java.util.concurrent.CopyOnWriteArrayList

@Service
class RemoteServersManager {
  private val servers = CopyOnWriteArrayList<RemoteServer<*>>()

  fun getServers(type: ServerType<*>): List<RemoteServer<*>> = servers.filter { it.type == type }

  fun <C : Any> createServer(type: ServerType<C>, name: String): RemoteServer<C> = RemoteServer(name, type, type.createDefaultConfiguration())

  fun addServer(server: RemoteServer<*>) {
    servers.add(server)
    ApplicationManager.getApplication().messageBus.syncPublisher(RemoteServerListener.TOPIC).serverAdded(server)
  }

  fun removeServer(server: RemoteServer<*>) {
    if (servers.remove(server)) ApplicationManager.getApplication().messageBus.syncPublisher(RemoteServerListener.TOPIC).serverRemoved(server)
  }

  companion object {
    @JvmStatic
    fun getInstance(): RemoteServersManager = ApplicationManager.getApplication().getService(RemoteServersManager::class.java)
  }
}
