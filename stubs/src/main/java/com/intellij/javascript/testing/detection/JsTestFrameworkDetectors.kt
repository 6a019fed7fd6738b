// Stand-in for the JavaScript plugin's registered test-framework detectors (extension point
// "JavaScript.testFrameworkDetector").
package com.intellij.javascript.testing.detection

import com.intellij.openapi.extensions.ExtensionPointName

object JsTestFrameworkDetectors {
  private val EP_NAME = ExtensionPointName<JsTestFrameworkDetector>("JavaScript.testFrameworkDetector")

  @JvmStatic
  fun <T : JsTestFrameworkDetector> getDetectorOrFail(detectorClass: Class<T>): T =
    detectorClass.cast(EP_NAME.extensionList.firstOrNull(detectorClass::isInstance) ?: error("${detectorClass.name} is not registered"))
}
