package com.intellij.platform.execution.frontend.split.configurations

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** Builds the frontend's Swing UI from the backend's UI models. */
class ThinClientUi private constructor() {
  class BuiltUi(val component: JComponent)

  /** The view of [model] for [lifetime], from the view binder registered for its type. */
  fun buildUiFromModel(model: BeControl, lifetime: Lifetime): BuiltUi = BuiltUi(model.getView(lifetime))

  companion object {
    /**
     * A single creator that holds no state; the private constructor leaves getCreator as the only
     * way to obtain one.
     */
    private val creator = ThinClientUi()

    fun getCreator(): ThinClientUi = creator
  }
}
