// Stand-in for the host platform's progress bar of a background task: here its title is only kept.
package com.intellij.openapi.progress.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project

class BackgroundableProcessIndicator(val project: Project?, val title: String, val cancelText: String?, val cancelTooltip: String, val cancellable: Boolean) :
  EmptyProgressIndicator(), Disposable {
  override fun dispose() {}
}
