// Stand-in for the remote-development launcher's IDE of a target: product code and build.
package com.jetbrains.gateway.ssh

data class IdeInfo(val product: IntelliJPlatformProduct, val buildNumber: String)
