package com.intellij.lang.javascript.evaluation

import com.intellij.psi.PsiElement
import java.util.function.Supplier

/** Sets the location of JS type evaluation for code that can't see [JSTypeEvaluationLocationProvider]. */
object JSTypeEvaluationLocationProviderFacade {
  interface Service {
    /**
     * Runs [supplier] with [location] as the evaluation location and returns its result; location
     * may be null.
     */
    fun <T> withTypeEvaluationLocation(location: PsiElement?, supplier: Supplier<T>): T
    fun withTypeEvaluationLocation(location: PsiElement?, runnable: Runnable)
  }
}
