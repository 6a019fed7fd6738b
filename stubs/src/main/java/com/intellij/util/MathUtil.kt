// Stand-in for the host platform's number helpers.
package com.intellij.util

import kotlin.math.abs

object MathUtil {
  /** Whether the two numbers differ by at most [epsilon]. */
  @JvmStatic fun equals(a: Double, b: Double, epsilon: Double): Boolean = abs(a - b) <= epsilon
}
