// Stand-in for the host platform's file system of virtual files (extension com.intellij.virtualFileSystem, key = its
// protocol): finds a file by its path; by default the local disk. A Java class, as the host's is.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public abstract class VirtualFileSystem {
  public Path getNioPath(VirtualFile file) {
    return file.toNioPath();
  }

  public String getProtocol() {
    return "file";
  }

  public VirtualFile findFileByPath(String path) {
    return LocalFileSystem.getInstance().findFileByNioFile(Path.of(path));
  }
}
