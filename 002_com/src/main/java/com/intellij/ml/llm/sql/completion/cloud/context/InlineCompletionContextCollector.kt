package com.intellij.ml.llm.sql.completion.cloud.context

import com.intellij.ml.llm.privacy.PSString
import com.intellij.ml.llm.tokenizer.Tokenizer
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.psi.util.isAncestor
import kotlin.time.Duration
import kotlin.time.TimeSource
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * This class builds the inline completion context.
 * It collects elements based on the `completionOffset`, `tokenizer`, and `completionPlaceholder` provided via the
 * constructor, starting from the `completionElement`.
 *
 * The elements to be processed are maintained in a priority queue. The priority depends on the level at which
 * an element was reached, with extra priority for elements at the completion point and for deprioritized elements.
 *
 * This class is an implementation of [InlineCompletionLanguageContextCollector.Processor], which allows language plugins
 * to use it as a tool for building the context.
 *
 * It is important to note that this class is not thread-safe and should not be called concurrently.
 */
class InlineCompletionContextCollector(
  completionElement: PsiElement,
  override val completionOffset: Int,
  completionPlaceholder: PSString,
  override val tokenizer: Tokenizer,
) : InlineCompletionLanguageContextCollector.Processor {
  private val builder: InlineCompletionContextBuilder = InlineCompletionContextBuilder(
    tokenizer = tokenizer,
    completionElement = completionElement,
    completionOffset = completionOffset,
    completionPlaceholder = completionPlaceholder,
    maxTokens = MAX_TOKENS,
    processor = this,
  )

  override val completionElement get() = builder.completionElement

  private val elementData = HashMap<QueueElement, QueueElementData>()
  private var priorityPatcher: (PsiElement) -> Boolean = { false }
  private var accessFilter: (PsiElement) -> Boolean = { true }

  private var resolveAllowed = true
  private var timeSpentResolving: Duration = Duration.ZERO

  private val queue = SuspendingPriorityQueue<QueueElement, Double> { e ->
    val data = elementData[e]
    when {
      // elements without data get the largest priority value
      data == null -> Double.MAX_VALUE
      // Lower values are taken first, so elements enclosing the completion point always precede
      // any level, and deprioritized ones follow every level below 100.
      data.extraPriority == ExtraPriority.AT_COMPLETION_POINT -> -100.0
      data.extraPriority == ExtraPriority.DEPRIORITIZED -> 100.0
      else -> data.level.toDouble()
    }
  }

  private var level: Int = 0

  private fun checkLimits(): Boolean {
    // Stops growing the queue once the depth cap or the builder's token budget is reached; already
    // queued elements are still processed.
    return level < MAX_LEVEL && !builder.contextLimitExceeded
  }

  override fun enqueue(ref: PsiReference?) {
    if (ref != null && checkLimits()) {
      val name = ref.element.text
      val element = QueueElement.RefQueueElement(ref)
      return enqueueElement(element, createElementData(name, ExtraPriority.NO_EXTRA_PRIORITY))
    }
  }

  override fun enqueue(e: PsiElement?) {
    if (e != null && checkLimits()) {
      // Uses the nearest enclosing named element's name when there is one, otherwise the element's
      // own text.
      val namedElement = PsiTreeUtil.getContextOfType(e, PsiNamedElement::class.java, false)
      val name = namedElement?.name ?: e.text
      val element = QueueElement.PsiQueueElement(e)
      return enqueueElement(element, createElementData(name, ExtraPriority.NO_EXTRA_PRIORITY))
    }
  }

  /**
   * Enqueues all the references found in the given element and its descendants
   */
  override fun enqueueAllReferencesUnder(e: PsiElement?) {
    e?.descendants()?.forEach {
      it.references.forEach(::enqueue)
    }
  }

  private fun getPriority(e: PsiElement): ExtraPriority {
    return when {
      e.isAncestor(completionElement, false) -> {
        ExtraPriority.AT_COMPLETION_POINT
      }
      priorityPatcher(e) -> {
        ExtraPriority.DEPRIORITIZED
      }
      else -> ExtraPriority.NO_EXTRA_PRIORITY
    }
  }

  private fun createElementData(name: String, extraPriority: ExtraPriority): QueueElementData {
    // Children are one level deeper than the element currently being processed, because `level` is
    // set from that element's data before it is resolved or inserted.
    return QueueElementData(name, extraPriority, level + 1)
  }

  private fun enqueueElement(element: QueueElement, data: QueueElementData) {
    val patchedData = patchData(element, data)
    if (updateData(element, patchedData)) {
      queue.add(element)
    }
  }

  private fun patchData(element: QueueElement, data: QueueElementData): QueueElementData {
    if (element is QueueElement.PsiQueueElement) {
      val priority = getPriority(element.element)
      // Only ever raises the extra priority taken from the element's position or the patcher; a
      // weaker computed priority never overrides the one passed in.
      if (data.extraPriority < priority) return createElementData(data.name, extraPriority = priority)
    }
    return data
  }

  private fun updateData(element: QueueElement, data: QueueElementData): Boolean {
    val stored = elementData[element]
    if (stored == null) {
      elementData[element] = data
      return true
    } else if (stored == data) {
      return false
    } else {
      // Merging may leave the stored data unchanged; the element is requeued only when its data
      // actually changed, which keeps already-handled duplicates from being processed again.
      val merged = stored.merge(data)
      if (stored == merged) return false
      else elementData[element] = merged
    }
    return true
  }

  override fun setupPriorityPatcher(patcher: (PsiElement) -> Boolean) {
    priorityPatcher = patcher
  }

  override fun setupAccessFilter(filter: (PsiElement) -> Boolean) {
    accessFilter = filter
  }

  override fun isResolveAllowed(): Boolean {
    return resolveAllowed
  }

  override fun isAccessible(e: PsiElement): Boolean {
    return accessFilter(e)
  }

  /**
   * This method builds context based on [completionElement], [completionOffset], [tokenizer] and [completionPlaceholder]
   * given in the constructor.
   *
   * @return Built context together with its attachment, or null
   */
  fun collectAll(): ContextAndAttachment? {
    // Reset so a repeated call starts again from depth zero with resolving enabled.
    level = 0
    resolveAllowed = true
    runBlockingCancellable {
      try {
        withTimeout(MAX_TIME) {
          // Shared across both passes so the completion element is processed exactly once even if
          // the first pass is cancelled after initialization.
          val initialized = Ref.create(false)
          // The first pass runs under the shorter resolve budget; if it expires, the same queue is
          // drained again with resolving disabled, so queued references are skipped and only
          // already-resolved elements are inserted, all within MAX_TIME.
          val finished = withTimeoutOrNull(MAX_RESOLVE_TIME) { processQueue(initialized) }
          if (finished == null) {
            logger.info("Resolve timeout reached")
            resolveAllowed = false
            processQueue(initialized)
          }
        }
      }
      finally {
        logger.info("Time spent resolving: $timeSpentResolving")
      }
    }
    return builder.result
  }

  private suspend fun processQueue(initialized: Ref<Boolean>) {
    if (!initialized.get()) {
      blockingContext {
        builder.processCompletionElement()
        initialized.set(true)
      }
    }

    // Also stops as soon as the builder reports the context limit, leaving the rest of the queue
    // unprocessed.
    do {
      val finished = queue.processTopSafe { cur ->
        cur?.let { blockingContext { cur.processElement() } }
        // An empty queue yields null, which ends the loop.
        return@processTopSafe cur == null
      }
    } while (!finished && !builder.contextLimitExceeded)
  }

  private fun QueueElement.processElement() {
    when (this) {
      is QueueElement.RefQueueElement -> resolveElement(this)
      is QueueElement.PsiQueueElement -> insertElement(this)
    }
  }

  private fun resolveElement(ref: QueueElement.RefQueueElement) {
    if (!isResolveAllowed()) return
    val data = elementData[ref]
    if (data != null) {
      // Set before resolving so anything enqueued from here is placed one level below this
      // reference.
      level = data.level
      for (resolved in getPsiElements(ref)) {
        // Resolved targets inherit the reference's data, including its level, so they sort at the
        // same depth rather than one deeper.
        enqueueElement(QueueElement.PsiQueueElement(resolved), data)
      }
    }
  }

  private fun getPsiElements(ref: QueueElement.RefQueueElement): Sequence<PsiElement> {
    val start = TimeSource.Monotonic.markNow()
    val res = getPsiElements(ref.ref)
    // Accumulated across both passes and logged when collection ends, even on timeout.
    timeSpentResolving += TimeSource.Monotonic.markNow() - start
    return res
  }

  private fun insertElement(resolved: QueueElement.PsiQueueElement) {
    val data = elementData[resolved]
    if (data != null) {
      level = data.level
    }
    builder.insert(resolved.element)
  }
}
