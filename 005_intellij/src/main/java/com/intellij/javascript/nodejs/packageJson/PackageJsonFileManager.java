/*
 * Keeps a project-level set of package.json files, persisted to the cache file as sorted paths and
 * restored on load. Additions, removals and content changes all go through updatePackageJsonFiles,
 * which filters additions with accept, swaps in a new set under LOCK, bumps the modification
 * tracker when something changed, and publishes CREATED or DELETED events. A content change to an
 * already tracked file only bumps the tracker and publishes CHANGED, while an untracked one is
 * treated as an addition. Events reach listeners later through the project message bus, and only
 * if the project is still alive.
 */
package com.intellij.javascript.nodejs.packageJson;

import com.google.common.collect.ImmutableSet;
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager;
import com.intellij.javascript.nodejs.library.node_modules.workspaceModel.NodeModulesWsmUpdaterService;
import com.intellij.javascript.nodejs.packageJson.workspaceModel.PackageJsonEntityManager;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AppUIUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.TestOnly;

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "NodePackageJsonFileManager", storages = @Storage(StoragePathMacros.CACHE_FILE))
public final class PackageJsonFileManager implements PersistentStateComponent<PackageJsonFileManager.State> {

  /**
   * With BroadcastDirection.NONE, events stay on this project's bus and are not passed to parent
   * or child buses.
   */
  @Topic.ProjectLevel
  public static final Topic<PackageJsonChangesListener> CHANGES_TOPIC = new Topic<>(PackageJsonChangesListener.class,
                                                                                   Topic.BroadcastDirection.NONE);

  /**
   * Guards reads and replacements of myPackageJsonFiles together with the tracker bumps tied to
   * them; the set is replaced rather than modified in place, so a reference read under the lock
   * can be iterated after releasing it.
   */
  private final Object LOCK = new Object();

  private final Project myProject;

  private Set<VirtualFile> myPackageJsonFiles = Collections.emptySet();
  /**
   * Incremented on every effective add or remove and on each content change of a tracked file, so
   * cached results keyed on it get recomputed.
   */
  private final SimpleModificationTracker myTracker = new SimpleModificationTracker();
  /**
   * When false, accept rejects every file, so updates never add entries, though loadState can
   * still fill the set.
   */
  private final boolean myJsAwareProject;
  private final PackageJsonEntityManager myEntityManager;

  public PackageJsonFileManager(@NotNull Project project) {
    myProject = project;
    myJsAwareProject = !NodeModulesDirectoryManager.isIdeaProject(project);
    myEntityManager = project.getService(PackageJsonEntityManager.class);
  }

  public static @NotNull PackageJsonFileManager getInstance(@NotNull Project project) {
    return project.getService(PackageJsonFileManager.class);
  }

  @Override
  public State getState() {
    // Sorting keeps the stored state stable whatever the set's iteration order;
    // getValidPackageJsonFiles may also prune invalid files and publish DELETED events.
    List<String> paths = getValidPackageJsonFiles().stream()
      .map(file -> file.getPath())
      .sorted()
      .collect(Collectors.toList());
    return new State(paths);
  }

