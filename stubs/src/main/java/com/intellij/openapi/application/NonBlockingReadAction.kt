// Stand-in for the host platform's non-blocking read action: a computation under the read lock on a pooled thread,
// its result handed to the event dispatch thread, dropped once its disposable is disposed.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Consumer
import javax.swing.SwingUtilities

class NonBlockingReadAction<T>(private val task: Callable<T>) {
  private var expiration: Disposable? = null
  private var uiConsumer: Consumer<in T>? = null

  fun expireWith(parentDisposable: Disposable): NonBlockingReadAction<T> = also { expiration = parentDisposable }

  fun finishOnUiThread(modality: ModalityState, consumer: Consumer<in T>): NonBlockingReadAction<T> = also { uiConsumer = consumer }

  private fun expired() = expiration?.let { Disposer.isDisposed(it) } == true

  fun submit(executor: Executor): CompletableFuture<T> = CompletableFuture.supplyAsync({ ReadAction.compute<T, Exception> { task.call() } }, executor)
    .thenApplyAsync({ result -> if (!expired()) uiConsumer?.accept(result); result }, SwingUtilities::invokeLater)
}
