/*
 * Keeps, per thread, the PSI element at which JavaScript type evaluation happens, with flags for
 * gist calculation and for states opened by web-symbols queries. The with* helpers install a State
 * around a block and undo it in finally: the plain variants keep an outer location and clear only
 * what they set, while the forced variants and withGistCalculation replace it and restore the
 * previous one. The getters read the current State, and getCachedValueOnCurrentTsConfig keys
 * cached values by its tsconfig.
 */
package com.intellij.lang.javascript.evaluation

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorListener
import com.intellij.webSymbols.query.WebSymbolsQueryParams
import kotlin.jvm.JvmStatic
import java.util.function.Supplier
import kotlin.LazyThreadSafetyMode

object JSTypeEvaluationLocationProvider {

  /**
   * Null when no evaluation location is active on this thread; only withGistCalculation can store
   * a State whose location is null.
   */
  private val evaluationLocation = ThreadLocal<State?>()

  private data class State(
    val location: PsiElement?,
    val calculatingGists: Boolean,
    val fromWebSymbols: Boolean = false,
  ) {

    // Resolved on first read and then reused for as long as this State is installed.
    val tsConfig: TypeScriptConfig? by lazy(LazyThreadSafetyMode.PUBLICATION) {
      TypeScriptConfigUtil.getPreferableConfig(location?.containingFile, false)
    }
  }

  @JvmStatic
  fun assertLocationIsSet() {
    assert(typeEvaluationLocation != null) { "JS type evaluation location is not set" }
  }

  @JvmStatic
  fun <T> withTypeEvaluationLocation(location: PsiElement?, supplier: () -> T): T {
    if (location == null) return supplier()
    val savedState = evaluationLocation.get()
    // An outer location wins: nested calls leave it in place, and only the call that installed the
    // state removes it.
    if (savedState == null) {
      evaluationLocation.set(State(location, calculatingGists = false))
    }
    try {
      return supplier()
    }
    finally {
      if (savedState == null) {
        evaluationLocation.remove()
      }
    }
  }

  @JvmStatic
  fun withTypeEvaluationLocation(location: PsiElement?, runnable: Runnable) {
    if (location == null) return runnable.run()
    val savedState = evaluationLocation.get()
    if (savedState == null) {
      evaluationLocation.set(State(location, calculatingGists = false))
    }
    try {
      runnable.run()
    }
    finally {
      if (savedState == null) {
        evaluationLocation.remove()
      }
    }
  }

  @JvmStatic
  fun <T> withTypeEvaluationLocationForced(location: PsiElement?, supplier: () -> T): T {
    if (location == null) return supplier()
    val savedState = evaluationLocation.get()
    // Unlike the plain variant, the given location replaces any outer one for the block, and the
    // outer state is put back afterwards.
    evaluationLocation.set(State(location, calculatingGists = false))
    try {
      return supplier()
    }
    finally {
      if (savedState == null) {
        evaluationLocation.remove()
      }
      else {
        evaluationLocation.set(savedState)
      }
    }
  }

  @JvmStatic
  fun withTypeEvaluationLocationForced(location: PsiElement?, runnable: Runnable) {
    if (location == null) return runnable.run()
    val savedState = evaluationLocation.get()
    evaluationLocation.set(State(location, calculatingGists = false))
    try {
      runnable.run()
    }
    finally {
      if (savedState == null) {
        evaluationLocation.remove()
      }
      else {
        evaluationLocation.set(savedState)
      }
    }
  }

  @JvmStatic
  fun withGistCalculation(location: PsiElement?, runnable: Runnable) {
    val savedState = evaluationLocation.get()
    // Runs even for a null location, and the new State drops any outer fromWebSymbols flag until
    // the old state is restored.
    evaluationLocation.set(State(location, calculatingGists = true))
    try {
      runnable.run()
    }
    finally {
      if (savedState == null) {
        evaluationLocation.remove()
      }
      else {
        evaluationLocation.set(savedState)
      }
    }
  }

  @JvmStatic
  val typeEvaluationLocation: PsiElement?
    get() = evaluationLocation.get()?.location

  /**
   * Null when no state is set, the state has no location, or no config is resolved for its file.
   */
  @JvmStatic
  val typeEvaluationConfig: TypeScriptConfig?
    get() = evaluationLocation.get()?.tsConfig

  @JvmStatic
  val isCalculatingGists: Boolean
    get() = evaluationLocation.get()?.calculatingGists ?: false

  fun <T : Any> getCachedValueOnCurrentTsConfig(location: PsiElement, provider: CachedValueProvider<T>): T {
    val containingFile = location.containingFile!!
    // If a location is already set, its config is used rather than one resolved for this file; a
    // missing containing file throws.
    return withTypeEvaluationLocation(containingFile) {
      // Caching on the config's PsiFile shares one value among all files under that config;
      // without a resolvable config the value is cached on the file itself.
      var dataHolder: PsiFile = typeEvaluationConfig
        ?.configFile
        ?.let { containingFile.manager.findFile(it) }
      ?: containingFile

      CachedValuesManager.getManager(location.project).getCachedValue(dataHolder, provider)
    }
  }

  internal class JSTypeEvaluationLocationWebSymbolsQueryExecutorListener : WebSymbolsQueryExecutorListener {

    /**
     * Depth of nested web-symbols queries on this thread, so only the outermost query sets and
     * clears the location.
     */
    private val nestingLevel = ThreadLocal<Int?>()

    override fun beforeQuery(queryParams: WebSymbolsQueryParams) {
      var level = nestingLevel.get() ?: 0
      if (level == 0) {
        val location = queryParams.queryExecutor.location
        val savedState = evaluationLocation.get()
        // A state installed by any other caller is left untouched.
        if (location != null && savedState == null) {
          evaluationLocation.set(State(location, false, true))
        }
      }
      nestingLevel.set(level + 1)
    }

    override fun afterQuery(queryParams: WebSymbolsQueryParams) {
      var level = nestingLevel.get()
      assert(level != null)
      level = level!!.minus(1)
      if (level == 0) {
        val location = queryParams.queryExecutor.location
        val savedState = evaluationLocation.get()
        // Removes the state only when it is the one the outermost beforeQuery installed,
        // recognized by the fromWebSymbols flag and the same location.
        if (location != null && savedState != null && savedState.fromWebSymbols && savedState.location == location) {
          evaluationLocation.remove()
        }
        nestingLevel.remove()
      }
      else {
        nestingLevel.set(level)
      }
    }

  }

  /**
   * Exposes the non-forced location scope through the facade interface, adapting Supplier and
   * Runnable to this object's overloads.
   */
  internal class JSTypeEvaluationLocationProviderFacadeServiceImpl : JSTypeEvaluationLocationProviderFacade.Service {

    override fun <T : Any?> withTypeEvaluationLocation(location: PsiElement?, supplier: Supplier<T>): T {
      return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(location, supplier::get)
    }

    override fun withTypeEvaluationLocation(location: PsiElement?, runnable: Runnable) {
      return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(location) { runnable.run() }
    }
  }

}
