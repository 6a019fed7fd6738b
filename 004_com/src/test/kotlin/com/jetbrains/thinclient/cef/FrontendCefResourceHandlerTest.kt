/*
 * Tests the frontend CEF resource handler against a fake backend browser: how a response body is
 * pulled from the backend in fixed-size chunks and handed out to CEF reads, and how failures
 * cancel the request.
 */
package com.jetbrains.thinclient.cef

import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.util.reactive.IScheduler
import org.cef.callback.CefCallback
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class FrontendCefResourceHandlerTest {
  /**
   * Runs every queued action at once, so the handler's callbacks happen inside the calls the test
   * makes.
   */
  private val now = object : IScheduler { override fun queue(action: () -> Unit) = action() }

  private fun browser(status: Int, body: ByteArray) = RdCefBrowser().apply {
    resourceRequest.set(null, null) { _, _ ->
      val response = RdCefResponse(status, 0, "", "text/plain", emptyList(), body.size, "")
      var offset = 0
      // Each chunk call serves up to max bytes from the running offset, so repeated calls walk the
      // body to its end and then return empty arrays.
      response.nextDataChunk.set(null, null) { _, max -> RdTask.fromResult(body.copyOfRange(offset, minOf(offset + max, body.size)).also { offset += it.size }) }
      RdTask.fromResult(response)
    }
  }

  private fun load(browser: RdCefBrowser, calls: MutableList<String>): List<Int> {
    val handler = FrontendCefResourceHandler(1, browser, null, 1, now)
    val callback = object : CefCallback {
      override fun Continue() { calls += "continue" }
      override fun cancel() { calls += "cancel" }
    }
    handler.processRequest(CefRequest("https://x/a"), callback)
    // A cancelled request has no body to read.
    if (calls.last() == "cancel") return emptyList()
    handler.getResponseHeaders(CefResponse(), IntRef(), StringRef())
    val pieces = mutableListOf<Int>()
    val read = IntRef()
    val out = ByteArray(600)
    // Reads go on until the handler returns false; zero-byte reads are left out of the result.
    while (handler.readResponse(out, out.size, read, callback)) if (read.get() > 0) pieces += read.get()
    return pieces
  }

  @Test
  fun `the body is fetched in chunks of the registry size and handed out as the browser asks`() {
    System.setProperty("thinclient.cef.handler.chunk.kb", "1")
    // With 1 KB read as 1024 bytes, 2500 bytes come as chunks of 1024, 1024 and 452; each 1024
    // chunk fills one 600-byte read and leaves 424, and 452 fits in one read.
    assertEquals(listOf(600, 424, 600, 424, 452), load(browser(200, ByteArray(2500)), mutableListOf()))
  }

  @Test
  fun `a negative status or a failed call cancels the request`() {
    val calls = mutableListOf<String>()
    load(browser(-1, ByteArray(0)), calls)
    // A browser with no resourceRequest handler makes the backend call fail.
    load(RdCefBrowser(), calls)
    assertEquals(listOf("cancel", "cancel"), calls)
  }
}
