// Stand-in for the container plugin's UI helpers: a pipe as a progress indicator, a wrapper's content replaced.
package com.intellij.docker.ui.utils

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.openapi.progress.ProgressIndicator
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

fun DockerTerminalPipe.asProgressIndicator(): ProgressIndicator = com.intellij.openapi.progress.util.ProgressIndicatorBase { text, fraction -> println("${text.orEmpty()} ${(fraction * 100).toInt()}%") }

fun setContent(wrapper: JPanel, content: JComponent) {
  wrapper.removeAll()
  wrapper.layout = BorderLayout()
  wrapper.add(content, BorderLayout.CENTER)
  wrapper.revalidate()
}
