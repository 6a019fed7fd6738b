/*
 * Renders TypeScript inlay hints in the background for the editor currently showing a file.
 * Callers queue RenderHintsRequest objects on an unbounded channel, and a single consumer
 * coroutine drains it in batches, keeping only the newest request per file. For each request it
 * records the document's modification stamp and works out a text range around the visible area.
 * Under a read action it then collects hints from the TypeScript language service and from local
 * providers, and applies both sets on the EDT under two separate source ids. If the stamp changes
 * between these steps, the pass stops with FileModified.
 */
package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.InlayHintsSettings
import com.intellij.codeInsight.hints.declarative.DeclarativeInlayHintsSettings
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.codeInsight.hints.declarative.impl.DeclarativeInlayHintsPass
import com.intellij.codeInsight.hints.declarative.impl.DeclarativeInlayHintsPass.PreprocessedInlayData
import com.intellij.codeInsight.hints.declarative.impl.InlayTreeSinkImpl
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression
import com.intellij.lang.javascript.service.readActionWithSuspend
import com.intellij.lang.typescript.compiler.TypeScriptServiceHolder
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.ProperTextRange
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SyntaxTraverser
import com.intellij.util.concurrency.annotations.RequiresReadLockAbsence
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.annotations.TestOnly

/**
 * The constructor starts the consumer coroutine in cs, so batches are processed for as long as
 * that scope is alive.
 */
@Service(Service.Level.PROJECT)
internal class TypeScriptServiceInlayHintsService(val project: Project, val cs: CoroutineScope) {

  companion object {
    private val myLog = Logger.getInstance(TypeScriptServiceInlayHintsService::class.java)

    /**
     * Language-service hints and locally computed hints are applied under different source ids, so
     * each set can be updated on its own in the same editor.
     */
    @JvmField
    internal val serviceSourceId = TypeScriptServiceInlayHintsService::class.java.name

    /**
     * The suffix keeps this id different from serviceSourceId.
     */
    @JvmField
    internal val ownSourceId = TypeScriptServiceInlayHintsService::class.java.name + "_own"

    /**
     * When true, getTargetTextRange takes the whole document instead of the visible range.
     */
    internal var testHints: Boolean = false

    internal var disableScrollingListener: Boolean = false

    @TestOnly
    @JvmStatic
    fun disableScrollingListener(parentDisposable: Disposable) {
      disableScrollingListener = true
      // The flag is reset when parentDisposable is disposed, so it lasts only as long as the
      // test's disposable.
      Disposer.register(parentDisposable) {
        disableScrollingListener = false
      }
    }

    @TestOnly
    @JvmStatic
    fun testInlayHints(parentDisposable: Disposable) {
      testHints = true
      // The flag is reset when parentDisposable is disposed, so whole-file hints apply only during
      // that test.
      Disposer.register(parentDisposable) {
        testHints = false
      }
    }
  }

  /**
   * The consumer sets these states in order: Waiting, then InProgress, then Done.
   */
  enum class RenderHintsRequestState { Waiting, InProgress, Done }

  /**
   * delayMillis sets how long the consumer waits for more requests before it processes a batch;
   * wholeFile makes the hint range cover the whole document.
   */
  internal class RenderHintsRequest(val file: VirtualFile, val delayMillis: Int, @TestOnly val wholeFile: Boolean = false) {
    @Volatile
    @TestOnly
    var state: RenderHintsRequestState = RenderHintsRequestState.Waiting

    @Volatile
    @TestOnly
    var stateChanged: ((RenderHintsRequestState) -> Unit)? = null

    /**
     * Holds the most recent copy made by copy(), so a waiter can follow a cancelled request after
     * it is queued again.
     */
    @Volatile
    @TestOnly
    var lastCopy: RenderHintsRequest? = null

    /**
     * The copy carries over only file, delayMillis and wholeFile; it starts in Waiting and has no
     * stateChanged callback.
     */
    internal fun copy(): RenderHintsRequest {
      lastCopy = RenderHintsRequest(file, delayMillis, wholeFile)
      return lastCopy!!
    }
  }

