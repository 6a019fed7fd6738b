package com.intellij.uml.maven

import com.intellij.diagram.DiagramDataModel
import com.intellij.diagram.DiagramEdge
import com.intellij.diagram.DiagramEdgeBase
import com.intellij.diagram.DiagramNode
import com.intellij.diagram.DiagramNodeBase
import com.intellij.diagram.DiagramRelationshipInfo
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.graph.view.Arrow
import com.intellij.openapi.graph.view.LineType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import org.w3c.dom.Element
import javax.swing.Icon
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The Maven diagram of a project: the project and the dependencies its pom declares, an edge to each labelled with
 * its scope (dashed for test dependencies). A pom that can't be read gives the project alone.
 */
class MavenUmlDataModel(project: Project, private val myElement: MavenElement?) : DiagramDataModel<MavenElement>(project, MavenUmlProvider.getInstance()) {
  private val myNodes = LinkedHashMap<MavenElement, DiagramNode<MavenElement>>()
  private val myEdges = LinkedHashMap<MavenElement, DiagramEdge<MavenElement>>()
  private var myModificationCount = 0L

  private inner class MavenNode(private val element: MavenElement) : DiagramNodeBase<MavenElement>(provider) {
    override fun getIdentifyingElement(): MavenElement = element
    override fun getTooltip(): String = element.qualifiedName + (element.scope?.let { " ($it)" } ?: "")
    override fun getIcon(): Icon? = null
  }

  private class ScopeRelationship(scope: String) : DiagramRelationshipInfo {
    private val label = DiagramRelationshipInfo.Label(scope)
    private val lineType = if (scope == "test") LineType.DASHED_1 else LineType.LINE_1
    override fun getStartArrow(): Arrow = Arrow.NONE
    override fun getEndArrow(): Arrow = Arrow.STANDARD
    override fun getLineType(): LineType = lineType
    override fun getUpperTargetLabel(): DiagramRelationshipInfo.Label = label
  }

  override fun getNodes(): Collection<DiagramNode<MavenElement>> = myNodes.values

  override fun getEdges(): Collection<DiagramEdge<MavenElement>> = myEdges.values

  override fun getNodeName(node: DiagramNode<*>): String = (node.identifyingElement as MavenElement).qualifiedName

  override fun addElement(element: MavenElement?): DiagramNode<MavenElement>? =
    element?.let { myNodes.getOrPut(it) { myModificationCount++; MavenNode(it) } }

  /** Reads the pom again: the project, its dependencies and an edge to each; the nodes and edges that stay are kept. */
  override fun refreshDataModel() {
    val oldNodes = LinkedHashMap(myNodes)
    val oldEdges = LinkedHashMap(myEdges)
    myNodes.clear()
    myEdges.clear()
    val file = myElement?.file ?: return
    val (project, dependencies) = readPom(file) ?: (myElement to emptyList())
    val root = oldNodes[project]?.also { myNodes[project] = it } ?: addElement(project)!!
    for (dependency in dependencies) {
      val node = oldNodes[dependency]?.also { myNodes[dependency] = it } ?: addElement(dependency)!!
      myEdges[dependency] = oldEdges[dependency]?.takeIf { it.source === root }
                            ?: object : DiagramEdgeBase<MavenElement>(root, node, ScopeRelationship(dependency.scope ?: "compile")) {}
    }
    myModificationCount++
  }

  override fun getModificationTracker(): ModificationTracker = ModificationTracker { myModificationCount }

  override fun dispose() {}

  companion object {
    /**
     * The project of the pom [file] and the dependencies it declares; null when it can't be read. External entities and
     * DTDs are not fetched: a pom may come from anywhere, and reading it must not read other files or the network.
     */
    fun readPom(file: VirtualFile): Pair<MavenElement, List<MavenElement>>? = try {
      val factory = DocumentBuilderFactory.newInstance().apply {
        setFeature("http://xml.org/sax/features/external-general-entities", false)
        setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
      }
      val root = file.inputStream.use { factory.newDocumentBuilder().parse(it) }.documentElement
      fun Element.child(tag: String) = (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { it.tagName == tag }
      fun Element.text(tag: String) = child(tag).firstOrNull()?.textContent?.trim()
      val parent = root.child("parent").firstOrNull()
      val project = MavenElement(root.text("groupId") ?: parent?.text("groupId") ?: "", root.text("artifactId") ?: "",
                                 root.text("version") ?: parent?.text("version"), null, file)
      val dependencies = root.child("dependencies").flatMap { it.child("dependency") }.map {
        MavenElement(it.text("groupId") ?: "", it.text("artifactId") ?: "", it.text("version"), it.text("scope") ?: "compile", null)
      }
      project to dependencies
    }
    catch (e: Exception) {
      Logger.getInstance(MavenUmlDataModel::class.java).warn("Can't read ${file.path}: ${e.message}")
      null
    }
  }
}