  @Override
  public void loadState(@NotNull State state) {
    List<VirtualFile> files = new SmartList<>();
    // Paths that no longer resolve, are invalid, or are not package.json are dropped silently;
    // accept is not applied here, and no tracker bump or event follows.
    for (String path : state.myPaths) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path);
      if (file != null && file.isValid() && PackageJsonUtil.isPackageJsonFile(file)) {
        files.add(file);
      }
    }
    synchronized (LOCK) {
      this.myPackageJsonFiles = ImmutableSet.copyOf(files);
    }
  }

  /**
   * Requires a valid package.json with a base directory and a JS-aware project, and no
   * node_modules directory between the file and that base: base/packages/a/package.json passes,
   * base/node_modules/foo/package.json does not.
   */
  private boolean accept(@NotNull VirtualFile packageJson) {
    if (!packageJson.isValid() || !PackageJsonUtil.isPackageJsonFile(packageJson)) return false;
    VirtualFile packageJsonBase = JSProjectUtil.getBaseDirectoryForFile(myProject, packageJson, true);
    if (packageJsonBase == null) return false;
    return myJsAwareProject && !JSLibraryUtil.hasDirectoryInPath(packageJson, "node_modules", packageJsonBase);
  }

  @NotNull
  public ModificationTracker getModificationTracker() {
    return myTracker;
  }

  public void onPackageJsonAdded(@NotNull VirtualFile packageJson) {
    updatePackageJsonFiles(Collections.emptyList(), List.of(packageJson));
  }

  public void onPackageJsonAdded(@NotNull List<VirtualFile> packageJsonFiles) {
    updatePackageJsonFiles(Collections.emptyList(), packageJsonFiles);
  }

  public void onPackageJsonRemoved(@NotNull VirtualFile packageJson) {
    updatePackageJsonFiles(List.of(packageJson), Collections.emptyList());
  }

  /**
   * The membership check and the tracker bump happen under one lock; the else branch may still do
   * nothing if accept rejects the file.
   */
  public void onPackageJsonContentChanged(@NotNull VirtualFile packageJson) {
    boolean alreadyAdded;
    synchronized (LOCK) {
      alreadyAdded = myPackageJsonFiles.contains(packageJson);
      if (alreadyAdded) {
        myTracker.incModificationCount();
      }
    }
    if (alreadyAdded) {
      publishEvents(List.of(new PackageJsonChangeEvent(PackageJsonEventType.CHANGED, packageJson)));
    }
    else {
      updatePackageJsonFiles(Collections.emptyList(), List.of(packageJson));
    }
  }

  @NotNull
  public Set<VirtualFile> getValidPackageJsonFiles() {
    Set<VirtualFile> packageJsonFiles;
    synchronized (LOCK) {
      packageJsonFiles = myPackageJsonFiles;
    }

    // Passing false prunes only invalid files; the full accept check runs from rootsChanged, where
    // base directories may have moved.
    return filterAndUpdate(packageJsonFiles, false);
  }

  @NotNull
  private Set<VirtualFile> filterAndUpdate(@NotNull Set<VirtualFile> packageJsonFiles, boolean checkIsInContent) {
    Set<VirtualFile> toRemove = new HashSet<>();
    for (VirtualFile file : packageJsonFiles) {
      if (!file.isValid() || (checkIsInContent && !accept(file))) {
        toRemove.add(file);
      }
    }

    if (!toRemove.isEmpty()) {
      return updatePackageJsonFiles(toRemove, Collections.emptyList());
    }

    return packageJsonFiles;
  }

  public void rootsChanged() {
    Set<VirtualFile> packageJsonFiles;
    synchronized (LOCK) {
      packageJsonFiles = myPackageJsonFiles;
    }

    // The snapshot is read first, then the accept checks run inside a read action, and they are
    // skipped once the project is disposed.
    ReadAction.run(() -> {
      if (!myProject.isDisposed()) {
        filterAndUpdate(packageJsonFiles, true);
      }
    });
  }

  private Set<VirtualFile> updatePackageJsonFiles(@NotNull Collection<VirtualFile> toRemove, @NotNull Collection<VirtualFile> toAdd) {
    // Only additions are filtered, and before taking the lock; removals are applied as given.
    toAdd = ContainerUtil.filter(toAdd, f -> accept(f));

    // Nothing to apply, so the current set is returned without a tracker bump or events.
    if (toRemove.isEmpty() && toAdd.isEmpty()) {
      synchronized (LOCK) {
        return myPackageJsonFiles;
      }
    }

    List<PackageJsonChangeEvent> events = new ArrayList<>();
    Set<VirtualFile> newFiles;
    synchronized (LOCK) {
      // Builds the new set from a copy of the current one; remove and add return false for absent
      // or duplicate files, so re-adding a tracked file yields no CREATED event and no bump.
      newFiles = new HashSet<>(myPackageJsonFiles);
      for (VirtualFile file : toRemove) {
        if (newFiles.remove(file)) {
          events.add(new PackageJsonChangeEvent(PackageJsonEventType.DELETED, file));
        }
      }
      for (VirtualFile packageJson : toAdd) {
        if (newFiles.add(packageJson)) {
          events.add(new PackageJsonChangeEvent(PackageJsonEventType.CREATED, packageJson));
        }
      }
      myPackageJsonFiles = Collections.unmodifiableSet(newFiles);

      if (!events.isEmpty()) myTracker.incModificationCount();
    }

    // Events are published outside the lock.
    if (!events.isEmpty()) {
      publishEvents(events);
    }

    return newFiles;
  }

  private void publishEvents(@NotNull List<@NotNull PackageJsonChangeEvent> events) {
    AppUIUtil.invokeLaterIfProjectAlive(myProject, () -> {
      // By the time this runs a created or changed file may have become invalid; deletions are
      // kept regardless, and if nothing remains no message is sent.
      final List<@NotNull PackageJsonChangeEvent> validEvents = ContainerUtil.filter(events, event -> {
        /* keep deletions and events whose file is still valid */
        return event.myType == PackageJsonEventType.DELETED || event.myFile.isValid();
      });
      if (validEvents.isEmpty()) return;
      myProject.getMessageBus().syncPublisher(CHANGES_TOPIC).onChange(validEvents);
    });
  }

  public enum PackageJsonEventType {
    CREATED, CHANGED, DELETED
  }

  /**
   * Created only by this class; carries the event kind and the affected file.
   */
  public static final class PackageJsonChangeEvent {
    @NotNull
    private final PackageJsonEventType myType;
    @NotNull
    private final VirtualFile myFile;

    private PackageJsonChangeEvent(@NotNull PackageJsonEventType type, @NotNull VirtualFile file) {
      myType = type;
      myFile = file;
    }

    @NotNull
    public PackageJsonEventType getType() {
      return myType;
    }

    @NotNull
    public VirtualFile getFile() {
      return myFile;
    }
  }

  public interface PackageJsonChangesListener {
    void onChange(@NotNull List<@NotNull PackageJsonChangeEvent> events);
  }

  /**
   * Serialized as a packageJsonPaths element holding one path element per file; the no-argument
   * constructor is used by the XML serializer.
   */
  static class State {

    @XCollection(propertyElementName = "packageJsonPaths", elementName = "path")
    public final List<String> myPaths = new SmartList<>();

    /** @noinspection unused*/
    State() {}

    State(@NotNull List<String> paths) {
      myPaths.addAll(paths);
    }
  }

  @TestOnly
  public @NotNull CoroutineScope getCoroutineScope() {
    // Exposes the coroutine scope of NodeModulesWsmUpdaterService, so tests can wait on work
    // launched there.
    NodeModulesWsmUpdaterService service = myProject.getService(NodeModulesWsmUpdaterService.class);
    return service.getScope$intellij_javascript_impl();
  }
}
