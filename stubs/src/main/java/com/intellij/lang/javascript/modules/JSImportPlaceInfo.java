// Stand-in for the JavaScript plugin's description of where an import goes: the place, and which elements it may import.
package com.intellij.lang.javascript.modules;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSImportPlaceInfo {
  private final PsiElement myPlace;

  public JSImportPlaceInfo(@NotNull PsiElement place) {
    myPlace = place;
  }

  public @NotNull PsiElement getPlace() {
    return myPlace;
  }

  /** An element of another file may be imported; one of the place's own file is in scope already. */
  public boolean isAcceptable(@Nullable PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    PsiFile placeFile = myPlace.getContainingFile();
    return file != null && placeFile != null && file.getVirtualFile() != null &&
           !file.getVirtualFile().equals(placeFile.getOriginalFile().getVirtualFile());
  }
}
