// Stand-in for the host platform's power save mode, on while the system property power.save.mode says so.
package com.intellij.ide

object PowerSaveMode {
  @JvmStatic
  fun isEnabled(): Boolean = System.getProperty("power.save.mode").toBoolean()
}
