// Stand-in for the full-line core's description of a local model: the language it completes and how it runs.
package org.jetbrains.completion.full.line

import com.intellij.lang.Language

data class LocalModelDescriptor(val language: Language, val inferenceType: LocalInferenceType)
