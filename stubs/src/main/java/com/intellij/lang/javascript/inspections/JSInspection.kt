// Stand-in for the JavaScript plugin's base of its inspections: an inspection's short name is its class name
// without the "Inspection" suffix.
package com.intellij.lang.javascript.inspections

abstract class JSInspection {
  companion object {
    @JvmStatic
    fun calcShortNameFromClass(inspectionClass: Class<out JSInspection>): String = inspectionClass.simpleName.removeSuffix("Inspection")
  }
}
