// Stand-in for the remote-development launcher's build number with its product code, as in "IU-243.1".
package com.jetbrains.gateway.ssh

val IdeInfo.buildNumberWithProductCode: String get() = "${product.productCode}-$buildNumber"
