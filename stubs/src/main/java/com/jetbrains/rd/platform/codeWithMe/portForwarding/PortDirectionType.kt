// Stand-in for the collaboration plugin's direction of a forwarding: backend to client, or client to backend.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

enum class PortDirectionType { DIRECT, REVERSED }
