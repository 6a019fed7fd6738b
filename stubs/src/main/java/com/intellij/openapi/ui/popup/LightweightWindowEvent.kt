// Stand-in for the host platform's event of a popup or balloon: which one, and whether it closed with OK.
package com.intellij.openapi.ui.popup

class LightweightWindowEvent private constructor(val source: Any, val isOk: Boolean) {
  constructor(balloon: Balloon, isOk: Boolean = false) : this(balloon as Any, isOk)
  @JvmOverloads constructor(popup: JBPopup, isOk: Boolean = false) : this(popup as Any, isOk)
}
