// Stand-in for the host platform's path of a remote agent's file system: a path of the names it has locally (under
// the file system's root), whose file is looked up through the agent.
package com.intellij.execution.ijent.nio

import com.intellij.platform.eel.path.EelPath
import java.net.URI
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.WatchEvent
import java.nio.file.WatchKey
import java.nio.file.WatchService

class IjentNioPath(private val fileSystem: IjentNioFileSystem, private val delegate: Path) : Path {
  /** The path on the agent's machine. */
  val eelPath: EelPath get() = EelPath.parse(delegate.toAbsolutePath().normalize().toString().removePrefix(fileSystem.root).ifEmpty { "/" })

  override fun getFileSystem(): IjentNioFileSystem = fileSystem
  override fun getFileName(): Path? = delegate.fileName?.let { IjentNioPath(fileSystem, it) }
  override fun normalize(): Path = IjentNioPath(fileSystem, delegate.normalize())
  /**
   * A path from another file system fails the cast with ClassCastException, not the
   * ProviderMismatchException the JDK's own file systems throw.
   */
  override fun resolve(other: Path): Path = IjentNioPath(fileSystem, delegate.resolve((other as IjentNioPath).delegate))
  override fun toAbsolutePath(): Path = IjentNioPath(fileSystem, delegate.toAbsolutePath())
  override fun toString(): String = delegate.toString()
  /**
   * Unlike java.nio.file.Path, which answers each of these, all the rest throw, so asking for a
   * parent, root, URI or real path fails.
   */
  override fun isAbsolute(): Boolean = throw UnsupportedOperationException()
  override fun getRoot(): Path? = throw UnsupportedOperationException()
  override fun getParent(): Path? = throw UnsupportedOperationException()
  override fun getNameCount(): Int = throw UnsupportedOperationException()
  override fun getName(index: Int): Path = throw UnsupportedOperationException()
  override fun subpath(beginIndex: Int, endIndex: Int): Path = throw UnsupportedOperationException()
  override fun startsWith(other: Path): Boolean = throw UnsupportedOperationException()
  override fun endsWith(other: Path): Boolean = throw UnsupportedOperationException()
  override fun relativize(other: Path): Path = throw UnsupportedOperationException()
  override fun toUri(): URI = throw UnsupportedOperationException()
  override fun toRealPath(vararg options: LinkOption): Path = throw UnsupportedOperationException()
  override fun register(watcher: WatchService, events: Array<out WatchEvent.Kind<*>>, vararg modifiers: WatchEvent.Modifier): WatchKey =
    throw UnsupportedOperationException()
  override fun compareTo(other: Path): Int = throw UnsupportedOperationException()
}
