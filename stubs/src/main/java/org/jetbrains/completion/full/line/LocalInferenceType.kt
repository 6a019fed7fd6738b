// Stand-in for the full-line core's ways of running a local model.
package org.jetbrains.completion.full.line

enum class LocalInferenceType { NATIVE_SERVER, IN_PROCESS }
