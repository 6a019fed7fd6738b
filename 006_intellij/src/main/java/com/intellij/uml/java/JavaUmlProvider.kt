/*
 * Builds a class diagram for one Java file by scanning its text with regular expressions. Each
 * type declaration becomes a node keyed by its simple name, and each type it extends or implements
 * becomes an edge to a node made from that name, whether or not that type is declared in the file.
 * The VFS resolver maps a file to its path and back.
 */
package com.intellij.uml.java

import com.intellij.diagram.AbstractDiagramElementManager
import com.intellij.diagram.BaseDiagramProvider
import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramEdgeBase
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNodeBase
import com.intellij.diagram.DiagramPresentationModel
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.diagram.DiagramVfsResolver
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.LineType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import javax.swing.Icon

/**
 * The Java class diagram of a file: the classes, interfaces, enums and records it declares, with what they extend and
 * implement (those of other files too), read from the file's text.
 */
class JavaUmlProvider : BaseDiagramProvider<Any>() {
  private val myElementManager = object : AbstractDiagramElementManager<Any>() {
    override fun getElementTitle(element: Any): String = (element as? PsiFile)?.name ?: element.toString()
    // Only a PsiFile whose name ends in .java can start a diagram; null and every other element
    // are refused.
    override fun canBeBuiltFrom(element: Any?): Boolean = element is PsiFile && element.name.endsWith(".java")
  }

  private val myVfsResolver = object : DiagramVfsResolver<Any> {
    override fun getQualifiedName(element: Any?): String? = (element as? PsiFile)?.virtualFile?.path ?: element?.toString()
    // The path from getQualifiedName is looked up again in the local file system, and a file that
    // no longer exists gives null.
    override fun resolveElementByFQN(fqn: String, project: Project): Any? =
      LocalFileSystem.getInstance().findFileByPath(fqn)?.let { PsiManager.getInstance(project).findFile(it) }
  }

  /**
   * Every relation has no start arrow and a white triangle at the supertype end; only the line
   * type differs.
   */
  private class Relationship(private val lineType: LineType) : DiagramRelationshipInfo {
    override fun getStartArrow(): Arrow = Arrow.NONE
    override fun getEndArrow(): Arrow = Arrow.WHITE_DELTA
    override fun getLineType(): LineType = lineType
  }

  private inner class ClassNode(private val name: String) : DiagramNodeBase<Any>(this) {
    override fun getIdentifyingElement(): Any = name
    override fun getTooltip(): String = name
    override fun getIcon(): Icon? = null
  }

  private inner class FileModel(project: Project, private val file: PsiFile?) : DiagramDataModel<Any>(project, this) {
    /**
     * Nodes are keyed by simple name, so two types with the same name in different packages share
     * one node. Insertion order keeps the order of the declarations.
     */
    private val nodes = LinkedHashMap<String, DiagramNode<Any>>()
    private val edges = ArrayList<DiagramEdge<Any>>()
    private var count = 0L

    override fun getNodes(): Collection<DiagramNode<Any>> = nodes.values
    override fun getEdges(): Collection<DiagramEdge<Any>> = edges
    override fun getNodeName(node: DiagramNode<*>): String = node.identifyingElement.toString()
    /**
     * Only strings become nodes, and getOrPut returns the existing node for a repeated name.
     */
    override fun addElement(element: Any?): DiagramNode<Any>? = (element as? String)?.let { nodes.getOrPut(it) { ClassNode(it) } }
    override fun getModificationTracker(): ModificationTracker = ModificationTracker { count }
    override fun dispose() {}

    /** Reads the file's declarations: a node for each type, an edge to each type it extends (solid) or implements (dashed). */
    override fun refreshDataModel() {
      // Comments are removed first so that commented-out declarations don't match. Without a file
      // or its contents this returns before clearing, and the current nodes and edges stay.
      val text = file?.virtualFile?.let { String(it.contentsToByteArray()) }?.replace(COMMENT, "") ?: return
      nodes.clear()
      edges.clear()
      for (declaration in DECLARATION.findAll(text)) {
        val node = addElement(declaration.groupValues[2])!!
        // For the header public class Foo<T extends Bar> extends Base<T> implements A,
        // java.io.Serializable {, the name is Foo. With the type arguments removed, the header
        // reads extends Base implements A, java.io.Serializable.
        val header = declaration.groupValues[3].replace(GENERICS, "")
        // The lazy list stops before implements or permits, or at the end of the header. Each name
        // is trimmed and cut to its last segment, so the example gives Base for extends, and A and
        // Serializable for implements.
        fun names(keyword: String) = Regex("""\b$keyword\s+([\w.,\s]+?)(?=\s+implements\b|\s+permits\b|$)""").find(header)
          ?.groupValues?.get(1)?.split(',')?.map { it.trim().substringAfterLast('.') }?.filter { it.isNotEmpty() } ?: emptyList()
        names("extends").forEach { edges.add(object : DiagramEdgeBase<Any>(node, addElement(it)!!, Relationship(LineType.LINE_1)) {}) }
        names("implements").forEach { edges.add(object : DiagramEdgeBase<Any>(node, addElement(it)!!, Relationship(LineType.DASHED_1)) {}) }
      }
      // Raising the count after each rebuild makes the modification tracker report a change.
      count++
    }
  }

  override fun getID(): String = "JAVA"

  override fun getPresentableName(): String = "Java Classes"

  override fun getElementManager(): AbstractDiagramElementManager<Any> = myElementManager

  override fun getVfsResolver(): DiagramVfsResolver<Any> = myVfsResolver

  override fun createDataModel(project: Project, element: Any?, file: VirtualFile?, presentationModel: DiagramPresentationModel): DiagramDataModel<Any> =
    FileModel(project, element as? PsiFile)

  private companion object {
    val COMMENT = Regex("""//[^\n]*|/\*[\s\S]*?\*/""")
    val DECLARATION = Regex("""\b(class|interface|enum|record)\s+(\w+)([^{;]*)\{""")
    // Matches type arguments nested up to two levels deep, such as <K, List<V>>.
    val GENERICS = Regex("""<[^<>]*(<[^<>]*>[^<>]*)*>""")
  }
}
