/*
 * Draws other users' carets and selections as range highlighters in a document's markup model, and
 * shows a short tooltip naming the user. addRemoteCaret creates the highlighter over the selection
 * range. initializeHighlighter attaches the renderer and selection colour, and the highlighter is
 * disposed when the given lifetime ends. If the caret's lead is the local client and it was not
 * set manually, the editor's own carets are mirrored instead, as manually set remote carets.
 * findRemoteCaret finds a shown remote caret at an offset.
 */
package com.intellij.cwm.plugin.common.carets

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.control.CodeWithMeColors
import com.intellij.cwm.plugin.common.users.CWMUserFocusHost
import com.intellij.cwm.plugin.common.users.getClientId
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.MarkupModelEx
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.CaretModelImpl
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.RangeMarkerImpl
import com.intellij.openapi.editor.impl.event.MarkupModelListener
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.util.SingleEdtTaskScheduler
import com.jetbrains.codeWithMe.model.RemoteCaretData
import com.jetbrains.rd.util.lifetime.Lifetime

@Service(Service.Level.PROJECT)
class RemoteCaretHighlighterService(private val project: Project) {
  /**
   * A single scheduler is shared by every tooltip request, so cancelAndRequest drops any pending
   * tooltip and only the latest one fires.
   */
  private val tooltipAlarm = SingleEdtTaskScheduler.createSingleEdtTaskScheduler()

  fun addRemoteCaret(lifetime: Lifetime, editor: Editor, remoteCaretModel: RemoteCaretModel): RangeHighlighter {
    // Passing true creates the document-wide markup model if it does not exist yet, so the caret
    // is drawn in each editor of the document.
    val markup = DocumentMarkupModel.forDocument(editor.document, editor.project, true) as MarkupModelEx
    val highlighter = addRemoteCaret(markup, lifetime, remoteCaretModel)
    CWMUserFocusHost.getInstance(project).serverNotify(editor.document, ClientId.current)
    return highlighter
  }

  private fun addRemoteCaret(markup: MarkupModelEx, lifetime: Lifetime, remoteCaretModel: RemoteCaretModel): RangeHighlighterEx {
    assert(remoteCaretModel.remoteCaretData.lead != null || remoteCaretModel.remoteCaretData.isSetManually) {
      "RemoteCaretHighlighterRenderer should always get info about remote user"
    }

    val start = remoteCaretModel.selectionStartOffset
    val end = remoteCaretModel.selectionEndOffset

    // Layer 5999 and the renderer and attributes are set in the same call that adds the
    // highlighter, using the selection offsets read just above.
    val highlighter = markup.addRangeHighlighterAndChangeAttributes(null, start, end, 5999, HighlighterTargetArea.EXACT_RANGE, false) {
      initializeHighlighter(it, remoteCaretModel.remoteCaretData, TextRange(remoteCaretModel.selectionStartOffset, remoteCaretModel.selectionEndOffset))
    }

    // This renderer is built only to ask shouldShow; the one actually attached to the highlighter
    // is created in initializeHighlighter.
    if (RemoteCaretHighlighterRenderer(remoteCaretModel.remoteCaretData).shouldShow()) {
      showRemoteCaret(remoteCaretModel.remoteCaretData, highlighter)
    }

    // The highlighter lives only as long as the caller's lifetime.
    lifetime.onTermination {
      highlighter.dispose()
    }

    return highlighter
  }

