package com.intellij.uml

import com.intellij.diagram.DiagramBuilder
import com.intellij.diagram.DiagramDataKeys
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/**
 * The files diagrams are shown in: uml://PROVIDER_ID/qualified name of the diagram's element. The same address gives
 * the same file; its content is the diagram's state as it would be saved.
 */
class UmlVirtualFileSystem : VirtualFileSystem() {
  private val files = ConcurrentHashMap<String, UmlVirtualFile>()

  class UmlVirtualFile(val umlProvider: DiagramProvider<*>?, val fqn: String?, override val path: String) : VirtualFile() {
    var presentableName: String? = null
    var project: Project? = null
    @Volatile var isInitialized = false

    /** The builder of the diagram shown in this file, once it is made. */
    val builder: DiagramBuilder? get() = getUserData(DiagramDataKeys.GRAPH_BUILDER)

    override val name: String get() = presentableName ?: fqn ?: path
    override val isDirectory: Boolean get() = false
    override val isValid: Boolean get() = true
    override val parent: VirtualFile? get() = null
    override val children: Array<VirtualFile> get() = emptyArray()
    override fun contentsToByteArray(): ByteArray = builder?.presentation?.write()?.toByteArray() ?: ByteArray(0)
    override fun toNioPath(): Path = throw UnsupportedOperationException("$path is not on disk")
    override fun toString(): String = "$PROTOCOL://$path"
  }

  override fun getProtocol(): String = PROTOCOL

  override fun findFileByPath(path: String): VirtualFile =
    files.computeIfAbsent(path) { UmlVirtualFile(DiagramProvider.findByID(path.substringBefore('/')), path.substringAfter('/', "").ifEmpty { null }, path) }

  companion object {
    const val PROTOCOL = "uml"

    /** Marks [file] as having its diagram built, so an editor opened for it shows that diagram. */
    @JvmStatic fun setInitialized(file: UmlVirtualFile) {
      file.isInitialized = true
    }
  }
}
