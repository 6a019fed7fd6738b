/*
 * Listens for ML completion events for COLLECTION_TIME, writes their texts to a temporary file,
 * then, on the EDT, shows the user the file path and reveals the file where the platform supports
 * it.
 */
package com.intellij.ml.inline.completion.impl.diagnostic.userDump

import com.intellij.CommonBundle
import com.intellij.ide.actions.RevealFileAction
import com.intellij.idea.ActionsBundle
import com.intellij.ml.inline.completion.MessageBundle
import com.intellij.ml.inline.completion.impl.diagnostic.addMLCompletionEventsListener
import com.intellij.openapi.application.EDT
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun collectDumpAndReport() {
  // The listener's registration is tied to this disposable, so the finally block detaches it even
  // if the delay is cancelled.
  val disposableParent = Disposer.newDisposable()
  val callbackListener = DumpListener()
  try {
    addMLCompletionEventsListener(callbackListener, disposableParent)
    delay(COLLECTION_TIME)
  }
  finally {
    Disposer.dispose(disposableParent)
  }
  // The messages are read only after the listener has been detached.
  val outputLog = callbackListener.extractMessages()
  val outputFile = FileUtil.createTempFile("diagnostics", ".txt")
  // Each message's text goes on its own line, and an empty list gives an empty file.
  outputFile.writeText(outputLog.joinToString("\n") { it.text })

  // The dialog's one button reads as a reveal action when revealing is supported, and as OK
  // otherwise.
  val openFileText = if (RevealFileAction.isSupported()) {
    ActionsBundle.message("action.RevealIn.name.other", RevealFileAction.getFileManagerName())
  } else CommonBundle.getOkButtonText()

  withContext(Dispatchers.EDT) {
    Messages.showDialog(
      MessageBundle.message("ml.completion.diagnostics.userDump.successful.dialog.text", outputFile.absolutePath),
      MessageBundle.message("ml.completion.diagnostics.userDump.successful.dialog.title"),
      arrayOf(openFileText),
      Messages.OK,
      Messages.getInformationIcon()
    )
    // The showDialog result is ignored, so the file opens whichever way the dialog closes.
    if (RevealFileAction.isSupported()) {
      RevealFileAction.openFile(outputFile.toPath())
    }
  }
}
