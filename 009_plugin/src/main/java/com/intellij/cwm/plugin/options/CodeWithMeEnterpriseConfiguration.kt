package com.intellij.cwm.plugin.options

/** The on-premises (enterprise) configuration of shared sessions; an application service only where it is set up. */
class CodeWithMeEnterpriseConfiguration {
  /**
   * Empty when no company name has been configured.
   */
  var companyName: String = ""
}
