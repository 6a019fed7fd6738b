/*
 * Tests of the Maven diagram. The first builds a diagram from a pom written into a new temp
 * project and checks the node tooltips and the line style of each edge by scope. It also checks
 * the resolver's lookup by qualified name, and a refresh after the pom is overwritten. The second
 * checks that an external entity declared in a pom adds nothing to the element read. The third
 * checks which visibility levels are offered, and the level a null element gets.
 */
package com.intellij.uml.maven

import com.intellij.diagram.DiagramBuilderFactory
import com.intellij.diagram.DiagramProvider
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class MavenUmlProviderTest {
  @Test
  fun `a pom's diagram holds the project and its dependencies, edges dashed for test scope`() {
    val dir = Files.createTempDirectory("maven-diagram")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    // The pom has to exist on disk before the lookup below, which finds it by its path.
    Files.writeString(dir.resolve("pom.xml"), """<project><groupId>g</groupId><artifactId>app</artifactId><version>1</version><dependencies>
      <dependency><groupId>g</groupId><artifactId>lib</artifactId><version>2</version></dependency>
      <dependency><groupId>g</groupId><artifactId>tests</artifactId><version>3</version><scope>test</scope></dependency>
      </dependencies></project>""")
    val pom = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("pom.xml"))!!
    val builder = DiagramBuilderFactory.getInstance().create(project, DiagramProvider.findByID("MAVEN")!!,
                                                             MavenElement("g", "app", "1", null, pom), pom)
    // The root tooltip is group:artifact:version, and each dependency adds its scope in
    // parentheses; lib has no scope tag and comes out as compile.
    assertEquals(listOf("g:app:1", "g:lib:2 (compile)", "g:tests:3 (test)"), builder.nodeObjects.map { it.tooltip })
    // Each edge becomes its target label paired with whether its line style is nonzero, so the
    // compile edge is solid and the test edge is not.
    assertEquals(listOf("compile" to false, "test" to true), builder.edgeObjects.map {
      it.relationship.upperTargetLabel!!.text to (builder.graph.getRealizer(builder.getEdge(it)).lineType.lineStyle != 0.toByte())
    })
    assertEquals("g:app:1", MavenUmlVfsResolver().resolveElementByFQN("g:app:1", project)?.qualifiedName)
    // An unclosed project tag is written; after the refresh below the model is expected to hold
    // just one node.
    Files.writeString(dir.resolve("pom.xml"), "<project>")
    builder.dataModel.refreshDataModel()
    assertEquals(1, builder.dataModel.nodes.size)
  }

  @Test
  fun `a pom's external entity is not read in`() {
    val dir = Files.createTempDirectory("maven-entity")
    Files.writeString(dir.resolve("local.txt"), "local")
    // The entity points at local.txt, which holds "local"; if it were expanded, the artifactId
    // would read applocal, but the assertion expects app.
    Files.writeString(dir.resolve("pom.xml"), """<!DOCTYPE project [<!ENTITY name SYSTEM "${dir.resolve("local.txt").toUri()}">]>
      <project><groupId>g</groupId><artifactId>app&name;</artifactId><version>1</version></project>""")
    assertEquals("g:app:1", MavenUmlDataModel.readPom(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("pom.xml"))!!)?.first?.qualifiedName)
  }

  @Test
  fun `the levels are offered compile to all, and every element is at all`() {
    val manager = MavenUmlVisibilityManager()
    assertEquals(listOf("Compile", "Runtime", "Test", "All"), manager.getVisibilityLevels().map { it.displayableName })
    // A null element is expected at ALL, the broadest of the four levels listed above.
    assertEquals(MavenUmlVisibilityManager.ALL, manager.getVisibilityLevel(null))
  }
}
