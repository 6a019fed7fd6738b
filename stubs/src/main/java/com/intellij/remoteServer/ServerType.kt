// Stand-in for the host platform's type of remote server (a cloud, a container daemon): its name, icon and new
// configurations.
package com.intellij.remoteServer

import javax.swing.Icon

abstract class ServerType<C : Any>(val id: String) {
  abstract val presentableName: String
  abstract val icon: Icon
  open val helpTopic: String get() = id
  abstract fun createDefaultConfiguration(): C
}
