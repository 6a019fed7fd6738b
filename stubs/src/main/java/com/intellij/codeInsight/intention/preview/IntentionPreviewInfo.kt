// Stand-in for the host platform's preview of what an intention would do.
package com.intellij.codeInsight.intention.preview

sealed class IntentionPreviewInfo {
  object Empty : IntentionPreviewInfo()
  class Html(val content: String) : IntentionPreviewInfo()

  companion object {
    @JvmField val EMPTY: IntentionPreviewInfo = Empty
  }
}
