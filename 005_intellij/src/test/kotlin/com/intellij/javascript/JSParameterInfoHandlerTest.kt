/*
 * Tests the parameter-info handler taken from the registered extensions, where exactly one must be
 * registered, on real JavaScript files written into a temporary project. Each check passes a file
 * and a caret offset to collectParameterInfo. It then reads the signatures, a per-signature flag
 * for whether the arguments fit, and the index of the argument under the caret.
 */
package com.intellij.javascript

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JSParameterInfoHandlerTest {
  @Test
  fun `the registered handler shows the called function's signature, whether the arguments fit, and the argument the caret is in`() {
    val handler = ExtensionPointName<Any>("com.intellij.codeInsight.parameterInfo").extensionList.filterIsInstance<JSParameterInfoHandler>().single()
    val dir = Files.createTempDirectory("params")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    val text = "function f(a, b) {}\nfunction h(n) {}\nf(1, h(2), );\nf(\"x,y\", 2, 3);\nfunction z() {}\nz(1);\n((n) => (n))(5);\n"
    val path = Files.writeString(dir.resolve("calls.js"), text)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString())!!)!!
    // The caret just after "h(2), " sits in f's empty third slot, index 2, which still fits.
    // Inside h(2) it is h's argument 0. In f("x,y", 2, 3) the comma in the string does not count,
    // so the caret at 2 is index 1. At 3 it is index 2, and three arguments for two parameters do
    // not fit.
    val infos = listOf("h(2), " to 6, "h(2)" to 2, "2, 3" to 0, "2, 3" to 4).map { (at, shift) -> handler.collectParameterInfo(file, text.indexOf(at) + shift)!! }
    assertEquals(listOf(listOf("a", "b")), infos[0].signatures.map { signature -> signature.parameters.map { it.text } })
    assertEquals(listOf(listOf(true) to 2, listOf(true) to 0, listOf(true) to 1, listOf(false) to 2), infos.map { it.enabled to it.currentParameterIndex })
    // z declares no parameters, so a single argument does not fit.
    assertEquals(listOf(false), handler.collectParameterInfo(file, text.indexOf("z(1)") + 3)!!.enabled)
    // An arrow function called in place supplies its own parameter list as the signature.
    assertEquals(listOf(listOf("n")), handler.collectParameterInfo(file, text.indexOf("(5)") + 1)?.signatures?.map { s -> s.parameters.map { it.text } })
    // Offset 3 falls inside the keyword "function", not inside a call, so no info is returned.
    assertEquals(null, handler.collectParameterInfo(file, 3))
    ProjectManager.getInstance().closeAndDispose(project)
  }

  @Test
  fun `an argument that is a literal, an operator expression, an index access or an arrow function is one argument`() {
    val handler = ExtensionPointName<Any>("com.intellij.codeInsight.parameterInfo").extensionList.filterIsInstance<JSParameterInfoHandler>().single()
    val dir = Files.createTempDirectory("params")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    // The bar marks the caret and is removed for the file text; it always lands before the second
    // argument. Every call must report index 1 with the arguments fitting, so commas inside
    // arrays, objects and arrow parameters must not split an argument.
    val calls = listOf("g([1, 2], |3)", "g({a: 1, b: 2}, |3)", "g(-1, |7)", "g(!x, |1)", "g(a ? b : c, |1)", "g(a[0], |1)", "g((i, j) => i, |1)")
    val text = "function g(a, b) {}\n" + calls.joinToString("") { it.replace("|", "") + ";\n" }
    val path = Files.writeString(dir.resolve("literals.js"), text)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString())!!)!!
    val infos = calls.map { handler.collectParameterInfo(file, text.indexOf(it.replace("|", "")) + it.indexOf('|')) }
    assertEquals(calls.map { listOf(true) to 1 }, infos.map { it!!.enabled to it.currentParameterIndex })
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
