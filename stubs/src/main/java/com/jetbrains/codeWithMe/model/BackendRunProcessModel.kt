// Stand-in for the remote-development model of a process the backend runs: its execution id, the external-system
// tasks it runs, and its port-forwarding data.
package com.jetbrains.codeWithMe.model

class BackendRunProcessModel(val executionId: Long, val externalSystemInfo: ExternalSystemInfoModel?, val portForwarding: PortForwardingModel?)
