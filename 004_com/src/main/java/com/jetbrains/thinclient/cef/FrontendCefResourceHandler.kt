/*
 * Serves a CEF resource request by sending it over the rd model and streaming the reply back in
 * chunks. processRequest starts the remote request and resumes CEF through its callback once the
 * response arrives. getResponseHeaders copies the stored response metadata into CEF's objects.
 * readResponse drains a local buffer and, when it is empty, asks for the next chunk of at most the
 * buffer's capacity. Both remote calls run under one lifetime, which cancel terminates, and their
 * results are handled on callbackScheduler.
 */
package com.jetbrains.thinclient.cef

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdCefBrowser
import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefResourceRequest
import com.jetbrains.rd.ide.model.RdCefResponse
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.string.printToString
import org.cef.callback.CefCallback
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefResourceHandler
import org.cef.misc.IntRef
import org.cef.misc.StringRef
import org.cef.network.CefRequest
import org.cef.network.CefResponse
import java.nio.ByteBuffer

private val LOG: Logger = logger<FrontendCefResourceHandler>()

class FrontendCefResourceHandler(
  private val browserId: Int,
  private val model: RdCefBrowser,
  private val frame: RdCefFrame?,
  private val requestId: Long,
  private val callbackScheduler: IScheduler
) : CefResourceHandler {

  private val lifetime = LifetimeDefinition()
  // Assigned only when processRequest succeeds; reading it earlier throws
  // UninitializedPropertyAccessException.
  private lateinit var responseModel: RdCefResponse

  // Registry value in KB, default 16 and bounded to 1..1024, so the default gives 16384 bytes.
  private val packetSize = Registry.intValue("thinclient.cef.handler.chunk.kb", 16, 1, 1024) * 1024
  // Flipping a fresh buffer sets its limit to 0, so nothing is remaining and the first
  // readResponse fetches a chunk.
  private val buffer = ByteBuffer.allocate(packetSize).flip()
  // Set when the last chunk did not fill the buffer, meaning no more data will follow.
  private var eof = false

  override fun processRequest(request: CefRequest, callback: CefCallback): Boolean {
    log { "processRequest $request" }

    val requestModel = RdCefResourceRequest(request.toModel(), frame)
    model.resourceRequest.startAndAdviseOn(lifetime, callbackScheduler, requestModel) { result ->
      when (result) {
        is RdTaskResult.Success<RdCefResponse> -> {
          responseModel = result.value
          log { "Got model: ${responseModel.printToString()}" }
          // Call callback.cancel() if a response with a negative status is received
          if (responseModel.status < 0) callback.cancel() else callback.Continue()
        }
        is RdTaskResult.Cancelled -> {
          log { "Request was canceled" }
          callback.cancel()
        }
        is RdTaskResult.Fault -> {
          log { "Request was faulted" }
          callback.cancel()
        }
      }
    }

    return true  // true means the request is being handled
  }

  override fun getResponseHeaders(response: CefResponse, responseLengthRef: IntRef, redirectUrlRef: StringRef) {
    log { "getResponseHeaders" }

    // Maps the numeric error code from the model onto CEF's enum.
    response.error = CefLoadHandler.ErrorCode.findByCode(responseModel.errorCode)
    response.status = responseModel.status
    response.statusText = responseModel.statusText
    response.mimeType = responseModel.mimeType
    response.setHeaderMap(responseModel.headers.associate { it.name to it.value })
    responseLengthRef.set(responseModel.length)
    redirectUrlRef.set(responseModel.redirectUrl)
  }

  override fun readResponse(dataOut: ByteArray, bytesToRead: Int, bytesRead: IntRef, callback: CefCallback): Boolean {
    val remaining = buffer.remaining()
    if (remaining > 0) {
      // With 16384 bytes buffered and bytesToRead 4096, this copies 4096 and leaves 12288 for
      // later calls.
      val count = bytesToRead.coerceAtMost(remaining)
      buffer.get(dataOut, 0, count)
      bytesRead.set(count)
      log { "readResponse returns data with size $count" }
      return true
    }

    // An empty buffer with eof set ends the response; otherwise the next chunk is fetched.
    bytesRead.set(0)
    if (eof) {
      log { "readResponse returns EOF as buffer is empty and eof is marked" }
      return false
    }

    // Resets position to 0 and limit to capacity so the chunk can be written in.
    buffer.clear()
    log { "readResponse buffer begins requesting chunks" }
    responseModel.nextDataChunk.startAndAdviseOn(lifetime, callbackScheduler, buffer.capacity()) { result ->
      when (result) {
        is RdTaskResult.Success<ByteArray> -> {
          buffer.put(result.value)
          // A chunk of 5000 bytes into 16384 leaves 11384 free, so eof is set. A chunk that
          // exactly fills the buffer leaves eof false, so one more request is made.
          eof = buffer.hasRemaining()
          // Switches to reading, with the limit at the number of bytes received.
          buffer.flip()
          log { "readResponse -- received chunk, eof: $eof" }
          callback.Continue()
        }
        is RdTaskResult.Cancelled -> {
          log { "readResponse -- request was canceled" }
          callback.cancel()
        }
        is RdTaskResult.Fault -> {
          log { "readResponse -- request was faulted" }
          callback.cancel()
        }
      }
    }

    // True with zero bytes read tells CEF the data will come later through the callback.
    return true
  }

  override fun cancel() {
    log { "cancel" }
    // Ends the lifetime shared by both remote calls.
    lifetime.terminate()
  }

  private fun log(messageProvider: () -> String) {
    // Skips building the message when debug logging is off.
    if (!LOG.isDebugEnabled) return

    LOG.debug("[$browserId | $requestId] ${messageProvider()}")
  }
}
