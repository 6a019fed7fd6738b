// Stand-in for the remote-development launcher's products: code, platform prefix, shown in the launcher or not.
package com.jetbrains.gateway.ssh

enum class IntelliJPlatformProduct(val productCode: String, val platformPrefix: String, val showInGateway: Boolean) {
  IDEA("IU", "idea", true),
  IDEA_IC("IC", "Idea", false),
  PYCHARM("PY", "Python", true),
  GOLAND("GO", "GoLand", true),
  WEBSTORM("WS", "WebStorm", true),
  GATEWAY("GW", "Gateway", false);

  companion object {
    fun fromProductCode(code: String): IntelliJPlatformProduct? = entries.firstOrNull { it.productCode == code }
  }
}
