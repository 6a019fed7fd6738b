/*
 * Works out, lazily and once, the set of files reachable from the roots. It does this by a
 * breadth-first search over getOutFiles and keeps the order in which files are first reached.
 * getNodes and containsFile both start the search on first use. After that they reuse the stored
 * set, so later changes to the imports are not seen.
 */
package com.intellij.lang.javascript.config.graph;

import com.intellij.lang.javascript.config.JSFileImports;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;
import java.util.Set;

/** The files reached from an import graph's roots by following each file's imports, in the order they are reached. */
public class JSImportGraph {
  private final @NotNull JSFileImports myImports;
  private Set<VirtualFile> myNodes;

  public JSImportGraph(@NotNull JSFileImports imports) {
    myImports = imports;
  }

  public @NotNull JSImportGraph initialize() {
    // Already built, so the search runs at most once per graph.
    if (myNodes != null) return this;
    Set<VirtualFile> nodes = new LinkedHashSet<>(myImports.getRootFiles());
    ArrayDeque<VirtualFile> queue = new ArrayDeque<>(nodes);
    while (!queue.isEmpty()) {
      // Lets a long search stop when the running operation is cancelled.
      ProgressManager.checkCanceled();
      myImports.getOutFiles(queue.poll(), file -> {
        // add is false for a file already seen, so each file is queued once and an import cycle
        // ends. For example, if a imports b and b imports a, b is queued once and a is skipped.
        if (nodes.add(file)) queue.add(file);
      });
    }
    myNodes = nodes;
    return this;
  }

  public @NotNull Set<VirtualFile> getNodes() {
    return initialize().myNodes;
  }

  public boolean containsFile(@NotNull VirtualFile file) {
    return getNodes().contains(file);
  }
}
