package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import com.jetbrains.rd.ide.model.RdCefQuerySuccess
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefQueryCallback

/** The router cancelled a query (its handler was removed, or the browser's queries were dropped). */
internal class OurCancellationException(message: String) : Exception(message)

/** The callback a handler answers a query of [browser] through; [await] gives the answer to send back. */
internal class CompletableCefQueryCallback(val browser: CefBrowser) : CefQueryCallback {
  /**
   * The answer completes only once. Any later success, failure or cancel call leaves it unchanged.
   */
  private val answer = CompletableDeferred<RdCefQueryResponse>()

  override fun success(response: String) {
    answer.complete(RdCefQuerySuccess(response))
  }

  override fun failure(errorCode: Int, errorMessage: String) {
    answer.complete(RdCefQueryFailure(errorCode, errorMessage))
  }

  fun cancel(message: String) {
    // After cancel, await throws OurCancellationException instead of giving a response.
    answer.completeExceptionally(OurCancellationException(message))
  }

  suspend fun await(): RdCefQueryResponse = answer.await()
}

/** The frame a query came from, as the handlers on this side see it. */
internal fun RdCefFrame.fromModel(): CefFrame = object : CefFrame {
  // The model frame's id serves as the identifier.
  override val identifier: String = id
}
