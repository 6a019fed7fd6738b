// Stand-in for the host platform's virtual file: a file or folder the IDE sees. A Java class, as the host's is: its
// getters are methods that Kotlin reads as properties. What a file on disk has is read through its nio path.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent;
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class VirtualFile implements UserDataHolder {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  private final ConcurrentHashMap<Key<?>, Object> userData = new ConcurrentHashMap<>();

  public abstract String getName();

  public abstract String getPath();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte[] contentsToByteArray();

  public Path toNioPath() {
    throw new UnsupportedOperationException(getName() + " is not on disk");
  }

  public String getExtension() {
    int dot = getName().lastIndexOf('.');
    return dot >= 0 ? getName().substring(dot + 1) : null;
  }

  public String getNameWithoutExtension() {
    int dot = getName().lastIndexOf('.');
    return dot > 0 ? getName().substring(0, dot) : getName();
  }

  public String getUrl() {
    return VirtualFileManager.constructUrl(getFileSystem().getProtocol(), getPath());
  }

  public String getPresentableUrl() {
    return getPath();
  }

  public boolean exists() {
    return isValid();
  }

  public VirtualFileSystem getFileSystem() {
    return LocalFileSystem.getInstance();
  }

  public boolean isInLocalFileSystem() {
    return getFileSystem() instanceof LocalFileSystem;
  }

  /** The file with its links resolved; itself where it is no link. */
  public VirtualFile getCanonicalFile() {
    try {
      VirtualFile real = LocalFileSystem.getInstance().findFileByNioFile(toNioPath().toRealPath());
      return real == null ? this : real;
    }
    catch (IOException e) {
      return this;
    }
  }

  public String getCanonicalPath() {
    return getPath();
  }

  public CharSequence getNameSequence() {
    return getName();
  }

  public FileType getFileType() {
    return FileTypeRegistry.getInstance().getFileTypeByFile(this);
  }

  /** The file's last change on disk, in milliseconds; 0 for a file that isn't there. */
  public long getTimeStamp() {
    return toNioPath().toFile().lastModified();
  }

  public long getModificationStamp() {
    // Equals the time on disk here; the platform keeps a separate counter, raised on each change.
    return getTimeStamp();
  }

  public long getLength() {
    return contentsToByteArray().length;
  }

  public boolean isWritable() {
    return Files.isWritable(toNioPath());
  }

  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    // Runs the callback at once, even when asynchronous; the platform runs it after the refresh.
    if (postRunnable != null) postRunnable.run();
  }

  public void rename(Object requestor, String newName) throws IOException {
    Files.move(toNioPath(), toNioPath().resolveSibling(newName));
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    return Files.newOutputStream(toNioPath());
  }

  /** Writes [content] to the file on disk and tells the file listeners of the change. */
  public void setBinaryContent(byte[] content) {
    try {
      setBinaryContent(content, -1, -1, null);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp) throws IOException {
    setBinaryContent(content, newModificationStamp, newTimeStamp, null);
  }

  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp, Object requestor) throws IOException {
    Files.write(toNioPath(), content);
    // Both listener hooks run only after the write; the platform runs beforeVfsChange before it.
    VirtualFileManager.getInstance().fireEvents(List.of(new VFileContentChangeEvent(this)));
  }

  /** Creates the empty file [name] in this folder on disk and tells the file listeners of it. */
  public VirtualFile createChildData(Object requestor, String name) throws IOException {
    Path path = Files.createFile(toNioPath().resolve(name));
    VirtualFileManager.getInstance().fireEvents(List.of(new VFileCreateEvent(path.toString(), false, null)));
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  /** Deletes the file from disk and tells the file listeners of it. */
  public void delete(Object requestor) throws IOException {
    VFileDeleteEvent event = new VFileDeleteEvent(this);
    Files.delete(toNioPath());
    // The file is already gone when beforeVfsChange runs, unlike in the platform.
    VirtualFileManager.getInstance().fireEvents(List.of(event));
  }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) return child;
    }
    return null;
  }

  public VirtualFile findFileByRelativePath(String relPath) {
    VirtualFile file = this;
    for (String part : relPath.split("/")) {
      if (file == null) return null;
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
    }
    return file;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getUserData(Key<T> key) {
    return (T)userData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) userData.remove(key); else userData.put(key, value);
  }

  @Override
  public String toString() {
    return getUrl();
  }
}
