/*
 * Caches language-service responses per PSI file and command, in a concurrent map held as a cached
 * value that is rebuilt after any PSI modification. calculateWithCache looks the command up, and
 * otherwise sends it and stores a LoadingResponse placeholder, so later callers wait on the same
 * future rather than sending again. When the answer arrives, the processor runs under a read
 * action, and the result replaces the placeholder only if the file's map is still the same
 * instance. getCachedValue is a lookup that never waits.
 */
package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceResponse
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.Future

/**
 * Responsible for caching information provided by [service] in a per-file cached value.
 */
class JSLanguageServiceFileCommandCache(val service: JSLanguageServiceBase) {
  companion object {
    private val KEY: Key<CachedValue<ConcurrentMap<JSLanguageServiceSimpleCommand, JSLanguageServiceResponse>>> = Key.create("js.service.commands.file.cache")
  }

  fun getCachedValue(psiFile: PsiFile, command: JSLanguageServiceSimpleCommand): JSLanguageServiceResponse? {
    val map = getCachedMap(psiFile)
    val response = map[command]
    // Pending requests look like misses here, so this lookup never blocks on a future.
    return if (response is LoadingResponse<*>) null else response
  }

  /**
   * Placeholder kept in the map while a request is in flight, carrying the future that other
   * callers await.
   */
  private class LoadingResponse<T>(val myFuture: Future<T>) : JSLanguageServiceResponse

  private fun getCachedMap(psiFile: PsiFile): ConcurrentMap<JSLanguageServiceSimpleCommand, JSLanguageServiceResponse> {
    return CachedValuesManager.getCachedValue(psiFile, KEY) {
      val map = ConcurrentHashMap<JSLanguageServiceSimpleCommand, JSLanguageServiceResponse>()
      // Tied to the global PSI modification count, so any PSI change drops the map, and the next
      // call starts from an empty one.
      CachedValueProvider.Result.create(map, PsiModificationTracker.MODIFICATION_COUNT)
    }
  }

  fun <T : JSLanguageServiceResponse> calculateWithCache(psiFile: PsiFile,
                                                         command: JSLanguageServiceSimpleCommand,
                                                         processor: JSLanguageServiceCommandProcessor<T>,
                                                         timeout: Long): T? {
    if (!service.checkCanUseService() || !service.isServiceCreated()) return null

    val cachedMap = getCachedMap(psiFile)

    val response = cachedMap[command]

    // A hit is either a finished response, returned as is, or a placeholder whose future is
    // awaited.
    if (response != null) return returnResponseOrAwait(null, response, timeout)

    val project = psiFile.project
    val future = service.sendCommand(command, object : JSLanguageServiceCommandProcessor<JSLanguageServiceResponse> {
      override fun process(serviceObject: JSLanguageServiceObject, answer: JSLanguageServiceAnswer): JSLanguageServiceResponse? {
        return ReadAction.compute<JSLanguageServiceResponse?, RuntimeException> {
          // The file, project or service went away between sending and answering, so nothing is
          // processed or stored.
          if (!psiFile.isValid || project.isDisposed || !service.isServiceCreated()) return@compute null

          @Suppress("UNCHECKED_CAST")
          val process = processor.process(serviceObject, answer) as T
          val newMap = getCachedMap(psiFile)

          // A different instance means the PSI changed after sending, so the answer may describe
          // old content; it is not cached, and the entry is removed from the stale map.
          if (newMap === cachedMap) {
            cachedMap[command] = process
          } else {
            cachedMap.remove(command)
          }

          process
        }
      }
    }) ?: return null

    // If another caller stored an entry first, that entry wins and is returned or awaited. The
    // callback may also have already stored the finished result, which is then returned directly.
    val result = cachedMap.putIfAbsent(command, LoadingResponse(future))
    @Suppress("UNCHECKED_CAST")
    return returnResponseOrAwait(future as Future<T>, result, timeout)
  }

  /**
   * Returns an already computed cached response, or waits for the pending future.
   */
  private fun <T: JSLanguageServiceResponse> returnResponseOrAwait(future: Future<T>?, result: JSLanguageServiceResponse?, timeout: Long): T? {
    var futureToWaitFor = future
    // A null result means this caller's own placeholder was stored, so its own future is awaited.
    if (result != null) {
      if (result !is LoadingResponse<*>) return result as? T // todo process correctly timeout result for T == TransformationResponse -> TimeoutException must be thrown in awaitFuture
      futureToWaitFor = result.myFuture as Future<T>
    }

    // Waiting and the timeout are handled by awaitFuture.
    return JSLanguageServiceUtil.awaitFuture(futureToWaitFor, timeout, false, null, true)
  }
}
