// Stand-in for the host platform's modality state: which modal dialogs a UI task may run under.
package com.intellij.openapi.application

class ModalityState private constructor(private val name: String) {
  override fun toString(): String = name

  /** Whether a task of [requested] may run now: any task under "any", a non-modal one only outside dialogs. */
  fun accepts(requested: ModalityState): Boolean = this === ANY || requested === ANY || this === requested

  companion object {
    private val ANY = ModalityState("any")
    private val NON_MODAL = ModalityState("non-modal")

    @JvmStatic fun any(): ModalityState = ANY
    /**
     * Always non-modal here, even inside a modal dialog.
     */
    @JvmStatic fun current(): ModalityState = NON_MODAL
    @JvmStatic fun nonModal(): ModalityState = NON_MODAL
  }
}
