/*
 * Checks which module name the import path builder offers first for importing a function into a
 * file. The cases cover relative paths, package entry points, excluded packages and tsconfig path
 * mappings. Each case parses the source and target files as TypeScript, finds the named function,
 * runs the builder's descriptor search with the given exclusions and reads the module name of the
 * descriptor it kept. All files are written to a temporary directory, opened as one project and
 * closed at the end.
 */
package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.lang.impl.PsiBuilderImpl
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.lang.javascript.parsing.JavaScriptParser
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.javascript.types.JSFileElementType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.impl.source.tree.TreeElement
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JSImportPathBuilderTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Parses a file of the temporary directory as TypeScript with the JSX-free lexer and wraps the
   * built tree in a file element of the project. Each call parses the file afresh.
   */
  private fun file(project: Project, name: String): JSFileImpl {
    val vFile = LocalFileSystem.getInstance().findFileByPath(dir.resolve(name).toString())!!
    val text = String(vFile.contentsToByteArray())
    val builder = PsiBuilderImpl(JSFlexAdapter(DialectOptionHolder.JS_WITHOUT_JSX), text)
    JavaScriptParser(JavaScriptSupportLoader.TYPESCRIPT, builder).parseJS(JSFileElementType.create(JavaScriptSupportLoader.TYPESCRIPT))
    return JSFileImpl(project, vFile, JavaScriptSupportLoader.TYPESCRIPT, builder.treeBuilt as TreeElement)
  }

  /** The first module name the builder offers [place] for the function [name] of [from], the names [excluded] left out. */
  private fun path(project: Project, place: String, from: String, name: String, vararg excluded: String): String? {
    // Takes the first function in the file with the wanted name; first throws when there is none.
    val function = SyntaxTraverser.psiTraverser(file(project, from)).filter(JSFunction::class.java).first { (it as PsiNamedElement).name == name }
    // Filled by the search processor with the descriptor it accepts, and left empty when it
    // accepts none.
    val found = Ref<JSImportDescriptor>()
    JSImportPathBuilder.createBuilder(JSImportPathConfiguration(file(project, place), function, name, null))
      .processDescriptorsWithModuleName(JSImportPathBuilder.createSearchProcessor(found, arrayOf(*excluded)))
    // Gives null when no descriptor was accepted.
    return found.get()?.moduleName
  }

  @Test
  fun `a name of another file is imported by its relative path, of a package by its name or entry, of an excluded package by none, by a tsconfig path mapping from outside its folder`() {
    mapOf("package.json" to "{}", "tsconfig.json" to """{"compilerOptions": {"paths": {"@app/*": ["src/*"]}}}""", "test/t.ts" to "",
          "src/a.ts" to "export function one() { return 1; }", "src/util/b.ts" to "export function twice(n) { return n * 2; }",
          "src/lib/index.ts" to "export * from './c';", "src/lib/c.ts" to "export function three() { return 3; }",
          "node_modules/lodash/package.json" to """{"main": "lodash.js"}""", "node_modules/lodash/lodash.js" to "export function chunk(a) { }",
          "node_modules/lodash/internal/x.js" to "export function hidden() { }").forEach { (name, text) ->
      Files.createDirectories(dir.resolve(name).parent)
      Files.writeString(dir.resolve(name), text)
    }
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    // In order: from a sibling folder ./util/b; from the parent ../a; c through its folder's index
    // as ./lib; lodash's main file as the bare package name; another lodash file by its path
    // inside the package; lodash when excluded, null; and from test, outside src, the mapping
    // @app/util/b.
    assertEquals(listOf("./util/b", "../a", "./lib", "lodash", "lodash/internal/x", null, "@app/util/b"),
                 listOf(path(project, "src/a.ts", "src/util/b.ts", "twice"), path(project, "src/util/b.ts", "src/a.ts", "one"),
                        path(project, "src/a.ts", "src/lib/c.ts", "three"), path(project, "src/a.ts", "node_modules/lodash/lodash.js", "chunk"),
                        path(project, "src/a.ts", "node_modules/lodash/internal/x.js", "hidden"),
                        path(project, "src/a.ts", "node_modules/lodash/lodash.js", "chunk", "lodash"),
                        path(project, "test/t.ts", "src/util/b.ts", "twice")))
    ProjectManager.getInstance().closeAndDispose(project)
  }
}
