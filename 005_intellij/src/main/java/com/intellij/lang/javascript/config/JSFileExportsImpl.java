/*
 * Collects the files reachable from one start file by following only re-export declarations that
 * carry a from clause, such as export * from './x'. getRootFiles yields just the start file, and
 * getOutFiles, called for any file in the walk, reads that file's export declarations through PSI.
 * It preprocesses each from-clause path, resolves it relative to that file with the inherited
 * resolveFile, and passes accepted results to the consumer. Whether the start file lies under a
 * node_modules directory is computed once in the constructor and compared against each resolved
 * file.
 */
package com.intellij.lang.javascript.config;

import com.intellij.lang.ecmascript6.index.ES6FileIncludeProvider;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.TokenSet;

import java.util.Collections;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSFileExportsImpl extends JSFileImportsBase {
  @NotNull
  private static final TokenSet EXPORTS_TOKEN_SET = TokenSet.create(JSStubElementTypes.EXPORT_DECLARATION);

  @NotNull
  private final VirtualFile myFile;
  @NotNull
  private final PsiManager myPsiManager;
  private final boolean myHasNodeModulesDirInPath;

  public JSFileExportsImpl(@NotNull Project project, @NotNull JSConfig config, @NotNull VirtualFile startFile) {
    super(project, config);
    myFile = startFile;
    // Computed once here, so each isAcceptable call needs only one path check, for the resolved
    // file.
    myHasNodeModulesDirInPath = NodeModuleUtil.hasNodeModulesDirInPath(startFile, null);
    myPsiManager = PsiManager.getInstance(myProject);
  }

  /**
   * Unlike the config constructor, resolve context and import resolver come from the simple
   * include itself.
   */
  public JSFileExportsImpl(@NotNull Project project,
                           @NotNull JSSimpleFileInclude include,
                           @NotNull VirtualFile startFile) {
    super(project, include.getResolveContext(), include.getImportResolver());
    myFile = startFile;
    myHasNodeModulesDirInPath = NodeModuleUtil.hasNodeModulesDirInPath(startFile, null);
    myPsiManager = PsiManager.getInstance(myProject);
  }

  @Override
  public @NotNull Set<@NotNull VirtualFile> getRootFiles() {
    return Collections.singleton(myFile);
  }

  @Override
  public void getOutFiles(@NotNull VirtualFile file, @NotNull Consumer<@NotNull VirtualFile> consumer) {
    final PsiFile psiFile = myPsiManager.findFile(file);
    // Files without PSI, or with non-JS PSI, contribute no outgoing files.
    if (!(psiFile instanceof JSFile)) return;

    for (PsiElement el : JSStubBasedPsiTreeUtil.getChildrenByType(psiFile, EXPORTS_TOKEN_SET)) {
      ES6ExportDeclaration declaration = (ES6ExportDeclaration)el;
      ES6FromClause clause = declaration.getFromClause();
      String text = clause == null ? null : clause.getReferenceText();
      // Exports with no from clause, such as export const a = 1, reference no other file and are
      // skipped.
      if (text == null) continue;
      final VirtualFile resolved = resolveFile(ES6FileIncludeProvider.preProcessPath(text), file);
      if (isAcceptable(resolved)) {
        consumer.accept(resolved);
      }
    }
  }

  // Only follow re-exports that stay on the same side of a node_modules boundary as the start file
  @Contract("null->false")
  protected boolean isAcceptable(@Nullable VirtualFile resolved) {
    // Example: with start file /p/src/a.js (false) and a re-export resolving to
    // /p/node_modules/lib/index.js (true), the flags differ and the file is dropped; an unresolved
    // null is dropped too.
    return resolved != null && myHasNodeModulesDirInPath == NodeModuleUtil.hasNodeModulesDirInPath(resolved, null);
  }
}