  fun findRemoteCaret(offset: Int, editor: Editor): RemoteCaret? {
    // Passing false avoids creating a markup model just to search it; if there is no model, there
    // are no remote carets, so the result is null.
    val model = DocumentMarkupModel.forDocument(editor.document, editor.project, false) as MarkupModelEx? ?: return null
    var highlighterExRes: RangeHighlighterEx? = null

    // Returning true skips highlighters that are not shown remote carets; returning false stops
    // the scan at the first match.
    model.processRangeHighlightersOverlappingWith(offset, offset) { highlighterEx ->
      val renderer = highlighterEx.customRenderer
      if (renderer !is RemoteCaretHighlighterRenderer || !renderer.shouldShow()) {
        return@processRangeHighlightersOverlappingWith true
      }

      highlighterExRes = highlighterEx
      false
    }

    val highlighterEx = highlighterExRes ?: return null
    val renderer = highlighterEx.customRenderer as RemoteCaretHighlighterRenderer
    return RemoteCaret(editor, highlighterEx, renderer.remoteCaretData)
  }

  fun initializeHighlighter(h: RangeHighlighterEx, remoteCaretData: RemoteCaretData, range: TextRange) {
    assert(remoteCaretData.lead != null || remoteCaretData.isSetManually) {
      "RemoteCaretHighlighterRenderer should always get info about remote user"
    }
    // A caret that belongs to the local client is not drawn itself; the local editor's carets are
    // mirrored instead.
    if (remoteCaretData.lead?.getClientId() == ClientId.localId && !remoteCaretData.isSetManually) {
      showFromLocalCaret(h, remoteCaretData)
      return
    }

    val renderer = RemoteCaretHighlighterRenderer(remoteCaretData)
    // For an empty range such as 10..10, sticking to the right keeps the caret after text typed at
    // offset 10.
    if (range.startOffset == range.endOffset) {
      (h as? RangeMarkerImpl)?.setStickingToRight(true)
    }

    h.customRenderer = renderer
    if (renderer.shouldShow()) {
      h.textAttributesKey = CodeWithMeColors.getSelectionAttributesKey(remoteCaretData.user)
    }
  }

  fun showRemoteCaret(remoteCaretData: RemoteCaretData, h: RangeHighlighterEx) {
    // Manual carets get no tooltip. Otherwise the tooltip appears after 1000 ms for 2000 ms, but
    // only if the highlighter's document is still in the selected editor.
    if (!remoteCaretData.isSetManually) {
      tooltipAlarm.cancelAndRequest(REMOTE_CARET_INITIAL_TOOLTIP_DELAY) {
        val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return@cancelAndRequest
        if (h.document != editor.document) return@cancelAndRequest
        val caret = RemoteCaret(editor, h, remoteCaretData)
        RemoteCaretTooltipManager.getInstance().showUserTooltip(editor, caret, 2000)
      }
    }
  }

  private fun showFromLocalCaret(h: RangeHighlighterEx, remoteCaretData: RemoteCaretData) {
    val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
    if (h.document != editor.document) return

    // Making this a child of the caret model disposes the listener and the mirrored carets
    // together with the local carets.
    val disposable = Disposer.newDisposable(editor.caretModel as CaretModelImpl)
    val markupModel = DocumentMarkupModel.forDocument(editor.document, editor.project, true) as MarkupModelEx

    // dispose markup listener with local caret model
    val lt = disposable.defineNestedLifetime()

    // Removing h ends the lifetime and the disposable, which removes every mirrored caret as well.
    markupModel.addMarkupModelListener(disposable, object : MarkupModelListener {
      override fun afterRemoved(highlighter: RangeHighlighterEx) {
        if (highlighter == h) {
          lt.terminate()
          Disposer.dispose(disposable)
        }
      }
    })

    // The copy with isSetManually = true passes the assert and skips the local-client branch, so
    // this does not recurse. The copies go into the editor's own markup model and show only there.
    createViewableCarets(editor, disposable) { c ->
      createRemoteCaretModel(c, remoteCaretData.copy(isSetManually = true))
    }.view(lt) { lt, carets ->
      carets.forEach {
        addRemoteCaret(editor.markupModel as MarkupModelEx, lt, it)
      }
    }
  }

  companion object {
    fun getInstance(project: Project): RemoteCaretHighlighterService = project.service()

    const val REMOTE_CARET_INITIAL_TOOLTIP_DELAY: Long = 1000L
  }
}
