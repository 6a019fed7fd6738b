// Stand-in for the host platform's reader mode: where files open in reader mode.
package com.intellij.codeInsight.actions

interface ReaderModeProvider {
  enum class ReaderMode { LIBRARIES, READ_ONLY, LIBRARIES_AND_READ_ONLY }
}
