package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.dialects.JSHandlersFactory;
import com.intellij.lang.javascript.modules.imports.providers.JSCandidatesProcessor;
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Adds the import of a name used at a place in an editor. */
public final class JSImportAction {
  private final Editor myEditor;
  private final PsiElement myPlace;
  private final String myName;

  public JSImportAction(@NotNull Editor editor, @NotNull PsiElement place, @NotNull String name) {
    myEditor = editor;
    myPlace = place;
    myName = name;
  }

  /** Adds the import of [candidate]; then [afterInsert] gets it, or null when no import was added. */
  public void executeFor(@NotNull JSImportCandidateWithExecutor candidate, @Nullable Consumer<? super JSImportCandidateWithExecutor> afterInsert) {
    boolean added = candidate.execute(myEditor.getDocument());
    // Called with null when nothing was added, so [afterInsert] hears back either way.
    if (afterInsert != null) afterInsert.consume(added ? candidate : null);
  }

  /** Adds the import of the first of the candidates the providers know for the name (no chooser is shown). */
  public void executeForAllVariants(@Nullable Consumer<? super JSImportCandidateWithExecutor> afterInsert) {
    JSCandidatesProcessor processor = new JSCandidatesProcessor(JSHandlersFactory.forElement(myPlace).createImportPlaceInfo(myPlace));
    // All providers fill the processor before any import is added, so the order of getResults
    // decides what is imported.
    for (JSImportCandidatesProvider provider : JSImportCandidatesProvider.getProviders(processor.getInfo())) {
      provider.processCandidates(myName, processor);
    }
    for (JSImportCandidate candidate : processor.getResults()) {
      for (JSImportCandidateWithExecutor withExecutor : JSImportCandidateWithExecutor.sortWithExecutors(candidate, myPlace)) {
        executeFor(withExecutor, afterInsert);
        // Only the first executor of the first candidate that has one runs; the return ends both
        // loops, whether or not the import was added.
        return;
      }
    }
    // Reached only when no candidate has an executor.
    if (afterInsert != null) afterInsert.consume(null);
  }
}
