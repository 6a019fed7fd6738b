// Stand-in for the host platform's root manager of a module: its source folders, read from its module file
// (<sourceFolder url="file://$MODULE_DIR$/src"/>).
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ModuleRootManager {
  private final Module myModule;

  private ModuleRootManager(@NotNull Module module) {
    myModule = module;
  }

  public static @NotNull ModuleRootManager getInstance(@NotNull Module module) {
    // A new manager on every call, unlike the host, which hands out one manager per module.
    return new ModuleRootManager(module);
  }

  public VirtualFile @NotNull [] getSourceRoots() {
    Path moduleFile = Path.of(myModule.getModuleFilePath());
    List<VirtualFile> roots = new ArrayList<>();
    if (!Files.isRegularFile(moduleFile)) return VirtualFile.EMPTY_ARRAY;
    try {
      NodeList folders = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(moduleFile.toFile()).getElementsByTagName("sourceFolder");
      for (int i = 0; i < folders.getLength(); i++) {
        String url = ((Element)folders.item(i)).getAttribute("url").replace("$MODULE_DIR$", moduleFile.getParent().toString());
        VirtualFile root = LocalFileSystem.getInstance().findFileByPath(url.replaceFirst("^file://", ""));
        if (root != null) roots.add(root);
      }
    }
    catch (Exception e) {
      return VirtualFile.EMPTY_ARRAY;
    }
    return roots.toArray(VirtualFile.EMPTY_ARRAY);
  }
}
