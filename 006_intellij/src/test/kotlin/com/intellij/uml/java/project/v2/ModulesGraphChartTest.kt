/*
 * Checks the module dependency graph model and its edge styles. Each test writes modules as
 * directories with `.iml` files listed in `.idea/modules.xml`, opens the project, and builds the
 * model seeded on module `a`. `recomputeGraph` returns a future that must complete before the
 * edges are read, and the edges are compared as `source->target TYPE` strings in graph order.
 */
package com.intellij.uml.java.project.v2

import com.intellij.diagram.DiagramColors
import com.intellij.diagram.v2.painting.GraphChartEdgePainter.EdgeLineType
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.roots.DependencyScope
import com.intellij.openapi.roots.ui.configuration.ModulesConfigurator
import com.intellij.openapi.roots.ui.configuration.projectRoot.StructureConfigurableContext
import com.intellij.uml.java.project.ModuleItem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class ModulesGraphChartTest {
  /** The graph model of module a, in a project of the modules named with their order entries. */
  private fun model(modules: Map<String, String>): ModuleGraphModel {
    // Each module `name` gets `name/name.iml` holding its order entries.
    val dir = Files.createTempDirectory("modules-graph")
    modules.forEach { (name, entries) ->
      Files.createDirectories(dir.resolve(name))
      Files.writeString(dir.resolve("$name/$name.iml"), "<module>$entries</module>")
    }
    Files.createDirectories(dir.resolve(".idea"))
    // `${'$'}` writes a literal dollar sign, so module `a` gives `<module
    // filepath="$PROJECT_DIR$/a/a.iml"/>`.
    Files.writeString(dir.resolve(".idea/modules.xml"), modules.keys.joinToString("", "<modules>", "</modules>") { """<module filepath="${'$'}PROJECT_DIR${'$'}/$it/$it.iml"/>""" })
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    return ModuleGraphModel(project, ModuleItem(ModuleManager.getInstance(project).findModuleByName("a")!!),
                            StructureConfigurableContext(project, ModulesConfigurator(project)))
  }

  private fun ModuleGraphModel.edges() = graph.edges().map { "${it.source}->${it.target} ${it.connectionType}" }

  @Test
  fun `test dependencies show only when asked, cycles are marked (with no edge of a module to itself), and a test edge keeps its line in the realization colour`() {
    // `a` depends on `b` and, in test scope only, on `t`; `b` depends back on `a` and exports it,
    // which closes a cycle.
    val model = model(mapOf("a" to """<orderEntry type="module" module-name="b"/><orderEntry type="module" module-name="t" scope="TEST"/>""",
                            "b" to """<orderEntry type="module" module-name="a" exported=""/>""", "t" to ""))
    model.recomputeGraph().get()
    // Without test dependencies `t` is absent; both edges of the cycle are marked, and there is no
    // `a->a` edge.
    assertEquals(listOf("a->b CIRCLE_DEPENDENCY", "b->a CIRCLE_DEPENDENCY"), model.edges())
    model.showTestDependencies = true
    model.recomputeGraph().get()
    // Turning test dependencies on adds `a->t` after the cycle edges.
    assertEquals(listOf("a->b CIRCLE_DEPENDENCY", "b->a CIRCLE_DEPENDENCY", "a->t COLORED_MODULE"), model.edges())

    // An implicit library edge from the seed module to an item with no module, named `junit`, in
    // test scope.
    val implicitTest = ModuleEdge(model.seedModule, ModuleItem(null, "junit"), ModuleConnectionType.LIB_IMPLICIT, DependencyScope.TEST)
    val style = getEdgeStyleForModuleEdge(model, implicitTest)
    // Test scope gives a dashed line in the realization colour.
    assertEquals(EdgeLineType.DASHED to DiagramColors.REALIZATION_EDGE, style.lineType to style.lineColorKey)
    // The same edge in compile scope takes the generalization colour instead.
    assertEquals(DiagramColors.GENERALIZATION_EDGE, getEdgeStyleForModuleEdge(model, implicitTest.copy(scope = DependencyScope.COMPILE)).lineColorKey)
  }

  @Test
  fun `a direct dependency on a module that another dependency also exports is drawn as direct`() {
    // `a` depends on `b` and `c` directly, and `b` also exports `c`.
    val model = model(mapOf("a" to """<orderEntry type="module" module-name="b"/><orderEntry type="module" module-name="c"/>""",
                            "b" to """<orderEntry type="module" module-name="c" exported=""/>""", "c" to ""))
    model.recomputeGraph().get()
    // `a->c` stays a direct, coloured edge even though `b` exports `c`, and `b->c` is a plain
    // module edge.
    assertEquals(listOf("a->b COLORED_MODULE", "b->c MODULE", "a->c COLORED_MODULE"), model.edges())
  }
}
