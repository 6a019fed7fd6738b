/*
 * Classifies files and web locations as third-party JavaScript library code and works with library
 * folders. The string helpers turn a CDN, script or stylesheet location into its non-minified
 * location, a library name or a flat file name, using the static minified-to-dev name map that is
 * filled once at class load. The VirtualFile helpers walk parent chains looking for node_modules,
 * bower_components or jspm_packages, optionally stopping at a given ancestor. The project helpers
 * resolve content roots and build a search scope without library files. The refresh helpers turn
 * IO or NIO files into virtual files, mark them dirty and queue a refresh only when something was
 * marked.
 */
package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.lang.javascript.psi.util.JSProjectUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.BaseProjectDirectories;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.RefreshQueue;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.util.HtmlUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSLibraryUtil {
  /**
   * Used by the lookup helpers to warn when a file or its virtual file cannot be found.
   */
  public static final Logger LOG = Logger.getInstance(JSLibraryUtil.class);

  /**
   * Tried in array order and only the first suffix found in a file name is rewritten to a single
   * dot.
   */
  private final static String[] MIN_SUFFIXES = new String[]{".min.", "-min.", "-yui-compressed"};

  /**
   * Written only in the static initializer below; file names listed here skip the generic suffix
   * rule in getDevVersionLocation and getLibName.
   */
  private static final HashMap<String, String> MIN_TO_DEV_VERSION_MAP = new HashMap<>();

  public static final String NODE_MODULES = "node_modules";
  public static final String BOWER_COMPONENTS = "bower_components";
  private static final String JSPM_PACKAGES = "jspm_packages";

  public static final String[] LIBRARY_DIR_NAMES = {
      NODE_MODULES,
      BOWER_COMPONENTS,
      JSPM_PACKAGES
  };

  /**
   * Set view of the three library root names, used for membership tests in the private
   * getLibraryFolder.
   */
  public static final Set<String> LIBRARY_ROOT_DIR_NAME_SET = Set.of(LIBRARY_DIR_NAMES);

  private final static String JS_EXT = ".js";
  private static final String CSS_EXT = ".css";


  static {
    MIN_TO_DEV_VERSION_MAP.put("dojo.xd.js", "dojo.xd.js.uncompressed.js");
    MIN_TO_DEV_VERSION_MAP.put("dojo.js", "dojo.js.uncompressed.js");
    MIN_TO_DEV_VERSION_MAP.put("ext-core.js", "ext-core-debug.js");
    MIN_TO_DEV_VERSION_MAP.put("swfobject.js", "swfobject_src.js");
    MIN_TO_DEV_VERSION_MAP.put("webfont.js", "webfont_debug.js");
  }

  private JSLibraryUtil() {
  }

  /**
   * The location must carry an HTML prefix as HtmlUtil defines it, and then either end in .js or
   * .css or be a URL known to the CDN manager.
   */
  public static boolean containsLibURL(String location) {
    return HtmlUtil.hasHtmlPrefix(location) && (isPossibleLibFile(location) || JSCDNLibManager.getLibraryForUrl(location) != null);
  }

  /**
   * A known CDN library wins; otherwise anything not ending in .js or .css comes back unchanged. A
   * mapped name is swapped, e.g. ".../dojo.js" becomes ".../dojo.js.uncompressed.js", and any
   * other name goes through the suffix rule.
   */
  public static String getDevVersionLocation(@NotNull String location, boolean forDownload) {
    JSCDNLibManager.JSCDNLibrary library = JSCDNLibManager.getLibraryForUrl(location);
    if (library != null) {
      return library.getNonMinifiedUrl(forDownload);
    } else {
      if (!isPossibleLibFile(location)) {
        return location;
      }

      String fileName = extractFileName(location);
      if (MIN_TO_DEV_VERSION_MAP.containsKey(fileName)) {
        return location.replace(fileName, MIN_TO_DEV_VERSION_MAP.get(fileName));
      } else {
        return convertLocationSuffixToNonMinimized(location);
      }
    }
  }

  /**
   * Example: "lib/jquery.min.js" has file name "jquery.min.js", which contains ".min.", so it
   * becomes "jquery.js" and the result is "lib/jquery.js". A name with no listed suffix returns
   * the location unchanged.
   */
  public static String convertLocationSuffixToNonMinimized(@NotNull String location) {
    String oldFileName = extractFileName(location);
    String fileName = oldFileName;

    for (String suff : MIN_SUFFIXES) {
      if (fileName.contains(suff)) {
        fileName = oldFileName.replace(suff, ".");
        return location.replace(oldFileName, fileName);
      }
    }
    return location;
  }

  /**
   * Tests the end of the whole location, so a trailing query such as "?v=1" makes it false.
   */
  private static boolean isPossibleLibFile(String location) {
    return location.endsWith(JS_EXT) || location.endsWith(CSS_EXT);
  }

  private final static String[] HTTP_PREFIXES = {"http://", "https://"};

  public static String makeUniqueFileName(String filePath, boolean adjustFileName) {
    if (adjustFileName) {
      filePath = getDevVersionLocation(filePath, false);
    }

    for (String s : HTTP_PREFIXES) {
      if (filePath.contains(s)) {
        filePath = filePath.replace(s, "http_");
        break;
      }
    }

    return filePath.replace('/', '_').replace('\\', '_');
  }

  /**
   * Prefers '/' and falls back to the platform separator only when no '/' exists; a string with
   * neither is returned whole.
   */
  private static String extractFileName(String filePath) {
    int fileSepIndex = filePath.lastIndexOf('/');
    if (fileSepIndex < 0) {
      fileSepIndex = filePath.lastIndexOf(File.separatorChar);
    }

    return fileSepIndex >= 0 ? filePath.substring(fileSepIndex + 1) : filePath;
  }

  /**
   * Example: "x/jquery.min.js" yields "jquery.js" after the suffix step and "jquery" after the
   * extension is cut. A mapped name such as "dojo.xd.js" skips the suffix step and gives
   * "dojo.xd".
   */
  public static String getLibName(String location) {
    JSCDNLibManager.JSCDNLibrary library = JSCDNLibManager.getLibraryForUrl(location);
    if (library != null) return library.getLibraryName();

    String libName = extractFileName(location);

    if (!MIN_TO_DEV_VERSION_MAP.containsKey(libName)) {
      // not exceptional library
      for (String suff : MIN_SUFFIXES) {
        if (libName.contains(suff)) {
          libName = libName.replace(suff, ".");
          break;
        }
      }
    }

    // Only the last extension is removed; a name without a dot is returned as is.
    int dotInd = libName.lastIndexOf('.');
    if (dotInd >= 0) {
      libName = libName.substring(0, dotInd);
    }
    return libName;
  }

  /**
   * The guessed project directory acts as the stop folder; with a null project the walk goes up to
   * the file system root.
   */
  public static boolean isProbableLibraryFile(@NotNull VirtualFile file, @Nullable Project project) {
    return isProbableLibraryFile(file, project == null ? null : ProjectUtil.guessProjectDir(project));
  }

  /**
   * Unlike the overloads with a stop folder, this one has no stop folder and does not check remote
   * module libraries.
   */
  public static boolean isProbableLibraryFile(@NotNull final VirtualFile file) {
    return isPredefinedLibraryFile(file) || hasDirectoryInPath(file, LIBRARY_DIR_NAMES, null);
  }

  public static boolean isProbableLibraryFile(@NotNull final VirtualFile file, @Nullable VirtualFile fileToStop) {
    return isPredefinedLibraryFile(file) ||
           hasDirectoryInPath(file, LIBRARY_DIR_NAMES, fileToStop) ||
           JSUrlImportsUtil.isInRemoteModulesLibrary(file);
  }

  private static boolean isPredefinedLibraryFile(@NotNull VirtualFile file) {
    return JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles().contains(file);
  }

  /**
   * Finds the outermost library entry when library folders are nested. Example with "node_modules"
   * and /p/node_modules/a/node_modules/b/x.js: the first candidate is .../a/node_modules/b, the
   * search restarts at its grandparent /p/node_modules/a, which itself is an entry, and the next
   * search from /p finds nothing, so /p/node_modules/a is returned. With no match the file itself
   * comes back.
   */
  public static VirtualFile getTopLibraryFolder(@NotNull VirtualFile file, @NotNull String libraryFolder, @Nullable VirtualFile stopFolder) {
    VirtualFile currentTarget = file;
    VirtualFile current = file;
    while (true) {
      final VirtualFile candidate = getLibraryFolder(currentTarget, libraryFolder);
      // && binds tighter than ||, so the stop check applies only to a found candidate, which must
      // lie strictly inside stopFolder.
      if (candidate == null || stopFolder != null && !VfsUtilCore.isAncestor(stopFolder, candidate, true)) {
        break;
      }
      current = candidate;

      // Guards the two getParent calls below; a candidate with no grandparent ends the search.
      if (current.getParent() == null || current.getParent().getParent() == null) {
        break;
      }
      currentTarget = current.getParent().getParent();
    }
    return current;
  }

  /**
   * Starts at the parent, so fileOrDir itself is never matched; returns the nearest ancestor whose
   * name equals libraryName exactly.
   */
  @Nullable
  public static VirtualFile findAncestorLibraryDir(@NotNull VirtualFile fileOrDir, @NotNull String libraryName) {
    for (VirtualFile f = fileOrDir.getParent(); f != null; f = f.getParent()) {
      if (StringUtil.equals(libraryName, f.getNameSequence())) return f;
    }
    return null;
  }

  /**
   * Returns the direct child of the nearest library root on the path, e.g. /p/node_modules/pkg for
   * /p/node_modules/pkg/lib/a.js.
   */
  public static VirtualFile getLibraryFolder(@NotNull VirtualFile file) {
    return getLibraryFolder(file, LIBRARY_ROOT_DIR_NAME_SET);
  }

  public static VirtualFile getLibraryFolder(@NotNull VirtualFile file, @NotNull String parentLibraryFolder) {
    return getLibraryFolder(file, Collections.singleton(parentLibraryFolder));
  }
  
  /**
   * The file itself is returned when its own parent is a library folder; otherwise the walk goes
   * up to the root and returns null.
   */
  @Nullable
  private static VirtualFile getLibraryFolder(@NotNull VirtualFile file, @NotNull final Set<String> parentLibraryFolders) {
    VirtualFile parent;
    VirtualFile current = file;
    while (current != null) {
      parent = current.getParent();
      final CharSequence parentName = parent == null ? null : parent.getNameSequence();
      if (parentName != null && parentLibraryFolders.contains(parentName.toString())) {
        return current;
      }
      current = parent;
    }
    return null;
  }

  public static boolean hasDirectoryInPath(@NotNull VirtualFile file, String @NotNull[] dirNames, @Nullable VirtualFile fileToStop) {
    return findDirectoryInPath(file, dirNames, fileToStop) != null;
  }

  /**
   * Starts at the parent and returns the nearest ancestor with any listed name. The stop folder
   * and everything above it are not checked; with a null stop, or a stop that is not an ancestor,
   * the walk reaches the root.
   */
  @Nullable
  public static VirtualFile findDirectoryInPath(@NotNull VirtualFile file, final String @NotNull [] dirNames, @Nullable VirtualFile fileToStop) {
    VirtualFile parent = file.getParent();
    while(parent != null && !parent.equals(fileToStop)) {
      final CharSequence name = parent.getNameSequence();
      for(String dirName: dirNames) {
        if (StringUtil.equals(dirName, name)) return parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * Checks whether every name in `dirNames` occurs among the parent directories of `file` below `fileToStop`.
   */
  public static boolean hasAllDirectoriesInPath(@NotNull VirtualFile file, String @NotNull [] dirNames, @NotNull VirtualFile fileToStop) {
    // An empty name list yields false rather than a vacuous true.
    if (dirNames.length == 0) return false;
    VirtualFile parent = file.getParent();
    // The set is built only when the first listed name is met, so a walk with no hit allocates
    // nothing; duplicate names collapse into one entry.
    Set<String> remainingDirs = null;
    while(parent != null && !parent.equals(fileToStop)) {
      final CharSequence name = parent.getNameSequence();
      if (remainingDirs == null) {
        for(String dirName: dirNames) {
          if (StringUtil.equals(dirName, name)) {
            remainingDirs = ContainerUtil.newHashSet(dirNames);
            break;
          }
        }
      }
      // Each name counts once; a repeated folder of the same name changes nothing.
      if (remainingDirs != null && remainingDirs.contains(name.toString())) {
        remainingDirs.remove(name.toString());
        if (remainingDirs.isEmpty()) return true;
      }

      parent = parent.getParent();
    }
    return remainingDirs != null && remainingDirs.isEmpty();
  }

  /**
   * Same walk as findDirectoryInPath for a single name, answering only whether it was found.
   */
  public static boolean hasDirectoryInPath(@NotNull VirtualFile file, @NotNull final String directoryName, @Nullable VirtualFile fileToStop) {
    VirtualFile parent = file.getParent();
    while(parent != null && !parent.equals(fileToStop)) {
      if (StringUtil.equals(directoryName, parent.getNameSequence())) return true;
      parent = parent.getParent();
    }
    return false;
  }

  /**
   * Normalizes separators to '/' so the segment check below works on Windows paths too.
   */
  public static boolean isProbableLibraryPath(@NotNull String filePath) {
    filePath = FileUtil.toSystemIndependentName(filePath);
    for (String dirName : LIBRARY_DIR_NAMES) {
      if (containsDirInSystemIndependentPath(filePath, dirName)) {
        return true;
      }
    }
    return false;  }

  public static boolean containsDirInPath(@NotNull String filePath, @NotNull String dirName) {
    filePath = FileUtil.toSystemIndependentName(filePath);
    return containsDirInSystemIndependentPath(filePath, dirName);
  }

  /**
   * A hit counts only when it is a whole path segment, bounded by the start or '/' on the left and
   * the end or '/' on the right. Example: in "a/node_modules_x/node_modules/b" the first hit is
   * followed by '_' and rejected, and the search resumes past it to accept the second.
   */
  private static boolean containsDirInSystemIndependentPath(@NotNull String filePath, @NotNull String dirName) {
    for (int ind = filePath.indexOf(dirName); ind >= 0; ind = filePath.indexOf(dirName, ind + dirName.length())) {
      if ((ind == 0 || filePath.charAt(ind - 1) == '/') &&
          (ind + dirName.length() == filePath.length() || filePath.charAt(ind + dirName.length()) == '/')) {
        return true;
      }
    }
    return false;
  }

  /**
   * Requires an existing regular file, so a directory or missing path logs a warning and returns
   * null; the lookup itself does not refresh the file system.
   */
  @Nullable
  public static VirtualFile findFileByIoFile(@NotNull LocalFileSystem localFileSystem, @NotNull File ioFile) {
    if (!ioFile.isFile()) {
      LOG.warn("Cannot find " + ioFile.getAbsolutePath() + ", the installation is possibly broken.");
      return null;
    }

    final VirtualFile file = localFileSystem.findFileByIoFile(ioFile);
    if (file == null) {
      LOG.warn("Cannot find virtual file for " + ioFile.getAbsolutePath());
    }

    return file;
  }

  /**
   * Skips the file itself, so a node_modules child of a starting directory is not considered.
   */
  public static VirtualFile findUpClosestNodeModulesResolveRoot(@NotNull VirtualFile file) {
    return findUpClosestNodeModulesResolveRoot(file, true);
  }

  /**
   * Starts in the file's own directory, or in the file when it is a directory, and returns the
   * nearest valid non-directory child named configName, going up to the root.
   */
  @Nullable
  public static VirtualFile findConfigFile(@Nullable VirtualFile file, @NotNull String configName) {
    if (file == null) return null;

    VirtualFile currentFile = file.isDirectory() ? file : file.getParent();
    while (currentFile != null) {
      final VirtualFile configFile = currentFile.findChild(configName);
      if (configFile != null && configFile.isValid() && !configFile.isDirectory()) {
        return configFile;
      }
      currentFile = currentFile.getParent();
    }
    return null;
  }

  /**
   * Returns the node_modules directory itself, not the folder holding it; a plain file named
   * node_modules is passed over.
   */
  @Nullable
  public static VirtualFile findUpClosestNodeModulesResolveRoot(@NotNull VirtualFile file, boolean skipInitialFile) {
    VirtualFile parent = skipInitialFile ? file.getParent() : file;
    while(parent != null) {
      final VirtualFile nodeModulesDir = parent.findChild("node_modules");
      if (nodeModulesDir != null && nodeModulesDir.isDirectory()) {
        return nodeModulesDir;
      }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * Invalid virtual files are returned only when includeInvalid is set; the warning is suppressed
   * in unit test mode.
   */
  @Nullable
  public static VirtualFile findFileByIO(@NotNull File ioFile, boolean includeInvalid) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(ioFile);
    if (file != null && (includeInvalid || file.isValid())) {
      return file;
    }

    final Application app = ApplicationManager.getApplication();
    if (!app.isUnitTestMode()) {
      LOG.warn("Cannot find virtual file " + ioFile.getName() + " by file " + ioFile.getPath());
    }
    return null;
  }

  /**
   * Resolution order: the project base directory for the file, then the content root of its
   * parent, then for library files the content root of the parent of their source root, and last
   * the base directory service. file is reassigned along the way, so later steps work on the
   * parent or the source root's parent, and a library file with no source root skips the last
   * step.
   */
  @Contract("_, null -> null")
  public static VirtualFile getContentRootForFile(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null) return null;
    final ProjectFileIndex projectFileIndex = ProjectFileIndex.getInstance(project);

    VirtualFile contentRoot = JSProjectUtil.getBaseDirectoryForFile(project, file, false);
    if (contentRoot == null) {
      file = file.getParent();
      if (file != null) {
        contentRoot = projectFileIndex.getContentRootForFile(file, false);
      }
    }
    if (contentRoot == null && file != null && projectFileIndex.isInLibrary(file)) {
      VirtualFile sourceRoot = projectFileIndex.getSourceRootForFile(file);
      file = sourceRoot != null ? sourceRoot.getParent() : null;
      if (file != null) {
        contentRoot = projectFileIndex.getContentRootForFile(file, false);
      }
    }

    if (contentRoot == null && file != null) {
      contentRoot = BaseProjectDirectories.getInstance(project).getBaseDirectoryFor(file);
    }
    return contentRoot;
  }

  /**
   * The intersection keeps content files that are valid, not directories, not under library
   * folders or predefined libraries, and not in project libraries; remote module libraries are not
   * checked here.
   */
  @NotNull
  public static GlobalSearchScope getContentScopeWithoutLibraries(@NotNull Project project) {
    final GlobalSearchScope contentScope = ProjectScope.getContentScope(project);
    final ProjectFileIndex projectFileIndex = ProjectFileIndex.getInstance(project);

    return contentScope.intersectWith(new GlobalSearchScope() {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return file.isValid() && !file.isDirectory() &&
               !isProbableLibraryFile(file) &&
               !projectFileIndex.isInLibrary(file);
      }

      @Override
      public boolean isSearchInModuleContent(@NotNull final Module aModule) {
        return true;
      }

      @Override
      public boolean isSearchInLibraries() {
        return false;
      }
    });
  }

  /**
   * True only when the file has a base directory and no library folder name lies between the file
   * and that directory.
   */
  public static boolean isInProjectAndOutsideOfLibraryRoots(@NotNull Project project, @NotNull VirtualFile file) {
    VirtualFile contentRoot = JSProjectUtil.getBaseDirectoryForFile(project, file, false);
    return contentRoot != null && !hasDirectoryInPath(file, LIBRARY_DIR_NAMES, contentRoot);
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren,
                                         @NotNull ModalityState modalityState,
                                         @Nullable Runnable finishRunnable,
                                         File @NotNull ... files) {
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    // Each file is refreshed to be found; a file not found gives a null entry in the array passed
    // on.
    VirtualFile[] virtualFiles = ContainerUtil.map(files, fileSystem::refreshAndFindFileByIoFile, VirtualFile.EMPTY_ARRAY);

    markDirtyAndRefresh(async, recursive, reloadChildren, modalityState, finishRunnable, virtualFiles);
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren,
                                         @NotNull ModalityState modalityState,
                                         @Nullable Runnable finishRunnable,
                                         Path @NotNull ... files) {
    LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    VirtualFile[] virtualFiles = ContainerUtil.map(files, fileSystem::refreshAndFindFileByNioFile, VirtualFile.EMPTY_ARRAY);

    markDirtyAndRefresh(async, recursive, reloadChildren, modalityState, finishRunnable, virtualFiles);
  }

  /**
   * Marks the files dirty first and refreshes them only if anything was marked.
   */
  private static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren,
                                          @NotNull ModalityState modalityState,
                                          @Nullable Runnable finishRunnable,
                                          VirtualFile... files) {
    // markDirty returns only the files it marked, but the refresh below is given the full original
    // array.
    List<VirtualFile> list = VfsUtil.markDirty(recursive, reloadChildren, files);
    if (!list.isEmpty()) {
      RefreshQueue.getInstance().refresh(async, recursive, finishRunnable, modalityState, files);
    }
    else if (finishRunnable != null) {
      finishRunnable.run();
    }
  }
}
