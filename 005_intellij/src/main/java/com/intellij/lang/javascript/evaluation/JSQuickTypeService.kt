/*
 * Lets type evaluation reuse a type cached on a PSI element while the editor text differs only
 * tolerably from the text a server holds. allowQuickTypes opens a per-thread quick-type context by
 * pushing a frame onto a recursion guard and counting running computations. getQuickType answers
 * only inside that context, from the cache that putQuickType fills.
 */
package com.intellij.lang.javascript.evaluation

import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.service.allowOutdatedTextDocumentBlocking
import com.intellij.lang.javascript.service.getTolerableTextChange
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.getIdeTypeCheckerContext
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.RecursionGuard
import com.intellij.openapi.util.RecursionManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import kotlinx.coroutines.delay
import java.util.concurrent.atomic.AtomicInteger

@Service(Service.Level.APP)
class JSQuickTypeService {

  private val quickTypeKey = Key.create<Type>("js.quick.type.key")
  private val recursionGuard = RecursionManager.createGuard<Any>("js.quick.type.evaluation")
  private val quickTypesComputations = AtomicInteger()

  @Suppress("UNCHECKED_CAST")
  fun <T> allowQuickTypes(computation: () -> T): T {
    if (!Registry.`is`("js.service.tolerably.outdated.text.document.allowed")) return computation()

    return try {
      quickTypesComputations.incrementAndGet()
      // A fresh Any() key never equals an earlier frame, so the guard never blocks; the pushed
      // frame is what marks this thread as inside a quick-type context.
      recursionGuard.doPreventingRecursion(Any(), true) { computation() } as T
    }
    finally {
      quickTypesComputations.decrementAndGet()
    }
  }

  suspend fun awaitQuickTypeComputations() {
    // Inside a quick-type context the caller's own computation keeps the counter above zero, so
    // waiting here could never end.
    if (recursionGuard.currentStack().isNotEmpty()) return
    while (quickTypesComputations.get() > 0) {
      delay(10)
    }
  }

  fun getQuickType(element: PsiElement, file: VirtualFile, getTextAtServer: (VirtualFile) -> CharSequence?): Type? {
    if (!isQuickTypesContext()) return null

    // Both texts are read in one read action; a missing document or server text gives null.
    val (textAtServer, textAtClient) = ReadAction.nonBlocking<Pair<CharSequence, CharSequence>?> {
      val document = FileDocumentManager.getInstance().getDocument(file) ?: return@nonBlocking null
      val textAtServer = getTextAtServer(file) ?: return@nonBlocking null
      textAtServer to document.immutableCharSequence
    }.executeSynchronously() ?: return null

    val textChange = getTolerableTextChange(textAtServer, textAtClient) ?: return null
    val cachedType = element.getUserData(quickTypeKey) ?: return null

    // A type from a stale checker context is cleared from the element, so later calls do not
    // return it.
    if (!getIdeTypeCheckerContext(cachedType).isUpToDate) {
      element.putUserData(quickTypeKey, null)
      return null
    }

    if (textChange.isEmpty()) return cachedType

    // Maps the element's range inside injected code to host-file offsets, the coordinates the text
    // change uses; an insertion touching the element invalidates its type.
    val elementRangeInFile = InjectedLanguageManager.getInstance(element.project).injectedToHost(element, element.textRange)
    if (textChange.isInsert() && elementRangeInFile.intersects(textChange.textRange)) {
      return null
    }

    // The stack is not empty here, because isQuickTypesContext was checked at entry on this same
    // thread.
    val recursionStack = recursionGuard.currentStack()

    // results computed inside the outermost quick type evaluation must not be cached
    recursionGuard.prohibitResultCaching(recursionStack.first())
    return cachedType
  }

  fun putQuickType(element: PsiElement, type: Type) {
    element.putUserData(quickTypeKey, type)
  }

  private fun isQuickTypesContext(): Boolean {
    return recursionGuard.currentStack().isNotEmpty()
  }

  fun <T> passQuickTypeContext(function: () -> T): T {
    return if (this@JSQuickTypeService.isQuickTypesContext()) {
      allowOutdatedTextDocumentBlocking { function() }
    }
    else {
      function()
    }
  }
}
