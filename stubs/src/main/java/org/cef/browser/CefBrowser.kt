// Stand-in for the embedded browser's browser: here only its number.
package org.cef.browser

interface CefBrowser {
  val identifier: Int
}
