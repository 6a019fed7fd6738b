// Stand-in for the host platform's highlighting pass of an editor: collects its information with progress, then applies it.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps only the project and document and ignores the other constructor arguments;
 * doCollectAndApply runs both steps on the calling thread with a fresh ProgressIndicatorBase.
 */
public abstract class ProgressableTextEditorHighlightingPass {
  private static final AtomicInteger ourIds = new AtomicInteger();

  protected final Project myProject;
  protected final Document myDocument;
  private final int myId = ourIds.incrementAndGet();

  protected ProgressableTextEditorHighlightingPass(Project project, Document document, String presentableName, PsiFile file, Editor editor,
                                                   TextRange restrictRange, boolean runIntentionPassAfter, Object highlightInfoProcessor) {
    myProject = project;
    myDocument = document;
  }

  public int getId() {
    return myId;
  }

  protected abstract void collectInformationWithProgress(ProgressIndicator progress);

  protected abstract void applyInformationWithProgress();

  /** Runs the pass as the daemon does: collect, then apply. */
  public final void doCollectAndApply() {
    collectInformationWithProgress(new ProgressIndicatorBase());
    applyInformationWithProgress();
  }
}
