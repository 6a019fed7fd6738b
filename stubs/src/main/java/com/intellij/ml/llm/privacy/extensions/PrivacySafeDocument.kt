// Stand-in for the AI plugin's privacy-checked view of a document: its text as privacy-checked strings, withheld
// (empty) when the AI-ignore rules block its file.
package com.intellij.ml.llm.privacy.extensions

import com.intellij.ml.llm.privacy.PSString
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange

class PrivacySafeDocument(private val document: Document, private val blocked: Boolean) {
  fun getText(range: TextRange): PSString = PSString(if (blocked) "" else document.getText(range))

  fun getText(): PSString = PSString(if (blocked) "" else document.text)
}
