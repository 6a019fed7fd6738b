// Stand-in for the host platform's event of a popup or balloon: which one, and whether it closed with OK.
package com.intellij.openapi.ui.popup

class LightweightWindowEvent private constructor(val source: Any, val isOk: Boolean) {
  constructor(balloon: Balloon, isOk: Boolean = false) : this(balloon as Any, isOk)
  constructor(popup: JBPopup) : this(popup as Any, false)
}
