package com.intellij.lang.typescript.tsc

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.typescript.tsc.gen.TscTypeChecker
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.psi.PsiFile
import java.util.concurrent.ConcurrentHashMap

/** What a service sent about types: its type checkers by ids, and the JS types made of its types per file. */
internal class TypeScriptCompilerTransferredData {
  /**
   * Keys pair the project id with the type checker id.
   */
  private val checkers = ConcurrentHashMap<Pair<Int, Int>, TscTypeChecker>()
  private val jsTypes = ConcurrentHashMap<Pair<PsiFile, Type>, JSType>()

  /**
   * Once cleared, isUpToDate is false for every earlier checker, so each context made before
   * reports itself outdated.
   */
  fun dropCaches() {
    checkers.clear()
    jsTypes.clear()
  }

  /** A checker's ids hold until the caches are dropped. */
  fun isUpToDate(ideProjectId: Int, ideTypeCheckerId: Int): Boolean = checkers.containsKey(ideProjectId to ideTypeCheckerId)

  fun getOrCreateChecker(ideProjectId: Int, ideTypeCheckerId: Int): TscTypeChecker =
    checkers.computeIfAbsent(ideProjectId to ideTypeCheckerId) { TscTypeChecker(ideProjectId, ideTypeCheckerId) }

  /**
   * When two threads ask at once, compute may run twice, and only one result is kept.
   */
  fun getOrComputeJSType(sourceFile: PsiFile, type: Type, compute: () -> JSType): JSType = jsTypes.getOrPut(sourceFile to type, compute)
}
