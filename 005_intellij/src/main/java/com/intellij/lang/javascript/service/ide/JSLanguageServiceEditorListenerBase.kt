/*
 * Turns file open and close notifications into events on an unbounded channel, which one
 * background coroutine reads in order. For each open event, a scroll listener is attached to the
 * file's selected text editor. The listener asks the inlay hints service to re-render hints after
 * a delay taken from the registry. Close events are queued but ignored, and listener removal is
 * tied to the editor's disposal.
 */
package com.intellij.lang.javascript.service.ide

import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.editing.TypeScriptServiceInlayHintsService
import com.intellij.openapi.editor.event.VisibleAreaListener
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking

open class JSLanguageServiceEditorListenerBase(
  val project: Project, cs: CoroutineScope,
) {

  /**
   * Unlimited capacity lets trySendBlocking enqueue without waiting, so notifying callers are not
   * held up.
   */
  private val myChannel: Channel<FileEditorEvent> = Channel(Channel.UNLIMITED)

  init {
    // editor events are processed one by one, each bounded by the moderate timeout
    cs.launch(Dispatchers.Default) {
      for (event in myChannel) {
        // A timeout abandons only the current event, and the loop continues with the next one.
        withTimeoutOrNull(JSLanguageServiceUtil.getModerateTimeout()) {
          if (event.isOpen) {
            addVisibleAreaListener(event.file)
          }
        }
      }
    }
  }

  private suspend fun addVisibleAreaListener(file: VirtualFile) {
    if (TypeScriptServiceInlayHintsService.disableScrollingListener) {
      return
    }
    val editor = blockingContext {
      FileEditorManager.getInstance(project).getSelectedEditor(file)
    } ?: return
    val textEditor = editor as? TextEditor
                     ?: return
    val realEditor = textEditor.editor
                     ?: return
    val service = project.getService(TypeScriptServiceInlayHintsService::class.java)
    val listener = VisibleAreaListener {
      service.enqueueRenderHints(TypeScriptServiceInlayHintsService.RenderHintsRequest(file, Registry.intValue("typescript.service.provideInlayHints.scrollDelayMs"), false))
    }
    // Removal is registered on the editor before the listener is added, and tryRegister returns
    // false for an already disposed editor, so a listener is attached only when it can also be
    // detached.
    val registerDisposed = Disposer.tryRegister(editor) {
      realEditor.scrollingModel.removeVisibleAreaListener(listener)
    }
    if (registerDisposed) {
      realEditor.scrollingModel.addVisibleAreaListener(listener)
    }
  }

  protected fun fileOpenedImpl(file: VirtualFile) {
    // One event is sent per matching provider, so a file claimed by two providers gets two scroll
    // listeners.
    JSLanguageServiceProvider.getProviders(project).forEach {
      if (it.isHighlightingCandidate(file)) {
        myChannel.trySendBlocking(FileEditorEvent(it, file, true))
      }
    }
  }

  protected fun fileClosedImpl(file: VirtualFile) {
    JSLanguageServiceProvider.getProviders(project).forEach {
      if (it.isHighlightingCandidate(file)) {
        myChannel.trySendBlocking(FileEditorEvent(it, file, false))
      }
    }

  }

  /**
   * The consumer reads only file and isOpen.
   */
  private data class FileEditorEvent(val provider: JSLanguageServiceProvider, val file: VirtualFile, val isOpen: Boolean)

}
