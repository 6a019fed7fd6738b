// Stand-in for the AI plugin's privacy-checked view of a file: its path and text as privacy-checked strings, the text
// withheld (empty) when the AI-ignore rules block the file.
package com.intellij.ml.llm.privacy.extensions

import com.intellij.ml.llm.privacy.PSString
import com.intellij.openapi.vfs.VirtualFile

class PrivacySafeFile(private val file: VirtualFile, private val blocked: Boolean) {
  val path: PSString get() = PSString(file.path)

  fun readText(): PSString = PSString(if (blocked) "" else String(file.contentsToByteArray(), Charsets.UTF_8))
}
