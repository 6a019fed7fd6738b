/*
 * Lets the user pick a local change list and shows its changes as a diff diagram. The list comes
 * from the action's context if exactly one local list is selected. Otherwise it is the project's
 * only list, or one the user picks from a popup. Its id is kept in selectedListID so that getTitle
 * and initializeDiagramVirtualFile, which run later while the diagram is built, can look the list
 * up again. A list with more than MAX_CHANGES changes gets a notification instead of a diagram.
 * update shows the action only with an active VCS; in context menus outside the changes view, a
 * selected file must also be added or modified.
 */
package com.intellij.uml.diff;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ChangeListManager;
import com.intellij.openapi.vcs.changes.LocalChangeList;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.uml.UmlVirtualFileSystem;
import com.intellij.uml.core.actions.ShowDiagramBase;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ShowChangesAction extends ShowDiffOnUmlAction {

  /**
   * Id of the list last chosen in doActionPerformed, read back by getChangeList; null until a list
   * is chosen.
   */
  @Nullable
  private String selectedListID;

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Cleared first so that a cancelled popup leaves no list from an earlier run behind for the
    // title and file lookups.
    selectedListID = null;
    final Project project = e.getProject();
    if (project == null) {
      return;
    }
    // Computed before any popup opens, so the notification and the diagram are anchored where the
    // action was invoked.
    final RelativePoint point = JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext());
    final ChangeList[] contexts = e.getData(VcsDataKeys.CHANGE_LISTS);
    final List<LocalChangeList> lists = ChangeListManager.getInstance(project).getChangeLists();
    FeatureUsageTracker.getInstance().triggerFeatureUsed("diagram.show.diff");
    // The order of choice is: a single local list from the context wins; otherwise the project's
    // only list is used without asking; otherwise a chooser pops up. For example, with two lists
    // and nothing selected, the popup appears.
    if (contexts != null && contexts.length == 1 && contexts[0] instanceof LocalChangeList) {
      doActionPerformed(project, (LocalChangeList)contexts[0], point);
    }
    else if (lists.size() == 1) {
      doActionPerformed(project, lists.get(0), point);
    }
    else {
      // doActionPerformed runs only when an item is chosen; closing the popup does nothing.
      JBPopupFactory.getInstance().createPopupChooserBuilder(lists).setItemChosenCallback((list) -> {
        doActionPerformed(project, (LocalChangeList)list, point);
      }).setTitle(DiagramBundle.message("popup.title.select.change.list")).createPopup().showInBestPositionFor(e.getDataContext());
    }
  }

  /**
   * Stores the id for the later lookups; the too-many-files notice names the list.
   */
  private void doActionPerformed(@NotNull Project project, @NotNull final LocalChangeList changeList, @NotNull final RelativePoint point) {
    // Set before the size check, so the id is stored even when no diagram is shown.
    selectedListID = changeList.getId();
    // Strictly greater than: a list of exactly 50 changes is still diagrammed, while 51 gives the
    // notice.
    if (changeList.getChanges().size() > MAX_CHANGES) {
      DiagramAction.showNotification(DiagramBundle.message("change.list.contains.too.many.files", changeList.getName(), MAX_CHANGES), point);
    }
    else {
      // The seed has no element and no extra elements; the diagram gets its data from the list
      // that initializeDiagramVirtualFile attaches through selectedListID.
      ShowDiagramBase.DiagramSeed seed = new ShowDiagramBase.DiagramSeed(project, (DiagramProvider)DiffUmlProvider.INSTANCE, null, Collections.emptyList());
      showUnderProgress(seed, point);
    }
  }


  @NotNull
  @Override
  protected String getTitle(@NotNull final Project project,
                            @Nullable final Object element,
                            @NotNull final DiagramProvider<Object> provider,
                            @NotNull final DiagramState presentation,
                            @NotNull final Collection<Object> additionalElements) {
    // Falls back to a generic title when no VCS is active, nothing was chosen, or the stored id no
    // longer resolves to a list.
    final LocalChangeList list = getChangeList(project);
    return list == null ? DiagramBundle.message("uml.change.list.name")
                                     : DiagramBundle.message("uml.file.name.for.changes", list.getName());
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final Project project = e.getProject();
    boolean versioning = project != null && ProjectLevelVcsManager.getInstance(project).hasActiveVcss();
    boolean visible = versioning;
    // Only context menus other than "ChangesViewPopup" narrow visibility: there, at least one
    // selected file must be ADDED or MODIFIED.
    if (visible && e.isFromContextMenu() && !"ChangesViewPopup".equals(e.getPlace())) {
      VirtualFile[] virtualFiles = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY);
      visible = virtualFiles != null && ContainerUtil.exists(virtualFiles, file -> {
        FileStatus status = ChangeListManager.getInstance(project).getStatus(file);
        return status == FileStatus.ADDED || status == FileStatus.MODIFIED;
      });
    }
    // Enabled ignores the file check, so the action can be visible but disabled while indexing;
    // versioning is false for a null project, so isDumb is not reached then.
    e.getPresentation().setEnabled(versioning && !DumbService.isDumb(project));
    e.getPresentation().setVisible(visible);
  }


  @Nullable
  private LocalChangeList getChangeList(@NotNull final Project project) {
    final boolean hasVcs = ProjectLevelVcsManager.getInstance(project).getAllActiveVcss().length > 0;
    // Returns null without an active VCS or a stored id; the manager lookup may also return null
    // if the list has been removed.
    return hasVcs && selectedListID != null ? ChangeListManager.getInstance(project).getChangeList(selectedListID) : null;
  }

  @NotNull
  @Override
  protected UmlVirtualFileSystem.UmlVirtualFile initializeDiagramVirtualFile(@NotNull ShowDiagramBase.DiagramSeed seed) {
    // The URL is fixed per provider, so every run looks up the same virtual file and overwrites
    // its name and attached change list.
    final String url = "uml://" + seed.getChosenProvider().getID() + "/$SHOW_CHANGES$";
    final VirtualFileManager manager = VirtualFileManager.getInstance();
    final VirtualFile file = manager.findFileByUrl(url);
    final LocalChangeList list = getChangeList(seed.getProject());
    // If the file system has no such file or no list resolves, the base class builds the file
    // instead.
    if (list != null && file instanceof UmlVirtualFileSystem.UmlVirtualFile) {
      final UmlVirtualFileSystem.UmlVirtualFile umlFile = (UmlVirtualFileSystem.UmlVirtualFile)file;
      final String name = DiagramBundle.message("uml.file.name.for.changes", list.getName());
      umlFile.setPresentableName(name);
      // The chosen list travels with the file as user data under DiffUmlProvider.CHANGE_LIST.
      umlFile.putUserData(DiffUmlProvider.CHANGE_LIST, list);
      UmlVirtualFileSystem.setInitialized(umlFile);
      return umlFile;
    }
    else {
      return super.initializeDiagramVirtualFile(seed);
    }
  }
}