  /**
   * An unbounded channel means trySend in enqueueRenderHints never suspends and never fails for
   * lack of capacity.
   */
  internal val myQueue = Channel<RenderHintsRequest>(Channel.UNLIMITED)

  init {
    val job = startRequestsConsumerJob()
    // If the job fails with anything other than cancellation, a new consumer is started;
    // cancelling cs ends it without a restart.
    job.invokeOnCompletion { err ->
      if (err != null && err !is CancellationException) {
        myLog.error("Exception in inlay hints requests consumer job, restarting", err)
        startRequestsConsumerJob()
      }
    }
  }

  private fun startRequestsConsumerJob(): Job = cs
    .launch(Dispatchers.Default) {
      // The loop suspends until a request arrives and that request opens a new batch.
      for (request in myQueue) {
        val restRequests = collectRequestsWithinShortestDelay(request.delayMillis)
        val requests = listOf(request) + restRequests
        // The file pointers created while handling this batch are registered on this disposable
        // and are released in finally.
        val disposable = Disposer.newDisposable()
        try {
          // Only the newest request for each file in the batch is processed, because older ones
          // for the same file are superseded. Every request in the batch is still moved through
          // InProgress and Done so that waiters see completion.
          for (group in requests.groupBy { it.file }.values) {
            processRequest(group.last(), disposable) {
              setRequestsState(group, RenderHintsRequestState.InProgress)
            }
          }
        }
        catch (e: Throwable) {
          // An exception stops the remaining file groups in this batch, but finally still marks
          // every request in the batch Done.
          if (e is ControlFlowException || e is CancellationException || e is FileOrEditorUnavailable) {
            // expected
          }
          else {
            myLog.error("Exception processing inlay requests", e)
          }
        }
        finally {
          Disposer.dispose(disposable)
          setRequestsState(requests, RenderHintsRequestState.Done)
        }
      }
    }

  /**
   * The state is set before the callback runs, so a callback that reads req.state sees the new
   * value.
   */
  private fun setRequestsState(requests: List<RenderHintsRequest>, state: RenderHintsRequestState) {
    val iter = requests.iterator()
    while (iter.hasNext()) {
      val req = iter.next()
      req.state = state
      req.stateChanged?.invoke(state)
    }
  }

  /**
   * Keeps receiving until the shortest delay seen so far runs out. Example: the initial delay is
   * 300 ms and a 50 ms request arrives after 100 ms. 50 is less than the 200 ms left, so the
   * window restarts at that moment with 50 ms. A 500 ms request would not extend the window.
   */
  private suspend fun collectRequestsWithinShortestDelay(initialDelayMs: Int): List<RenderHintsRequest> {
    var startedNs = System.nanoTime()
    var delayNs = TimeUnit.MILLISECONDS.toNanos(initialDelayMs.toLong())
    val requests = ArrayList<RenderHintsRequest>()
    while (true) {
      val toDuration = remainingDelayNs(delayNs, startedNs).toDuration(DurationUnit.NANOSECONDS)
      // If the remaining time is zero or negative, withTimeoutOrNull times out at once and the
      // batch closes.
      val request = withTimeoutOrNull(toDuration) {
        myQueue.receive()
      } ?: return requests

      requests.add(request)

      val requestDelayNs = TimeUnit.MILLISECONDS.toNanos(request.delayMillis.toLong())
      if (requestDelayNs < remainingDelayNs(delayNs, startedNs)) {
        startedNs = System.nanoTime()
        delayNs = requestDelayNs
      }
    }
  }

  /**
   * The result is negative once the window has passed.
   */
  private fun remainingDelayNs(delayNs: Long, startedNs: Long) = delayNs - (System.nanoTime() - startedNs)

  fun enqueueRenderHints(request: RenderHintsRequest) {
    myQueue.trySend(request)
  }

