/*
 * Decides whether the running IDE counts as a nightly build, with two variants that exclude or
 * include unit-test mode.
 */
package com.intellij.ml.inline.completion

import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.getApplication
import org.jetbrains.annotations.ApiStatus

object NightlySupport {

  /**
   * Read once when the object is initialized, so later registry changes are not seen here.
   */
  private val skipNightlyCheck = Registry.`is`("full.line.skip.nightly.check", false)

  // An EAP build whose number has at most one dot is treated as a nightly build
  @ApiStatus.Experimental
  fun isNightly(): Boolean =
    when {
      skipNightlyCheck -> false
      // Example: build string 243.1234 has one dot and counts as nightly, while 243.1234.5 has two
      // and does not.
      getApplication().isEAP -> ApplicationInfo.getInstance().build.asStringWithoutProductCode().count { it == '.' } <= 1
      else -> false
    }

  @ApiStatus.Experimental
  fun isNightlyAndNotUnitTest(): Boolean =
    isNightly() && !ApplicationManager.getApplication().isUnitTestMode

  @ApiStatus.Experimental
  fun isNightlyOrUnitTest(): Boolean =
    isNightly() || ApplicationManager.getApplication().isUnitTestMode
}
