// Stand-in for the host platform's ordering of a code vision provider relative to another.
package com.intellij.codeInsight.codeVision

open class CodeVisionRelativeOrdering(val providerId: String)
