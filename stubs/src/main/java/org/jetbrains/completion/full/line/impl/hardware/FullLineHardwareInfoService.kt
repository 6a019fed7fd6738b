// Stand-in for the full-line core's hardware check of this machine: the local model needs a 64-bit JVM, two cores
// and 1 GB the JVM may use. Checked once, at the first ask.
package org.jetbrains.completion.full.line.impl.hardware

class FullLineHardwareInfoService private constructor() {
  enum class CompatibilityState { COMPATIBLE, INCOMPATIBLE }

  val compatibilityStateOrCheckAsync: CompatibilityState by lazy {
    val runtime = Runtime.getRuntime()
    val ok = System.getProperty("os.arch").orEmpty().contains("64") && runtime.availableProcessors() >= 2 && runtime.maxMemory() >= 1L shl 30
    if (ok) CompatibilityState.COMPATIBLE else CompatibilityState.INCOMPATIBLE
  }

  /** The state the check found. */
  val compatibilityState: CompatibilityState get() = compatibilityStateOrCheckAsync

  companion object {
    private val instance = FullLineHardwareInfoService()

    @JvmStatic
    fun getInstance(): FullLineHardwareInfoService = instance
  }
}
