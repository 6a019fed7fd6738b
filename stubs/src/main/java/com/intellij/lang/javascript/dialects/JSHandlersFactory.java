// Stand-in for the JavaScript plugin's per-dialect handlers: the description of an import place.
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class JSHandlersFactory {
  private static final JSHandlersFactory ourDefault = new JSHandlersFactory();

  public static @NotNull JSHandlersFactory forElement(@NotNull PsiElement element) {
    return ourDefault;
  }

  public @NotNull JSImportPlaceInfo createImportPlaceInfo(@NotNull PsiElement place) {
    return new JSImportPlaceInfo(place);
  }
}
