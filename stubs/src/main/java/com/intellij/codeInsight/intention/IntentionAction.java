// Stand-in for the host platform's intention action (a quick fix offered at the caret): offered when available, then invoked.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface IntentionAction {
  String getText();

  String getFamilyName();

  boolean isAvailable(Project project, Editor editor, PsiFile file);

  void invoke(Project project, Editor editor, PsiFile file);

  boolean startInWriteAction();

  /** The command-based action this one wraps; null for a plain one. */
  default com.intellij.modcommand.ModCommandAction asModCommandAction() {
    return null;
  }
}
