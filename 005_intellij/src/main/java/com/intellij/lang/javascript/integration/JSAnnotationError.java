package com.intellij.lang.javascript.integration;

import com.intellij.codeInspection.ProblemHighlightType;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/** An error an outside tool (a language service, a linter) found in a file, at a zero-based line and column. */
public interface JSAnnotationError {
  /**
   * Zero-based: add one for the line number shown in an editor.
   */
  int getLine();

  int getColumn();

  @Nls String getDescription();

  /** "error", "warning", "suggestion" or "info". */
  String getCategory();

  @Nullable String getAbsoluteFilePath();

  /**
   * Null where the error has no tooltip of its own.
   */
  default @Nullable @Nls String getTooltipText() {
    return null;
  }

  default @Nullable ProblemHighlightType getHighlightType() {
    return null;
  }
}
