// Stand-in for the host platform's tool-window factory that builds its content as a view model (one per client).
package com.intellij.ui.viewModel.extraction

import com.intellij.openapi.wm.ToolWindowFactory

interface ViewModelToolWindowFactory : ToolWindowFactory
