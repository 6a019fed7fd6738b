// Stand-in for the host platform's UI-thread dispatcher: coroutines run on the Swing event thread.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executor
import javax.swing.SwingUtilities

private val edtDispatcher = Executor { SwingUtilities.invokeLater(it) }.asCoroutineDispatcher()

val Dispatchers.EDT: CoroutineDispatcher get() = edtDispatcher
