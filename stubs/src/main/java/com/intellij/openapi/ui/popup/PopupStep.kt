// Stand-in for the host platform's step of a popup: what happens when a value is chosen.
package com.intellij.openapi.ui.popup

interface PopupStep<T> {
  /** Returns the next step, or null when the choice ends the popup. */
  fun onChosen(selectedValue: T, finalChoice: Boolean): PopupStep<*>?
}