  @RequiresReadLockAbsence
  private suspend fun processRequest(request: RenderHintsRequest, disposable: Disposable, setRequestStateInProgress: () -> Unit) {
    // InProgress is reported before any work starts, including when the request returns early
    // because the file or editor is missing.
    setRequestStateInProgress()
    try {
      val file = request.file
      val (filePointer, editor) = getFilePointerAndEditor(file, disposable) ?: return
      // This stamp is checked again at each later step, so hints computed for a stale text are
      // never applied.
      val beforeTimeStamp = readAction { editor.document.modificationStamp }
      val textRange = getTargetTextRange(editor, request.wholeFile, beforeTimeStamp)
      val data = readActionWithSuspend {
        readInlayData(editor, beforeTimeStamp, filePointer, textRange)
      }
      withContext(Dispatchers.EDT) {
        showInlayData(editor, beforeTimeStamp, data)
      }
    }
    catch (e: CancellationException) {
      // The copy is queued with the same delay; the original request is still marked Done when its
      // batch ends.
      enqueueRenderHints(request.copy())
    }
    catch (e: FileOrEditorUnavailable) {
      // ignore
    }
  }

  private fun createSink(sourceId: String) = InlayTreeSinkImpl(
    sourceId, emptyMap(), false, false,
    TypeScriptServiceInlayHintsService::class.java, sourceId
  )

  internal suspend fun buildServerInlayData(
    editor: Editor,
    psiFile: PsiFile,
    textRange: TextRange
  ): PreprocessedInlayData {
    // While indexing is in progress no hints are built, and an empty result is applied.
    if (DumbService.isDumb(project)) return PreprocessedInlayData.EMPTY

    val virtualFile = psiFile.virtualFile
    // The result is empty when no language service handles the file or the service returns no
    // hints.
    val serviceHints = TypeScriptServiceHolder.getForFile(project, virtualFile)
                         ?.getInlayHints(psiFile, textRange)
                       ?: return PreprocessedInlayData.EMPTY
    val sink = createSink(serviceSourceId)

    for (hintItem in serviceHints) {
      checkCanceled()
      buildHintFromServiceItem(hintItem, editor.document, psiFile, sink)
    }
    // Preprocessing runs against the editor's document, so offsets must be valid for its current
    // text.
    return DeclarativeInlayHintsPass.preprocessCollectedInlayData(sink.finish(), editor.document)
  }

  internal suspend fun buildOwnInlayData(
    editor: Editor,
    psiFile: PsiFile,
    textRange: TextRange
  ): PreprocessedInlayData {
    if (DumbService.isDumb(project)) return PreprocessedInlayData.EMPTY

    // The check is written as == true so that a null setting counts as disabled. If the collector
    // is not a SharedBypassCollector, chain hints are skipped.
    val chainsCollector = if (DeclarativeInlayHintsSettings.getInstance().isProviderEnabled("ts.chain.hints") == true)
      TypeScriptDeclarativeMethodChainInlayProvider { true }.createCollector(psiFile, editor) as? SharedBypassCollector
    else
      null
    // This provider reports parameter hints only for tagged template expressions.
    val taggedParamHintsProvider = TypeScriptInlayParameterHintsProvider { it is ES6TaggedTemplateExpression }
    val sink = createSink(ownSourceId)

    // Only elements within textRange are visited, so the cost follows the range size.
    for (element in SyntaxTraverser.psiTraverser(psiFile).onRange(textRange)) {
      checkCanceled()
      chainsCollector?.collectFromElement(element, sink)
      taggedParamHintsProvider.getParameterHints(element).forEach {
        sink.addPresentation(
          InlineInlayPosition(it.offset, it.relatesToPrecedingText),
          hintFormat = parameterHintFormat
        ) {
          text(it.text)
        }
      }
    }
    return DeclarativeInlayHintsPass.preprocessCollectedInlayData(sink.finish(), editor.document)
  }

  internal fun applyInlayData(editor: Editor, sourceId: String, inlayData: PreprocessedInlayData) {
    DeclarativeInlayHintsPass.applyInlayData(editor, project, inlayData, sourceId)
  }

