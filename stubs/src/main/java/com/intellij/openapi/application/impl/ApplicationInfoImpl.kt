// Stand-in for the host platform's product information, read from the system properties `idea.build.time` and
// `idea.major.release.date` (milliseconds since the epoch; now when unset).
package com.intellij.openapi.application.impl

import com.intellij.openapi.application.ex.ApplicationInfoEx
import java.util.Calendar

class ApplicationInfoImpl private constructor() : ApplicationInfoEx {
  private fun date(property: String) = Calendar.getInstance().apply { System.getProperty(property)?.toLongOrNull()?.let { timeInMillis = it } }

  override fun getBuildTime(): Calendar = date("idea.build.time")
  override fun getMajorReleaseBuildDate(): Calendar = date("idea.major.release.date")

  companion object {
    private val instance = ApplicationInfoImpl()

    @JvmStatic fun getShadowInstance(): ApplicationInfoEx = instance
  }
}
