package com.intellij.lang.javascript.service

import com.intellij.openapi.util.Disposer

class JSLanguageServiceBaseDisposeRunnable(private val process: JSLanguageServiceQueue, private val onDisposed: Runnable?) : Runnable {
  override fun run() {
    // The queue is disposed before the callback runs, so the callback sees it already disposed.
    Disposer.dispose(process)
    onDisposed?.run()
  }
}
