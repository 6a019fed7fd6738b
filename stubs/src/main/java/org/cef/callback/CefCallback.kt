// Stand-in for the embedded browser's callback: a handler that deferred its answer goes on or cancels through it.
package org.cef.callback

interface CefCallback {
  fun Continue()
  fun cancel()
}
