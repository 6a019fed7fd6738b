// Stand-in for the remote-development launcher's record of a connection: its handle, context and host status.
package com.jetbrains.gateway.ssh.connection

import com.intellij.remoteDev.hostStatus.UnattendedHostStatus
import com.jetbrains.gateway.api.GatewayConnectionHandle

class HandleConnectionInfo(val handle: GatewayConnectionHandle, val context: Any?, val unattendedHostStatus: UnattendedHostStatus?)
