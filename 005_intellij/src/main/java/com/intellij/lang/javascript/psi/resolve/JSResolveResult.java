package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/** One candidate of a JavaScript reference's resolution, with the problem that makes it unfit, if any. */
public class JSResolveResult implements ResolveResult {
  /** Why a found element does not fit the reference. */
  public enum ProblemKind {
    /** The element stands in a TypeScript file that the configuration does not include. */
    TS_NEED_TO_BE_INCLUDED_TO_CONFIG,
    /** The name has more candidates than resolve goes through: the result stands for all of them. */
    TOO_MANY_CANDIDATES
  }

  private final @Nullable PsiElement myElement;
  private final @Nullable ProblemKind myProblemKind;
  private final @Nullable PsiElement myES6Import;

  public JSResolveResult(@Nullable PsiElement element) {
    this(element, null);
  }

  public JSResolveResult(@Nullable PsiElement element, @Nullable ProblemKind problemKind) {
    this(element, problemKind, null);
  }

  /** A result reached through an import: the import's specifier or binding is {@code es6Import}. */
  public JSResolveResult(@Nullable PsiElement element, @Nullable ProblemKind problemKind, @Nullable PsiElement es6Import) {
    myElement = element;
    myProblemKind = problemKind;
    myES6Import = es6Import;
  }

  /** The import the element was reached through; null for an element reached directly. */
  public @Nullable PsiElement getES6Import() {
    return myES6Import;
  }

  /** How the element was reached. */
  public @NotNull Status getStatus() {
    // A new Status on each call, carrying the import the result was reached through.
    return new Status(myES6Import);
  }

  /** How a result was reached: through which import or export, if any. */
  public static final class Status {
    private final @Nullable PsiElement myUsedImportOrExport;

    Status(@Nullable PsiElement usedImportOrExport) {
      myUsedImportOrExport = usedImportOrExport;
    }

    public @Nullable PsiElement getUsedImportOrExport() {
      return myUsedImportOrExport;
    }
  }

  @Override
  public @Nullable PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    // A result with an element but a problem kind does not fit, and toElements with validOnly
    // drops it.
    return myElement != null && myProblemKind == null;
  }

  public @Nullable ProblemKind getResolveProblemKind() {
    return myProblemKind;
  }

  /** True when the results stand for more candidates than resolve went through. */
  public static boolean isTooManyCandidatesResult(ResolveResult @NotNull [] results) {
    // Only a lone result carries this meaning; among several results the mark is not looked at.
    return results.length == 1 && results[0] instanceof JSResolveResult result &&
           result.myProblemKind == ProblemKind.TOO_MANY_CANDIDATES;
  }

  /** The elements the reference resolves to: each candidate's of a poly-variant one that fits, else the single one. */
  public static @NotNull Collection<PsiElement> resolveReference(@NotNull PsiReference reference) {
    if (reference instanceof PsiPolyVariantReference polyVariant) {
      // Only results that fit: one with a problem kind is dropped even though it has an element.
      return toElements(polyVariant.multiResolve(false), true);
    }
    PsiElement resolved = reference.resolve();
    // An unresolved reference gives an empty list, never null.
    return resolved == null ? Collections.emptyList() : Collections.singletonList(resolved);
  }

  /** The results' elements; with [validOnly], only those of the results that fit. */
  public static @NotNull List<PsiElement> toElements(ResolveResult @NotNull [] results, boolean validOnly) {
    List<PsiElement> elements = new ArrayList<>(results.length);
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      // A null element is always dropped, even when validOnly is false.
      if (element != null && (!validOnly || result.isValidResult())) elements.add(element);
    }
    return elements;
  }

  /** One result for each element (a null element gives none). */
  public static ResolveResult @NotNull [] toResolveResults(@NotNull Collection<? extends PsiElement> elements) {
    List<ResolveResult> results = new ArrayList<>(elements.size());
    for (PsiElement element : elements) {
      if (element != null) results.add(new JSResolveResult(element));
    }
    // The array is sized by the list, so empty input gives a zero-length array.
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The result with its element put through [transformation] when it is asked for, keeping whether it fits. */
  public static @NotNull ResolveResult transformElement(@NotNull Function<PsiElement, PsiElement> transformation,
                                                        @NotNull ResolveResult result) {
    return new ResolveResult() {
      private PsiElement myTransformed;

      @Override
      public PsiElement getElement() {
        // Transformed once and cached. A transformation that returns null is applied again on
        // every call, since null also marks not yet done.
        if (myTransformed == null && result.getElement() != null) myTransformed = transformation.apply(result.getElement());
        return myTransformed;
      }

      @Override
      public boolean isValidResult() {
        // Fit comes from the wrapped result, not from the transformed element, even when the
        // transformation gives null.
        return result.isValidResult();
      }
    };
  }
}
