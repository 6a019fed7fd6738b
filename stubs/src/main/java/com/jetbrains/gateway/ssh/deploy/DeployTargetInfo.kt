// Stand-in for the remote-development launcher's target of a deployment, read from link parameters
// (idePath, ideProductCode, ideBuildNumber, ...).
package com.jetbrains.gateway.ssh.deploy

import com.jetbrains.gateway.ssh.IdeInfo
import com.jetbrains.gateway.ssh.IntelliJPlatformProduct

class DeployTargetInfo private constructor(val gtwLinkParameters: Map<String, Any?>, val ideInfo: IdeInfo?) {
  companion object {
    /** The target the parameters name; null when they name no IDE path (or, [requireIde], no product). */
    fun fromGtwLinkParameters(parameters: Map<String, Any?>, requireIde: Boolean): DeployTargetInfo? {
      if (parameters["idePath"] == null) return null
      val product = (parameters["ideProductCode"] as? String)?.let { IntelliJPlatformProduct.fromProductCode(it) }
      if (requireIde && product == null) return null
      val build = parameters["ideBuildNumber"] as? String
      return DeployTargetInfo(parameters, if (product != null && build != null) IdeInfo(product, build) else null)
    }
  }
}
