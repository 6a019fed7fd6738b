// Stand-in for the host platform's product information: the build time and the major release's build date.
package com.intellij.openapi.application.ex

import java.util.Calendar

interface ApplicationInfoEx {
  fun getBuildTime(): Calendar
  fun getMajorReleaseBuildDate(): Calendar
}
