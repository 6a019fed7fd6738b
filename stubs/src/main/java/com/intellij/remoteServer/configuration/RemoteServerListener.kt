// Stand-in for the host platform's listener of added and removed remote servers.
package com.intellij.remoteServer.configuration

import com.intellij.util.messages.Topic

interface RemoteServerListener {
  fun serverAdded(server: RemoteServer<*>)
  fun serverRemoved(server: RemoteServer<*>)

  companion object {
    @JvmField val TOPIC: Topic<RemoteServerListener> = Topic("remote servers", RemoteServerListener::class.java)
  }
}
