// Stand-in for the host platform's remote server: a named configuration of a server type.
package com.intellij.remoteServer.configuration

import com.intellij.remoteServer.ServerType

class RemoteServer<C : Any>(var name: String, val type: ServerType<C>, val configuration: C) {
  val id: String = java.util.UUID.randomUUID().toString()

  override fun toString(): String = "${type.presentableName}: $name"
}
