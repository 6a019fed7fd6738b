/*
 * Registers a test SassExtension whose only stylesheet root is the project's "lib/styles" folder,
 * then checks which files SassExtensionFileReferenceHelper claims and which contexts it returns.
 * Each test builds folders and empty files under a fresh temp directory, opens a project on one
 * subfolder, queries the helper, and closes the project. The extension is registered under a
 * disposable in setUp and removed in tearDown, so it lives for exactly one test. The tests expect
 * contexts in this order: extension roots first, then the file's parent folder.
 */
package org.jetbrains.plugins.sass.extensions;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class SassExtensionFileReferenceHelperTest {
  /** Gives a module the "lib/styles" folder of its project, when there is one. */
  static class LibStylesExtension extends SassExtension {
    @Override
    public Collection<VirtualFile> getStylesheetsRoots(Module module) {
      VirtualFile root = LocalFileSystem.getInstance().findFileByPath(module.getProject().getBasePath() + "/lib/styles");
      return root == null ? List.of() : List.of(root);
    }
  }

  @TempDir Path dir;
  /**
   * Parent of the extension registration. Disposing it unregisters LibStylesExtension, so
   * registrations do not pile up from one test to the next.
   */
  private final Disposable disposable = Disposer.newDisposable();
  private FileReferenceHelper helper;

  @BeforeEach
  void setUp() {
    SassExtension.EP_NAME.getPoint().registerExtension(new LibStylesExtension(), disposable);
    // Picks the Sass helper out of every registered file reference helper. orElseThrow fails setUp
    // if that helper is not registered.
    helper = new ExtensionPointName<FileReferenceHelper>("com.intellij.fileReferenceHelper").getExtensionList().stream()
      .filter(h -> h instanceof SassExtensionFileReferenceHelper).findFirst().orElseThrow();
  }

  @AfterEach
  void tearDown() {
    Disposer.dispose(disposable);
  }

  /**
   * A trailing slash creates a folder. Otherwise the parent folders are created and then an empty
   * file, e.g. "app/src/main.scss" creates app/src and an empty main.scss.
   */
  private VirtualFile file(String relative) throws IOException {
    Path path = dir.resolve(relative);
    if (relative.endsWith("/")) Files.createDirectories(path);
    else { Files.createDirectories(path.getParent()); Files.writeString(path, ""); }
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  private static List<String> paths(Collection<PsiFileSystemItem> items) {
    // Reduces the items to path strings so the assertions compare both the paths and their order.
    return items.stream().map(item -> item.getVirtualFile().getPath()).collect(Collectors.toList());
  }

  @Test
  void contextsAreTheExtensionRootsThenTheParentFolder() throws IOException {
    VirtualFile styles = file("app/lib/styles/");
    VirtualFile scss = file("app/src/main.scss");
    // The project is opened only after the files exist, so the extension's path lookup can find
    // lib/styles.
    Project project = ProjectManager.getInstance().loadAndOpenProject(dir.resolve("app").toString());
    assertTrue(helper.isMine(project, scss));
    assertEquals(List.of(styles.getPath(), scss.getParent().getPath()), paths(helper.getContexts(project, scss)));
    ProjectManager.getInstance().closeAndDispose(project);
  }

  @Test
  void filesAreClaimedOnlyInModulesWithAnExtension() throws IOException {
    file("app/lib/styles/");
    VirtualFile sass = file("app/src/theme.SASS");
    VirtualFile css = file("app/src/plain.css");
    VirtualFile bare = file("bare/src/main.scss");
    VirtualFile outside = file("outside/loose.scss");
    Project app = ProjectManager.getInstance().loadAndOpenProject(dir.resolve("app").toString());
    Project bareProject = ProjectManager.getInstance().loadAndOpenProject(dir.resolve("bare").toString());

    assertTrue(helper.isMine(app, sass));
    assertFalse(helper.isMine(app, css));
    assertFalse(helper.isMine(bareProject, bare));
    assertEquals(List.of(bare.getParent().getPath()), paths(helper.getContexts(bareProject, bare)));
    assertFalse(helper.isMine(app, outside));
    assertTrue(helper.getContexts(app, outside).isEmpty());
    ProjectManager.getInstance().closeAndDispose(app);
    ProjectManager.getInstance().closeAndDispose(bareProject);
  }
}
