package com.intellij.lang.javascript.service.protocol

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.lang.javascript.service.MessageStreamLogger
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.StringUtil

class ProcessResponseLogger(private val logger: MessageStreamLogger) : ProcessAdapter() {
  override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
    val text = event.text
    val charSequence = JSLanguageServiceNodeStdProtocolBase.trimToCharSequence(text)
    // Chunks that trim to empty are not logged on either stream.
    if (!StringUtil.isEmpty(charSequence)) {
      // Only stdout chunks that look like a whole JSON object are logged as inbound; other stdout
      // text is dropped.
      if (outputType === ProcessOutputTypes.STDOUT && charSequence[0] == '{' && charSequence[charSequence.length - 1] == '}') {
        logger.logInbound(charSequence)
      }
      else if (outputType === ProcessOutputTypes.STDERR) {
        logger.logError(charSequence)
      }
    }
  }
}
