// Stand-in for the host platform's shorthand that runs a block later on the UI thread.
package com.intellij.openapi.application

fun invokeLater(runnable: () -> Unit) = ApplicationManager.getApplication().invokeLater(runnable)