  /**
   * Returns null if the file is invalid or the file's selected editor is not a text editor.
   */
  private suspend fun getFilePointerAndEditor(file: VirtualFile, disposable: Disposable): Pair<VirtualFilePointer, Editor>? =
    readAction {
      if (!file.isValid) return@readAction null
      val filePointer = VirtualFilePointerManager.getInstance().create(file, disposable, null)
      val editor = FileEditorManager.getInstance(project).getSelectedEditor(file)
                     .let { it as? TextEditor }
                     ?.editor
                   ?: return@readAction null
      filePointer to editor
    }

  /**
   * Example: the visible range is 1000..2000 and lookahead is 0.5. The shift is 500, which gives
   * 500..2500, clamped to 0 and the document length. Negative registry values are treated as 0.
   */
  private suspend fun getTargetTextRange(editor: Editor, wholeFile: Boolean, beforeTimeStamp: Long): TextRange =
    if (wholeFile || testHints) {
      TextRange(0, editor.document.textLength)
    }
    else {
      val visibleRange = getVisibleRange(editor, beforeTimeStamp)
      val lookahead = max(0.0, Registry.doubleValue("typescript.service.provideInlayHints.screenLookaheadFraction"))

      val shift = (visibleRange.getLength() * lookahead).toInt()
      val start = max(0, visibleRange.getStartOffset() - shift)
      val end = min(editor.document.textLength, visibleRange.getEndOffset() + shift)
      TextRange(start, end)
    }

  private suspend fun getVisibleRange(editor: Editor, beforeTimeStamp: Long) = withContext(Dispatchers.EDT) {
    visibleRangeOnEdt(editor, beforeTimeStamp)
  }

  /**
   * Fails with FileOrEditorUnavailable if the editor is disposed or no longer selected, and with
   * FileModified if the text changed.
   */
  private suspend fun visibleRangeOnEdt(editor: Editor, beforeTimeStamp: Long): ProperTextRange {
    if (editor.isDisposed) {
      throw FileOrEditorUnavailable()
    }

    if(blockingContext { FileEditorManager.getInstance(project) }.selectedEditors.none {
        (it as? TextEditor)?.editor == editor }) {
      throw FileOrEditorUnavailable()
    }
    if (editor.document.modificationStamp != beforeTimeStamp) {
      throw FileModified()
    }
    val visibleRange = editor.calculateVisibleRange()
    // A visible end past the document length means layout still reflects older text.
    if (visibleRange.endOffset > editor.document.textLength) {
      throw FileModified()
    }
    return visibleRange
  }

  /**
   * Returns server hints first and own hints second; showInlayData relies on this order.
   */
  private suspend fun readInlayData(
    editor: Editor,
    beforeTimeStamp: Long,
    filePointer: VirtualFilePointer,
    textRange: TextRange
  ): Pair<PreprocessedInlayData, PreprocessedInlayData> {
    // The stamp is checked again inside the read action, because the document may have changed
    // since the visible range was computed.
    if (editor.document.modificationStamp != beforeTimeStamp) {
      throw FileModified()
    }
    val psiFile = PsiManager.getInstance(project).findFile(filePointer.file!!)
                  ?: throw FileOrEditorUnavailable()
    // Both sets are left empty when hints are globally disabled or the file is not supported.
    if (InlayHintsSettings.instance()
            .hintsEnabledGlobally() && project.getService(TypeScriptInlayHintsSupportedService::class.java)
            .isSupported(psiFile)
    ) {
      val first = buildServerInlayData(editor, psiFile, textRange)
      val second = buildOwnInlayData(editor, psiFile, textRange)
      return Pair(first, second)
    }
    return Pair(PreprocessedInlayData.EMPTY, PreprocessedInlayData.EMPTY)
  }

  private suspend fun showInlayData(editor: Editor, beforeTimeStamp: Long, data: Pair<PreprocessedInlayData, PreprocessedInlayData>) {
    // This is the last stamp check, made on the EDT just before the hints are applied.
    if (editor.document.modificationStamp != beforeTimeStamp) {
      throw FileModified()
    }
    applyInlayData(editor, serviceSourceId, data.first)
    applyInlayData(editor, ownSourceId, data.second)
  }
}
