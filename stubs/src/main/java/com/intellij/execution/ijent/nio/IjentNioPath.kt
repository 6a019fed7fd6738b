// Stand-in for the host platform's path of a remote agent's file system: a path of the names it has locally (under
// the file system's root), whose file is read through the agent.
package com.intellij.execution.ijent.nio

import com.intellij.platform.eel.path.EelPath
import java.net.URI
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.WatchEvent
import java.nio.file.WatchKey
import java.nio.file.WatchService

class IjentNioPath(private val fileSystem: IjentNioFileSystem, val delegate: Path) : Path {
  /** The path on the agent's machine. */
  val eelPath: EelPath get() = EelPath.parse(delegate.toAbsolutePath().normalize().toString().removePrefix(fileSystem.root).ifEmpty { "/" })

  private fun wrap(path: Path?): IjentNioPath? = path?.let { IjentNioPath(fileSystem, it) }
  private fun Path.local(): Path = (this as? IjentNioPath)?.delegate ?: this

  override fun getFileSystem(): IjentNioFileSystem = fileSystem
  override fun isAbsolute(): Boolean = delegate.isAbsolute
  override fun getRoot(): Path? = wrap(delegate.root)
  override fun getFileName(): Path? = wrap(delegate.fileName)
  override fun getParent(): Path? = wrap(delegate.parent)
  override fun getNameCount(): Int = delegate.nameCount
  override fun getName(index: Int): Path = wrap(delegate.getName(index))!!
  override fun subpath(beginIndex: Int, endIndex: Int): Path = wrap(delegate.subpath(beginIndex, endIndex))!!
  override fun startsWith(other: Path): Boolean = delegate.startsWith(other.local())
  override fun endsWith(other: Path): Boolean = delegate.endsWith(other.local())
  override fun normalize(): Path = wrap(delegate.normalize())!!
  override fun resolve(other: Path): Path = wrap(delegate.resolve(other.local()))!!
  override fun relativize(other: Path): Path = wrap(delegate.relativize(other.local()))!!
  override fun toUri(): URI = URI("ijent", null, delegate.toAbsolutePath().toString(), null)
  override fun toAbsolutePath(): Path = wrap(delegate.toAbsolutePath())!!
  override fun toRealPath(vararg options: LinkOption): Path = toAbsolutePath().normalize()
  override fun register(watcher: WatchService, events: Array<out WatchEvent.Kind<*>>, vararg modifiers: WatchEvent.Modifier): WatchKey =
    throw UnsupportedOperationException()
  override fun compareTo(other: Path): Int = delegate.compareTo(other.local())
  override fun equals(other: Any?): Boolean = other is IjentNioPath && other.fileSystem == fileSystem && other.delegate == delegate
  override fun hashCode(): Int = delegate.hashCode()
  override fun toString(): String = delegate.toString()
}
