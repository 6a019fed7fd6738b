// Stand-in for the host platform's product information: the build number, from the system property idea.build.number.
package com.intellij.openapi.application

class ApplicationInfo private constructor() {
  class BuildNumber(private val productCode: String, private val number: String) {
    fun asStringWithoutProductCode(): String = number

    override fun toString(): String = if (productCode.isEmpty()) number else "$productCode-$number"
  }

  val build: BuildNumber
    get() {
      val full = System.getProperty("idea.build.number") ?: "SNAPSHOT"
      return if ('-' in full) BuildNumber(full.substringBefore('-'), full.substringAfter('-')) else BuildNumber("", full)
    }

  companion object {
    private val instance = ApplicationInfo()

    @JvmStatic
    fun getInstance(): ApplicationInfo = instance
  }
}
