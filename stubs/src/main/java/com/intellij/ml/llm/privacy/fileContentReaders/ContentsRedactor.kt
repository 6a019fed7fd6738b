// Stand-in for the AI plugin's redactor of file contents: the note shown where contents were withheld.
package com.intellij.ml.llm.privacy.fileContentReaders

import com.intellij.ml.llm.privacy.PSString

object ContentsRedactor {
  val PRIVACY_MESSAGE: PSString = PSString("Some contents were withheld by the AI-ignore rules.")
}
