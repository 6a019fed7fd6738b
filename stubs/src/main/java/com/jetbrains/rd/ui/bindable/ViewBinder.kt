// Stand-in for the remote-development UI's binder of a model type to its Swing view.
package com.jetbrains.rd.ui.bindable

import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

interface ViewBinder<T> {
  fun bind(viewModel: T, lifetime: Lifetime): JComponent
}
