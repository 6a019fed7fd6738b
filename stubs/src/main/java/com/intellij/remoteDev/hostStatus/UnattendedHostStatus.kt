// Stand-in for the remote-development host status: the project the host serves and what the host said of it.
package com.intellij.remoteDev.hostStatus

data class UnattendedHostStatus(val projectPath: String, val status: String)
