// Stand-in for the remote-development model of a process's forwarded ports: the local port for each remote one.
package com.jetbrains.codeWithMe.model

class PortForwardingModel(val localPorts: Map<Int, Int>)
