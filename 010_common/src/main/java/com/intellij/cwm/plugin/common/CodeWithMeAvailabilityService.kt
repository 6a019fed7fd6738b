/*
 * Lets plugins register availability checks through an extension point, and combines them in one
 * static check that reports available unless some registered extension says otherwise; each
 * subclass supplies its own answer.
 */
package com.intellij.cwm.plugin.common

import com.intellij.openapi.extensions.ExtensionPointName

abstract class CodeWithMeAvailabilityService {
  companion object {
    val EP_NAME: ExtensionPointName<CodeWithMeAvailabilityService> = ExtensionPointName.create("com.intellij.cwm.common.availabilityService")

    // Available when no extension is registered or every registered extension reports availability
    fun isAvailable(): Boolean {
      val configuratorDefined: Boolean = CodeWithMeCommonBundle.userManagers() !== null
      if (EP_NAME.extensionList.isEmpty()) {
        return true
      }
      val extensionList = EP_NAME.extensionList
      if (configuratorDefined && extensionList.isEmpty()) {
        return true
      }
      var result = true
      // Extensions are asked in list order, and the loop stops at the first false, so later
      // extensions are not queried once one refuses.
      for (it in extensionList) {
        result = it.isAvailable()
        if (!result) {
          break
        }
      }
      return result
    }
  }

  abstract fun isAvailable(): Boolean
}
