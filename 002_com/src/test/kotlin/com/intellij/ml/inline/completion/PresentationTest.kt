/*
 * Tests what decides whether and when a suggestion is shown: the debounce for each kind of event,
 * how long an MLCompletionSession stays valid, where completion may start mid-line under each
 * policy, which session events reach a dump listener and only while it is registered, and the
 * nightly-build check read from system properties. Each test builds its own requests through the
 * fixture's inlineRequest. The nightly test sets system properties and clears them in a finally
 * block, so later tests never see them.
 */
package com.intellij.ml.inline.completion

import com.intellij.codeInsight.inline.completion.InlineCompletionEvent
import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.TypingEvent
import com.intellij.codeInsight.inline.completion.session.InlineCompletionSession
import com.intellij.ml.inline.completion.impl.diagnostic.AddCachedProposals
import com.intellij.ml.inline.completion.impl.diagnostic.MLCompletionSessionEventsReporter
import com.intellij.ml.inline.completion.impl.diagnostic.PluginCacheType
import com.intellij.ml.inline.completion.impl.diagnostic.SilentCompletion
import com.intellij.ml.inline.completion.impl.diagnostic.SkipReason
import com.intellij.ml.inline.completion.impl.diagnostic.addMLCompletionEventsListener
import com.intellij.ml.inline.completion.impl.diagnostic.userDump.DumpListener
import com.intellij.ml.inline.completion.impl.inline.MLCompletionDebounce
import com.intellij.ml.inline.completion.impl.kit.SkipLocationReason
import com.intellij.openapi.util.Disposer
import com.intellij.ml.inline.completion.impl.inline.MLCompletionInlineCompletionUtils
import com.intellij.ml.inline.completion.impl.kit.MidLineInvocationPolicy
import com.intellij.ml.inline.completion.impl.session.MLCompletionSession
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.psi.impl.PsiElementBase
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PresentationTest {
  @Test
  fun `debounce is zero for a direct call and Enter, else the provider's`() {
    // The stub gives the provider a default of 300 ms and context collection 100 ms, so each case
    // below shows which value is chosen.
    val debounce = object : MLCompletionDebounce() {
      override fun getDefaultProviderDebounce(request: InlineCompletionRequest) = 300.milliseconds
      override fun getContextCollectionDebounce(request: InlineCompletionRequest) = 100.milliseconds
    }
    val request = inlineRequest("a", 1)
    // Builds a document-change request for a typing event in the same editor and file as the
    // direct call.
    fun typed(typing: TypingEvent) = InlineCompletionEvent.DocumentChange(typing, request.editor, request.file).toRequest()!!
    // A direct call and a typed newline both get zero, a single typed symbol gets the provider's
    // 300 ms, and context collection for typing gets 100 ms.
    assertEquals(Duration.ZERO, debounce.providerDebounce(request))
    assertEquals(Duration.ZERO, debounce.providerDebounce(typed(TypingEvent.NewLine("\n"))))
    assertEquals(300.milliseconds, debounce.providerDebounce(typed(TypingEvent.OneSymbol('a'))))
    assertEquals(100.milliseconds, debounce.contextCollectionDebounce(typed(TypingEvent.OneSymbol('a'))))
  }

  @Test
  fun `a session is valid while the document and the file stay as they were`() {
    // The platform's inline session is started first, and then createIfPossible must return an ML
    // session under a read action; the !! fails the test if it doesn't.
    fun session(): Pair<InlineCompletionRequest, MLCompletionSession> {
      val request = inlineRequest("val x = 1", 9)
      InlineCompletionSession.start(request)
      return request to runReadAction { MLCompletionSession.createIfPossible(request.editor)!! }
    }
    val (request, valid) = session()
    assertTrue(runReadAction { valid.isValid() })
    // Inserting one space at offset 0 changes the document, and that alone makes the session
    // invalid.
    runWriteAction { request.document.insertString(0, " ") }
    assertFalse(runReadAction { valid.isValid() })

    val (fileRequest, fileSession) = session()
    // Replacing the file's only PSI child changes the file while the document text stays the same,
    // and the session is still invalid.
    runWriteAction { fileRequest.file.children.single().replace(PsiElementBase("val y = 2")) }
    assertFalse(runReadAction { fileSession.isValid() })

    val (ended, endedSession) = session()
    // Removing the platform's inline session from the editor also makes the ML session invalid.
    InlineCompletionSession.remove(ended.editor)
    assertFalse(runReadAction { endedSession.isValid() })
  }

  @Test
  fun `completion mid-line depends on the policy and the text after the caret`() {
    fun applicable(text: String, policy: MidLineInvocationPolicy) =
      runReadAction { MLCompletionInlineCompletionUtils.isApplicableLocation(inlineRequest(text, 3), policy) }
    // "val  foo" has a space and then a word after the caret: STRICT refuses it and RELAXED_V2
    // allows it. "valfoo" puts the caret inside a word, and RELAXED_V2 refuses it. "val);" and
    // "val\nfoo" are allowed even under STRICT.
    assertFalse(applicable("val  foo", MidLineInvocationPolicy.STRICT))
    assertTrue(applicable("val  foo", MidLineInvocationPolicy.RELAXED_V2))
    assertFalse(applicable("valfoo", MidLineInvocationPolicy.RELAXED_V2))
    assertTrue(applicable("val);", MidLineInvocationPolicy.STRICT))
    assertTrue(applicable("val\nfoo", MidLineInvocationPolicy.STRICT))
  }

  @Test
  fun `session events become the text lines of the logs and dumps while listened to`() {
    val listener = DumpListener()
    val listening = Disposer.newDisposable()
    // The listener gets events only until the `listening` disposable is disposed.
    addMLCompletionEventsListener(listener, listening)
    MLCompletionSessionEventsReporter(7, null).fire { SkipReason(SkipLocationReason.COMMENT) }
    // A cached-proposals event with an empty list adds no line of text, and SilentCompletion is
    // fired after disposal and is never received. That leaves just the skip line.
    MLCompletionSessionEventsReporter(7, null).fire { AddCachedProposals(emptyList(), PluginCacheType.Raw) }
    Disposer.dispose(listening)
    MLCompletionSessionEventsReporter(7, null).fire { SilentCompletion }
    assertEquals(listOf("Skip due to COMMENT"), listener.extractMessages().map { it.text })
  }

  @Test
  fun `a nightly build is an early-access one with at most one dot`() {
    try {
      // "IU-253.100" has one dot and counts as nightly; "IU-253.100.2" has two and doesn't, while
      // the early-access flag is true both times.
      System.setProperty("idea.is.eap", "true")
      System.setProperty("idea.build.number", "IU-253.100")
      assertTrue(NightlySupport.isNightly())
      System.setProperty("idea.build.number", "IU-253.100.2")
      assertFalse(NightlySupport.isNightly())
    } finally {
      System.clearProperty("idea.is.eap")
      System.clearProperty("idea.build.number")
    }
  }
}
