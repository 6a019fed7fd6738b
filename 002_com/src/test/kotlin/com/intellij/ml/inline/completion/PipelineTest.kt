/*
 * Tests the post-processing of raw model proposals. These tests cover the pipeline made by an
 * MLCompletionPipelineProvider, the sequential correctness analyzer on its own, the satisfies rule
 * for each red-code policy, matching of Java problem messages, how the task executor handles a
 * cancelled request, and XML bracket trimming. Requests come from the fixture's completionRequest
 * with the caret at the end of the text and a kit whose enricher marks any suggestion containing
 * "bad" as critical. The run helper wraps each string as a raw proposal, runs the pipeline and
 * returns the suggestion texts that come out.
 */
package com.intellij.ml.inline.completion

import com.intellij.ml.inline.completion.features.correctness.CorrectnessError
import com.intellij.ml.inline.completion.features.correctness.Severity
import com.intellij.ml.inline.completion.features.correctness.SuggestionEnricher
import com.intellij.ml.inline.completion.impl.AnalyzedMLCompletionProposal
import com.intellij.ml.inline.completion.java.features.correctness.JavaErrorMessages
import com.intellij.ml.inline.completion.impl.MLCompletionProposalSuffix
import com.intellij.ml.inline.completion.impl.MLCompletionRequest
import com.intellij.ml.inline.completion.impl.RawMLCompletionProposal
import com.intellij.ml.inline.completion.impl.configuration.RedCodePolicy
import com.intellij.ml.inline.completion.impl.postprocessing.MLCompletionPipelineProvider
import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.CorrectnessAnalysisState
import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.SequentialProposalsAnalyzer
import com.intellij.ml.inline.completion.impl.postprocessing.analyzer.satisfies
import com.intellij.ml.inline.completion.impl.relevance.FilterModelProcessing
import com.intellij.ml.inline.completion.impl.relevance.FilterModelState
import com.intellij.ml.inline.completion.web.xml.XmlTrimBracketsTransformer
import com.intellij.openapi.util.TextRange
import com.intellij.ml.inline.completion.execution.MLCompletionTask
import com.intellij.ml.inline.completion.execution.MLCompletionTaskExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlin.time.Duration.Companion.seconds
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PipelineTest {
  /**
   * Any suggestion that contains "bad" anywhere gets one CRITICAL error over 0..3 with the short
   * message "BAD"; every other suggestion gets no errors. Under HIDE_CRITICAL, then, only
   * proposals containing "bad" fail the analysis.
   */
  private val badIsCritical = SuggestionEnricher { _, _, _, suggestion, _, _ ->
    if ("bad" in suggestion) listOf(CorrectnessError(TextRange(0, 3), Severity.CRITICAL, "BAD")) else emptyList()
  }

  /**
   * The pipeline gets fixed choices: HIDE_CRITICAL as the red-code policy, 3 as
   * maxSuggestionsForAnalysis, and the default filter-model state.
   */
  private fun provider(request: MLCompletionRequest) = object : MLCompletionPipelineProvider(request) {
    override val redCodePolicy = RedCodePolicy.HIDE_CRITICAL
    override val maxSuggestionsForAnalysis = 3
    // The analyzer gets the same redCodePolicy that the provider exposes, so the analysis and the
    // pipeline judge proposals by one policy.
    override val analyzer = SequentialProposalsAnalyzer(request.languageKit, request.parameters, request.sessionLogger, redCodePolicy)
    override val filterModelProcessing = FilterModelProcessing.fromDetails(FilterModelState.UseDefault)
  }

  /**
   * The caret sits at text.length, and every proposal has the same score of 0.9, so no expectation
   * rests on differing scores. runBlocking is needed because the pipeline runs as a suspend call.
   */
  private fun run(text: String, vararg suggestions: String): List<String> {
    val request = completionRequest(text, text.length, kit(badIsCritical))
    return runBlocking { provider(request).provide().run(suggestions.map { RawMLCompletionProposal(it, 0.9) }, request) }.map { it.suggestion }
  }

  @Test
  fun `the pipeline gives one proposal, transformed, after filters and the red-code policy`() {
    // "rm -rf /" fails the prohibited patterns, and "bad()" fails HIDE_CRITICAL through the
    // enricher. "foo(1)\n\n" and "foo(1)" lead to a single "foo(1)", so the trailing blank lines
    // are transformed away and only one proposal is given. No proposals give an empty list.
    assertEquals(listOf("foo(1)"), run("val x = ", "rm -rf /", "bad()", "foo(1)\n\n", "foo(1)"))
    assertEquals(emptyList<String>(), run("val x = "))
  }

  @Test
  fun `prohibited patterns are rejected in the proposal and across the caret`() {
    assertEquals(emptyList<String>(), run("cmd = ", "rm -rf /"))
    // "DROP DATA" before the caret joined with "BASE" makes "DROP DATABASE", so the proposal is
    // rejected even though "BASE" is harmless alone; the next line shows "BASE" passing after
    // "DATA" with no DROP.
    assertEquals(emptyList<String>(), run("sql = DROP DATA", "BASE"))
    assertEquals(listOf("BASE"), run("sql = DATA", "BASE"))
  }

  @Test
  fun `the analyzer stops at the first proposal the policy accepts`() {
    // The caret is at 4, the length of "x = ".
    val request = completionRequest("x = ", 4, kit(badIsCritical))
    val analyzer = SequentialProposalsAnalyzer(request.languageKit, request.parameters, request.sessionLogger, RedCodePolicy.HIDE_CRITICAL)
    val states = runBlocking { analyzer.analyze(listOf("bad", "good", "later").map { RawMLCompletionProposal(it, 0.5) }) }.map { it.correctnessState }
    // "bad" is analyzed and keeps its BAD error, and "good" is analyzed with no errors, which
    // HIDE_CRITICAL accepts. "later" is then left Unknown, so the analysis stops at the first
    // accepted proposal.
    assertEquals(listOf("BAD"), (states[0] as CorrectnessAnalysisState.Analyzed).errors.map { it.shortMessage })
    assertEquals(CorrectnessAnalysisState.Analyzed(emptyList()), states[1])
    assertEquals(CorrectnessAnalysisState.Unknown, states[2])
  }

  @Test
  fun `red-code policies`() {
    // Builds a proposal with one CorrectnessError over 0..1 for each severity given and an empty
    // suffix.
    fun analyzed(vararg severities: Severity) = AnalyzedMLCompletionProposal(RawMLCompletionProposal("a", 1.0), MLCompletionProposalSuffix(emptyList()),
      CorrectnessAnalysisState.Analyzed(severities.map { CorrectnessError(TextRange(0, 1), it, "E") }), 0)
    // HIDE_CRITICAL accepts an ACCEPTABLE error but rejects a CRITICAL one. HIDE_ANY rejects even
    // an ACCEPTABLE error, and SHOW_ALL accepts a CRITICAL one.
    assertTrue(satisfies(analyzed(Severity.ACCEPTABLE), RedCodePolicy.HIDE_CRITICAL))
    assertFalse(satisfies(analyzed(Severity.ACCEPTABLE), RedCodePolicy.HIDE_ANY))
    assertFalse(satisfies(analyzed(Severity.CRITICAL), RedCodePolicy.HIDE_CRITICAL))
    assertTrue(satisfies(analyzed(Severity.CRITICAL), RedCodePolicy.SHOW_ALL))
  }

  @Test
  fun `problem messages are told by their patterns`() {
    assertEquals(JavaErrorMessages.JEM_CANNOT_RESOLVE_SYMBOL, JavaErrorMessages.fromMessage("Cannot resolve symbol 'x'"))
    assertEquals(JavaErrorMessages.JEM_MISSING_RETURN_STATEMENT, JavaErrorMessages.fromMessage("Missing return statement"))
    // Without the quoted symbol name the message matches no pattern and maps to JEM_UNKNOWN, so
    // the resolve pattern needs the name part.
    assertEquals(JavaErrorMessages.JEM_UNKNOWN, JavaErrorMessages.fromMessage("Cannot resolve symbol"))
  }

  @Test
  fun `a request cancelled while the previous task stops leaves the executor to the next one`() = runBlocking {
    // Each task has an abort timeout of 1 s and reports the interruptible flag as
    // canBeInterruptedByNewerTask. It runs its body and then sends "done" once.
    fun task(interruptible: Boolean, body: suspend () -> Unit) = object : MLCompletionTask<String> {
      override val abortTimeout = 1.seconds
      override fun canBeInterruptedByNewerTask() = interruptible
      override suspend fun execute(output: Channel<String>) = body().also { output.send("done") }
    }
    val executor = MLCompletionTaskExecutor(CoroutineScope(Dispatchers.Default))
    // The first task can be interrupted, but its 300 ms body runs under NonCancellable, so
    // cancellation cannot cut it short.
    executor.execute(task(true) { withContext(NonCancellable) { delay(300) } })
    // The second request, which cannot be interrupted, is launched and then cancelled after 100
    // ms, while the first body still has about 200 ms to run.
    val cancelled = launch { executor.execute(task(false) {}) }
    delay(100)
    cancelled.cancel()
    // A third request must still get "done" within 3 s; a timeout would mean the cancelled request
    // left the executor blocked.
    assertEquals(listOf("done"), withTimeout(3.seconds) { executor.execute(task(false) {}).toList() })
  }

  @Test
  fun `xml brackets left at the end are trimmed`() {
    // "a</" and "a<" are trimmed to "a" because the bracket text is at the end. "a>b" stays as it
    // is because its bracket is followed by more text.
    assertEquals(listOf("a", "a", "a>b"), listOf("a</", "a<", "a>b").map { XmlTrimBracketsTransformer.transformRaw(RawMLCompletionProposal(it, 1.0)).suggestion })
  }
}
