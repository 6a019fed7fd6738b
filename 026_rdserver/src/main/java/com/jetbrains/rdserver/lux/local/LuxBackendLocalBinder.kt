package com.jetbrains.rdserver.lux.local

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.LxLocalBeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.adapter.LuxComponentAdapter
import javax.swing.JComponent

/** What a binder sends of a component: the control model, and the component that hosts it in the window. */
class BindingInfo(val control: LxLocalBeControl, val hostComponent: JComponent)

/**
 * Picks the components of a remote-UI window that go to the client as control models (which it shows itself)
 * instead of painted pixels, and binds them.
 */
interface LuxBackendLocalBinder {
  /**
   * Accepting a component also means its subtree is skipped.
   */
  enum class AcceptBehavior { ACCEPT_SKIP_SUBTREE, DO_NOT_ACCEPT }

  fun accept(component: JComponent, adapter: LuxComponentAdapter): AcceptBehavior

  /**
   * Null when nothing was bound. A binding lasts as long as its lifetime.
   */
  fun bind(lifetime: Lifetime, component: JComponent, adapter: LuxComponentAdapter): BindingInfo?

  companion object {
    val EP_NAME = ExtensionPointName<LuxBackendLocalBinder>("com.jetbrains.rdserver.luxBackendLocalBinder")
  }
}
