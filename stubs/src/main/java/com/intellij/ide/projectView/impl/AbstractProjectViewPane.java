// Stand-in for the host platform's pane of the project view: a tree of a project, its selection and expanded paths,
// and the data the IDE's actions ask it for.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.ide.dnd.aware.DnDAwareTree;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Imitates the platform's project view pane: the tree lives in myTree, expanded paths are saved to
 * a list and restored from it, and selected nodes are filtered by class.
 */
public abstract class AbstractProjectViewPane implements Disposable {
  protected final Project myProject;
  protected DnDAwareTree myTree;
  private final List<TreePath> expandedPaths = new ArrayList<>();

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public interface ProjectViewPaneWithAsyncSelect {
    ActionCallback selectCB(Object element, VirtualFile file, boolean requestFocus);
  }

  public abstract String getId();

  public abstract String getTitle();

  public abstract Icon getIcon();

  public abstract int getWeight();

  public abstract JComponent createComponent();

  public abstract SelectInTarget createSelectInTarget();

  public abstract ActionCallback updateFromRoot(boolean restoreExpandedPaths);

  public abstract void select(Object element, VirtualFile file, boolean requestFocus);

  public ActionCallback selectCB(Object element, VirtualFile file, boolean requestFocus) {
    select(element, file, requestFocus);
    return ActionCallback.DONE;
  }

  public Project getProject() {
    return myProject;
  }

  public JTree getTree() {
    return myTree;
  }

  public boolean supportsManualOrder() { return true; }
  public boolean supportsAbbreviatePackageNames() { return true; }
  public boolean supportsCompactDirectories() { return true; }
  public boolean supportsFlattenModules() { return true; }
  public boolean supportsHideEmptyMiddlePackages() { return true; }
  public boolean supportsShowExcludedFiles() { return true; }
  public boolean supportsShowLibraryContents() { return true; }
  public boolean supportsShowModules() { return true; }
  public boolean supportsFoldersAlwaysOnTop() { return true; }
  public boolean supportsSortByType() { return true; }
  public boolean supportsSortByTime() { return true; }

  /** Puts what the IDE's actions ask of the pane in [sink]; the pane's own data is added by its subclass. */
  public void uiDataSnapshot(DataSink sink) {}

  /**
   * Does nothing in this stub, whereas the platform's pane installs drag-and-drop support on its
   * tree here.
   */
  protected void enableDnD() {}

  protected void saveExpandedPaths() {
    expandedPaths.clear();
    if (myTree == null || myTree.getModel().getRoot() == null) return;
    Enumeration<TreePath> paths = myTree.getExpandedDescendants(new TreePath(myTree.getModel().getRoot()));
    if (paths != null) expandedPaths.addAll(java.util.Collections.list(paths));
  }

  protected void restoreExpandedPaths() {
    if (myTree == null) return;
    for (TreePath path : expandedPaths) myTree.expandPath(path);
  }

  /** The selected nodes that are of [nodeClass]. */
  public <T> List<T> getSelectedNodes(Class<T> nodeClass) {
    List<T> nodes = new ArrayList<>();
    TreePath[] paths = myTree == null ? null : myTree.getSelectionPaths();
    if (paths == null) return nodes;
    for (TreePath path : paths) {
      Object node = path.getLastPathComponent();
      if (nodeClass.isInstance(node)) nodes.add(nodeClass.cast(node));
    }
    return nodes;
  }

  @Override
  public void dispose() {
    myTree = null;
  }
}
