// Stand-in for the host platform's keeper of matching XML tag names in sync while one is typed: the stand-in syncs none,
// so an edit that must not be cancelled by it simply runs.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public final class XmlTagNameSynchronizer {
  private XmlTagNameSynchronizer() {
  }

  public static void runWithoutCancellingSyncTagsEditing(@NotNull Document document, @NotNull Runnable runnable) {
    runnable.run();
  }
}
