// Stand-in for the remote-development platform's detail of the protocol traffic statistics.
package com.jetbrains.rd.platform.codeWithMe.diagnostics.wire

enum class WireStatsLevel { Off, Total, PerEntity }
