// Stand-in for the embedded browser's frame of a page: its id.
package org.cef.browser

interface CefFrame {
  val identifier: String
}
