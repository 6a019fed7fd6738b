/*
 * Caches the result of evaluating a PSI element's type, one cache per element, attached as user
 * data. Each cache maps an evaluate context to a soft value that becomes stale through the
 * project's PSI modification tracker. getElementType runs doGetElementType inside a
 * type-evaluation location and through the recursion guard, which is handed lookup, store and
 * compute functions over this map. Computation first asks the TypeScript compiler service, then
 * any patcher extensions, and falls back to the code-based evaluator when that yields nothing.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.evaluation.JSCodeBasedTypeFactory;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.types.JSPsiBasedTypeOfType;
import com.intellij.lang.javascript.psi.util.SoftlyCachedValue;
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade;
import com.intellij.lang.typescript.resolve.TypeScriptCompilerTypePatcher;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.containers.CollectionFactory;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSEvaluationCache {
  private static final Key<JSEvaluationCache> CACHE_KEY_EXPRESSION_TYPE = Key.create("js.evaluator.expression.type");
  /**
   * Single shared provider; its class also goes into every recursion key built in
   * doGetElementType.
   */
  private static final CacheProviderExpressionType CACHE_PROVIDER_EXPRESSION_TYPE = new CacheProviderExpressionType();

  private static final class CacheProviderExpressionType implements BiFunction<PsiElement, JSEvaluateContext, JSTypeEvaluationResult> {
    @Override
    public JSTypeEvaluationResult apply(PsiElement element, JSEvaluateContext context) {
      JSTypeEvaluationResult result = getResultFromService(element, context);
      if (result != null) {
        return result;
      }
      return getResultFromEvaluator(element, context);
    }
  }

  /**
   * Both the map entries and the cached values are soft, so entries can vanish under memory
   * pressure and are then recomputed.
   */
  @NotNull
  private final Map<JSEvaluateContext, SoftlyCachedValue<JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<JSTypeEvaluationResult>>> myResults = CollectionFactory.createConcurrentSoftMap();

  @Nullable
  public static JSTypeEvaluationResult getElementType(@NotNull PsiElement element, @NotNull final JSEvaluateContext context) {
    // Creates and attaches a cache to the element the first time it is asked for.
    JSEvaluationCache data = element.getUserData(CACHE_KEY_EXPRESSION_TYPE);
    if (data == null) {
      data = new JSEvaluationCache();
      element.putUserData(CACHE_KEY_EXPRESSION_TYPE, data);
    }
    JSEvaluationCache finalData = data;
    return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(element, () -> finalData.doGetElementType(element, context));
  }

  @Nullable
  private JSTypeEvaluationResult doGetElementType(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    // The key combines element, context and provider class, so the guard can tell this evaluation
    // apart from other evaluations of the same element.
    JSEvaluationRecursionGuard.JSEvaluationKey key = new JSEvaluationRecursionGuard.JSEvaluationKey(element, context, CACHE_PROVIDER_EXPRESSION_TYPE.getClass());
    return JSEvaluationRecursionGuard.getGuard().getCachedValue(key, JSEvaluatorComplexityTracker.getDefaultInstance(), () -> {
      // Yields null when nothing is stored for the context or the stored value is out of date, so
      // the guard is given no cached value in either case.
      SoftlyCachedValue<JSComplexityAwareRecursionGuard.JSComplexityAwareCachedValue<JSTypeEvaluationResult>> ref = myResults.get(context);
      return ref != null ? ref.getUpToDateOrNull() : null;
    }, (v) -> {
      myResults.put(context, new SoftlyCachedValue<>(v, PsiModificationTracker.getInstance(element.getProject())));
    }, (k) -> {
      // Computes from the element and context carried by the key rather than the captured
      // arguments.
      return CACHE_PROVIDER_EXPRESSION_TYPE.apply((PsiElement)k.myElement, k.myContext);
    });
  }

  @Nullable
  private static JSTypeEvaluationResult getResultFromService(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    // The service is consulted only for the two plain contexts of the element's own file;
    // otherwise null sends the caller to the evaluator.
    if (!canGetTypeFromService(element, context)) return null;

    TypeScriptCompilerEvaluationFacade service = element.getProject().getService(TypeScriptCompilerEvaluationFacade.class);
    // A disabled service gives null here, which also leads to the evaluator fallback.
    if (!service.isAnyEnabled()) return null;
    JSType type = service.getTypeFromService(element);
    if (type != null) {
      List<TypeScriptCompilerTypePatcher> extensions = TypeScriptCompilerTypePatcher.EP_NAME.getExtensionList();
      // Patchers run in extension order, each adjusting the previous one's output; if any returns
      // null the whole service result is dropped and the evaluator is used.
      for (TypeScriptCompilerTypePatcher extension : extensions) {
        type = extension.adjustTypeFromServer(type, element);
        if (type == null) return null;
      }
      JSTypeEvaluationResult result = new JSTypeEvaluationResult();
      result.addResultElement(new JSEvaluationResultElement(type, false, context));
      return result;
    }
    return null;
  }

  private static boolean canGetTypeFromService(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    // Files and embedded content never go to the service.
    if (element instanceof PsiFile || element instanceof JSEmbeddedContent) return false;
    PsiFile file = element.getContainingFile();
    // The context must equal one built from the containing file with the flag false or true; a
    // context for another file fails both checks.
    return new JSEvaluateContext(file, false).equals(context) || new JSEvaluateContext(file, true).equals(context);
  }

  @NotNull
  private static JSTypeEvaluationResult getResultFromEvaluator(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    JSPsiBasedTypeOfType type = JSCodeBasedTypeFactory.getPsiBasedType(element, context);
    // The PSI-based type is unwrapped with the caching resolver, then passed through a
    // complete-evaluation processor to get the final result.
    JSTypeEvaluationResult result = JSEvaluableTypeResolver.FOR_CACHING.doUnwrapRecursively(type, false, context);
    JSTypeEvaluationResultProcessor processor = new JSTypeEvaluationResultProcessor();
    result.applyToProcessor(new JSCompleteTypeEvaluationProcessor(processor, JSEvaluableTypeResolver.FOR_CACHING));
    JSTypeEvaluationResult completeResult = processor.getResult();
    Application application = ApplicationManager.getApplication();
    // Statistics are counted only when the application runs in internal mode.
    if (application.isInternal()) {
      application.getService(JSEvaluationStatisticsCollector.class).typeEvaluated();
    }
    return completeResult;
  }

  @Nullable
  public static JSType getTypeFromEvaluator(@NotNull PsiElement element) {
    JSSimpleTypeProcessor processor = new JSSimpleTypeProcessor();
    getResultFromEvaluator(element, new JSEvaluateContext(element.getContainingFile(), false)).applyToProcessor(processor);
    return processor.getType();
  }
}
