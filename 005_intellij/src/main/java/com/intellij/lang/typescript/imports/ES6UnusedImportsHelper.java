/*
 * Determines which parts of ES6 import declarations and TypeScript import statements have no usage
 * inside their export scope. Each imported name is checked in stages: registered implicit-usage
 * extensions first, then JSX tag usage (computed once per scope and cached on it), then a local
 * reference search that skips references in a caller-supplied ignore set. Specifiers without an
 * alias get a stricter check: a reference to the resolved target counts only if it actually
 * resolves through that specifier. UnusedInfo collects the per-declaration outcome: the unused
 * specifiers and bindings, and whether the whole declaration is unused or is a side-effect import.
 */
package com.intellij.lang.typescript.imports;

import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.config.JSXNamespaceInfo;
import com.intellij.lang.javascript.inspections.ES6UnusedImportsInspection;
import com.intellij.lang.javascript.inspections.JSInspectionSuppressor;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.ResolveResultSink;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6UnusedImportsHelper {

  /**
   * Computes the scope's default JSX namespace together with the set of tag name heads used in it;
   * the result is invalidated when the element changes or when the global type invalidation
   * dependency changes.
   */
  private static final ParameterizedCachedValueProvider<Pair<JSXNamespaceInfo, Collection<String>>, JSElement> JSX_INFO_PROVIDER =
    element -> {
      JSXNamespaceInfo namespace = JSXNamespaceProvider.getDefaultNamespace(element);
      final Collection<String> tags = calcUsedJSXTags(element);
      return CachedValueProvider.Result.create(Pair.create(namespace, tags), element, JSTypeUtils.getTypeInvalidationDependency());
    };

  /**
   * Key under which the cached namespace and tag pair is stored on each scope element.
   */
  public static final Key<ParameterizedCachedValue<Pair<JSXNamespaceInfo, Collection<String>>, JSElement>> JSX_INFO_KEY =
    Key.create("jsx.namespace.info");

  /**
   * Asks the JavaScript suppressor whether the unused-imports inspection is turned off for this
   * declaration.
   */
  public static boolean isES6SuppressedUnused(@NotNull ES6ImportDeclaration importDeclaration) {
    return new JSInspectionSuppressor().isSuppressedFor(importDeclaration, ES6UnusedImportsInspection.SHORT_NAME);
  }

  public static boolean isTypeScriptSuppressedUnused(@NotNull TypeScriptImportStatement importDeclaration) {
    return new JSInspectionSuppressor().isSuppressedFor(importDeclaration, ES6UnusedImportsInspection.SHORT_NAME);
  }

  /**
   * Checks every part of the declaration with an empty ignore set; the position is -1 and there is
   * no previous anchor.
   */
  @NotNull
  public static UnusedInfo getInfo(@NotNull ES6ImportDeclaration declaration) {
    UnusedInfo info = new UnusedInfo(declaration);
    info.fillUsages(Collections.emptySet());
    return info;
  }

  /**
   * Position and previous anchor are only stored for the caller; references in ignoredRefs do not
   * count as usages.
   */
  @NotNull
  public static UnusedInfo getInfo(@NotNull ES6ImportDeclaration declaration, int position, @Nullable UnusedInfo prevAnchor, @NotNull Set<JSReferenceExpression> ignoredRefs) {
    UnusedInfo info = new UnusedInfo(declaration, position, prevAnchor);
    info.fillUsages(ignoredRefs);
    return info;
  }

  /**
   * Exported statements, nameless ones, and statements with neither an external nor an internal
   * module reference are never reported as unused.
   */
  public static boolean isUnusedTypeScriptImport(@NotNull TypeScriptImportStatement statement, @NotNull Set<JSReferenceExpression> ignoredRefs) {
    if (statement.isExported()) {
      return false;
    }

    String name = statement.getName();
    if (StringUtil.isEmpty(name)) {
      return false;
    }

    // statements without any module reference are not checked
    if (statement.getExternalModuleReference() == null && statement.getInternalModuleReference() == null) {
      return false;
    }

    return isUnusedInContainer(name, statement, ignoredRefs);
  }

  /**
   * One registered ImplicitUsageProvider claiming the element is enough to treat it as used.
   */
  private static boolean isImplicitlyUsed(@NotNull PsiElement element) {
    return ContainerUtil.exists(ImplicitUsageProvider.EP_NAME.getExtensionList(), provider -> provider.isImplicitUsage(element));
  }

  private static boolean isUnusedAlias(@NotNull ES6ImportSpecifierAlias alias, @NotNull Set<JSReferenceExpression> ignoredRefs) {
    return isUnusedInContainer(alias.getName(), alias, ignoredRefs);
  }

  /**
   * Returns true only if every stage finds no usage; a missing export scope counts as used.
   */
  private static boolean isUnusedSpecifier(@NotNull ES6ImportSpecifier specifier, @NotNull Set<JSReferenceExpression> ignoredRefs) {

    if (isImplicitlyUsed(specifier)) {
      return false;
    }

    JSElement container = ES6PsiUtil.getExportScope(specifier);
    if (container == null) {
      return false;
    }

    if (hasJSXReference(specifier.getReferenceName(), container)) {
      return false;
    }

    // Filtering for validity keeps unresolved-but-tolerated TypeScript targets and drops results
    // with a null element.
    ResolveResult[] resolveResults = specifier.multiResolve(false);
    List<ResolveResult> validResolveResults = ContainerUtil.filter(resolveResults, ES6UnusedImportsHelper::isValid);

    // A specifier that resolves to nothing falls back to a plain reference search on the specifier
    // itself.
    if (resolveResults.length == 0) {
      return !hasLocalReferences(specifier, container, ignoredRefs);
    }

    // Results exist but none is valid, so the import is treated as used rather than reported.
    if (validResolveResults.isEmpty()) {
      return false;
    }

    for (ResolveResult resolveResult : validResolveResults) {
      PsiElement element = resolveResult.getElement();
      assert element != null;

      final Query<PsiReference> query = getLocalReferencesQuery(element, container);
      // Returning true keeps scanning, meaning the reference is not a usage; returning false stops
      // at a real usage, and forEach then returns false.
      boolean result = query.forEach(reference -> {
        ApplicationManager.getApplication().assertReadAccessAllowed();
        ProgressManager.checkCanceled();

        PsiElement referenceElement = reference.getElement();

        // Another import specifier in the same scope that refers to the same target, such as a
        // duplicate import, is not a usage of this one.
        if (referenceElement instanceof ES6ImportSpecifier) {
          PsiElement containerForReference = ES6PsiUtil.getExportScope(referenceElement);
          if (container == containerForReference) {
            return true;
          }
        }

        // A reference expression counts only when it is not ignored and one of its resolve results
        // names this specifier as its ES6 import.
        if (referenceElement instanceof JSReferenceExpression) {
          final JSReferenceExpression referenceExpression = (JSReferenceExpression)referenceElement;
          return ignoredRefs.contains(referenceExpression) || !isReferenceExpressionResolvedThroughSpecifier(referenceExpression, specifier);
        }

        // Any other reference kind is checked by a local type-context resolve of its canonical
        // text against the specifier.
        return !isReferenceCanBeResolvedToSpecifier(referenceElement, specifier, reference.getCanonicalText());
      });
      if (!result) {
        return false;
      }
    }

    return true;
  }

  /**
   * A result with a null element is invalid; otherwise it is valid if it is a valid result, or if
   * TypeScript only reports that the file needs to be included in the config.
   */
  private static boolean isValid(@NotNull ResolveResult result) {
    final PsiElement element = result.getElement();
    if (element == null) {
      return false;
    }

    if (result.isValidResult()) {
      return true;
    }

    // TS resolve result have special ProblemKind
    if (result instanceof JSResolveResult) {
      final JSResolveResult jsResolveResult = (JSResolveResult)result;
      final JSResolveResult.ProblemKind kind = jsResolveResult.getResolveProblemKind();
      if (kind == JSResolveResult.ProblemKind.TS_NEED_TO_BE_INCLUDED_TO_CONFIG) {
        return true;
      }
    }

    return false;
  }

  private static boolean isUnusedImportedBinding(@NotNull ES6ImportedBinding binding, @NotNull Set<JSReferenceExpression> ignoredRefs) {
    String name = binding.getName();
    return isUnusedInContainer(name, binding, ignoredRefs);
  }

  /**
   * Returns true if any JSResolveResult of the expression reports this specifier as the import it
   * came through.
   */
  private static boolean isReferenceExpressionResolvedThroughSpecifier(@NotNull JSReferenceExpression referenceExpression, @NotNull PsiElement importSpecifier) {
    final ResolveResult[] resolveResults = referenceExpression.multiResolve(false);
    for (ResolveResult _resolveResult : resolveResults) {
      if (_resolveResult instanceof JSResolveResult) {
        JSResolveResult resolveResult = (JSResolveResult)_resolveResult;
        if (importSpecifier.equals(resolveResult.getES6Import())) return true;
      }
    }
    return false;
  }

  /**
   * Resolves the name locally in type context and checks whether the import specifier is reached.
   */
  private static boolean isReferenceCanBeResolvedToSpecifier(@NotNull PsiElement referenceElement, @NotNull PsiElement importSpecifier, @NotNull String name) {
    // Local, type-context resolve limits the lookup to the enclosing file's scopes and type
    // positions.
    ResolveResultSink sink = new ResolveResultSink(referenceElement, name);
    final SinkResolveProcessor<ResolveResultSink> processor = new SinkResolveProcessor<>(sink);
    processor.setTypeContext(true);
    processor.setLocalResolve(true);
    // execute returns false if declaration found
    return !processor.execute(importSpecifier, ResolveState.initial());
  }

  /**
   * Shared by aliases, default bindings and TypeScript imports. A null name or a missing export
   * scope is reported as used, not unused.
   */
  public static boolean isUnusedInContainer(@Nullable String name, @NotNull PsiElement refElement, @NotNull Set<JSReferenceExpression> ignoredRefs) {
    if (isImplicitlyUsed(refElement)) {
      return false;
    }

    JSElement container = ES6PsiUtil.getExportScope(refElement);
    if (container == null || name == null) {
      return false;
    }

    if (hasJSXReference(name, container)) {
      return false;
    }

    return !hasLocalReferences(refElement, container, ignoredRefs);
  }

  /**
   * Example: a scope containing <Foo.Bar/> and <></> records "Foo" and "", so Foo counts as used,
   * and so does the fragment factory name. The configured jsxFactory name counts as used whenever
   * any tag exists.
   */
  private static boolean hasJSXReference(@Nullable String name, @NotNull JSElement container) {
    if (name != null && DialectDetector.isJSX(container)) {
      Pair<JSXNamespaceInfo, Collection<String>> pair = getUsedJSXInfo(container);
      JSXNamespaceInfo info = pair.first;
      Collection<String> tags = pair.second;

      // With no tags, the factory names are not treated as used either.
      if (tags.isEmpty()) {
        return false;
      }

      // fragment factory
      if (Objects.equals(name, info.getFragmentFactoryOrDefault()) && tags.contains("")) {
        return true;
      }

      return tags.contains(name) || Objects.equals(info.jsxFactory, name);
    }
    return false;
  }

  /**
   * The ignore filter is applied only when the set is non-empty; the search stops at the first
   * match.
   */
  private static boolean hasLocalReferences(@NotNull PsiElement refElement, @NotNull PsiElement container, @NotNull Set<JSReferenceExpression> ignoredRefs) {
    Query<PsiReference> search = getLocalReferencesQuery(refElement, container);
    PsiReference firstReference = ignoredRefs.isEmpty() ? search.findFirst() : search.filtering(ref -> !ignoredRefs.contains(ref)).findFirst();
    return firstReference != null;
  }

  @NotNull
  private static Query<PsiReference> getLocalReferencesQuery(@NotNull PsiElement refElement, @NotNull PsiElement container) {
    // The scope is limited to the container, and the true argument ignores access scope so that
    // every reference within it is found.
    final LocalSearchScope scope = new LocalSearchScope(container);
    return ReferencesSearch.search(refElement, scope, true);
  }

  @NotNull
  public static Pair<JSXNamespaceInfo, Collection<String>> getUsedJSXInfo(@NotNull JSElement element) {
    // The element is both the holder and the parameter of the cached value, so each scope gets its
    // own pair.
    return CachedValuesManager.getManager(element.getProject()).getParameterizedCachedValue(element, JSX_INFO_KEY, JSX_INFO_PROVIDER, false, element);
  }

  @NotNull
  private static Collection<String> calcUsedJSXTags(@NotNull JSElement container) {
    // Only the first dotted segment of each tag name is kept; a tag with an empty name, as in a
    // fragment, records "".
    final Collection<String> results = new HashSet<>();

    container.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitJSLiteralExpression(@NotNull JSLiteralExpression node) {
        if (node instanceof XmlTag) {
          final String name = node.getName();
          if (!StringUtil.isEmpty(name)) {
            final List<String> strings = StringUtil.split(name, ".");
            if (!strings.isEmpty()) {
              results.add(ContainerUtil.getFirstItem(strings));
            }
          }
          else {
            results.add("");
          }
        }
        // Calling super keeps the walk going into child nodes, so nested tags are recorded too.
        super.visitJSLiteralExpression(node);
      }
    });
    return results;
  }

  /**
   * Result for one import declaration; the collections are filled once by fillUsages right after
   * construction.
   */
  public static class UnusedInfo {
    @NotNull
    private final ES6ImportDeclaration myDeclaration;
    /**
     * Default or namespace bindings whose name has no usage in the scope.
     */
    private final Collection<ES6ImportedBinding> myUnusedBindings;
    /**
     * Named specifiers judged unused, by their alias name if they have an alias, otherwise by the
     * stricter specifier check.
     */
    private final Collection<ES6ImportSpecifier> myUnusedSpecifiers;
    /**
     * Stays false until fillUsages runs; it is true only when no part is used and the declaration
     * is not a side-effect import.
     */
    private boolean myIsUnused;
    private boolean mySideEffectImport;

    /**
     * -1 when built by the single-argument constructor.
     */
    private final int myPosition;
    @Nullable
    private final UnusedInfo myPrevAnchor;

    @NotNull
    public ES6ImportDeclaration getDeclaration() {
      return myDeclaration;
    }

    @NotNull
    public Collection<ES6ImportedBinding> getUnusedBindings() {
      return myUnusedBindings;
    }

    @NotNull
    public Collection<ES6ImportSpecifier> getUnusedSpecifiers() {
      return myUnusedSpecifiers;
    }

    public boolean isAllUnused() {
      return myIsUnused;
    }

    public UnusedInfo(@NotNull ES6ImportDeclaration declaration) {
      myUnusedBindings = new HashSet<>();
      myUnusedSpecifiers = new HashSet<>();
      myDeclaration = declaration;
      myPosition = -1;
      myPrevAnchor = null;
    }

    public UnusedInfo(@NotNull ES6ImportDeclaration declaration, int pos, @Nullable UnusedInfo prevAnchor) {
      myUnusedBindings = new HashSet<>();
      myUnusedSpecifiers = new HashSet<>();
      myDeclaration = declaration;
      myPosition = pos;
      myPrevAnchor = prevAnchor;
    }

    /**
     * True when the declaration has neither specifiers nor bindings, whatever its module text.
     */
    public boolean isEmpty() {
      return myDeclaration.getImportSpecifiers().length == 0 && myDeclaration.getImportedBindings().length == 0;
    }

    public boolean isSideEffectImport() {
      return mySideEffectImport;
    }

    /**
     * Any part found used sets hasUsages, so one live name keeps the declaration from being wholly
     * unused.
     */
    private void fillUsages(@NotNull Set<JSReferenceExpression> ignoredRefs) {
      ES6ImportSpecifier[] specifiers = myDeclaration.getImportSpecifiers();
      boolean hasUsages = false;
      for (ES6ImportSpecifier specifier : specifiers) {

        final ES6ImportSpecifierAlias alias = specifier.getAlias();
        // && binds tighter than ||, so an aliased specifier is judged only by its alias, and an
        // unaliased one only by the specifier check.
        if (alias != null && isUnusedAlias(alias, ignoredRefs) || (alias == null && isUnusedSpecifier(specifier, ignoredRefs))) {
          myUnusedSpecifiers.add(specifier);
        }
        else {
          hasUsages = true;
        }
      }

      ES6ImportedBinding[] bindings = myDeclaration.getImportedBindings();
      for (ES6ImportedBinding binding : bindings) {
        if (isUnusedImportedBinding(binding, ignoredRefs)) {
          myUnusedBindings.add(binding);
        }
        else {
          hasUsages = true;
        }
      }

      // A declaration with no specifiers or bindings and non-empty module text is marked
      // side-effect, and such a declaration is never reported as wholly unused.
      mySideEffectImport = isEmpty() && !StringUtil.isEmpty(myDeclaration.getImportModuleText());
      // Example: import "./polyfill" is a side-effect import and never wholly unused; import {a}
      // from "x" with a unused puts a in the unused specifiers and makes isAllUnused true.
      myIsUnused = !mySideEffectImport && !hasUsages;
    }

    /**
     * Value supplied at construction; it is not used by this class itself.
     */
    public int getPosition() {
      return myPosition;
    }

    /**
     * Anchor supplied at construction; may be null.
     */
    @Nullable
    public UnusedInfo getPrevAnchor() {
      return myPrevAnchor;
    }
  }
}
