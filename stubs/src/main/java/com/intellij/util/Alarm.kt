// Stand-in for the host platform's alarm: which thread runs its requests.
package com.intellij.util

class Alarm {
  enum class ThreadToUse { SWING_THREAD, POOLED_THREAD }
}
