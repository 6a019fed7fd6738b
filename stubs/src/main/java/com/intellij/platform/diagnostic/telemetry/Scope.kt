// Stand-in for the host platform's telemetry scope: the name spans of one area are traced under.
package com.intellij.platform.diagnostic.telemetry

data class Scope(val name: String, val parent: Scope? = null, val verbose: Boolean = false)
