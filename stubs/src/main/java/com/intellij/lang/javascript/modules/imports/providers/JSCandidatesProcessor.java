// Stand-in for the JavaScript plugin's collector of import candidates: those whose element the place may import.
package com.intellij.lang.javascript.modules.imports.providers;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects, in arrival order, the candidates the place info accepts; getResults hands out that
 * same list.
 */
public class JSCandidatesProcessor {
  private final JSImportPlaceInfo myInfo;
  private final List<JSImportCandidate> myResults = new ArrayList<>();

  public JSCandidatesProcessor(@NotNull JSImportPlaceInfo info) {
    myInfo = info;
  }

  public @NotNull JSImportPlaceInfo getInfo() {
    return myInfo;
  }

  public void processCandidate(@NotNull JSImportCandidate candidate) {
    if (myInfo.isAcceptable(candidate.getElement())) myResults.add(candidate);
  }

  public @NotNull List<JSImportCandidate> getResults() {
    return myResults;
  }
}
