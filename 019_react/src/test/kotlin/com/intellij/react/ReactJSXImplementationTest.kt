/*
 * Checks the registered React JSX implementation against real files written into a temporary
 * directory, opened as one project for the whole class and closed once after all tests. Each test
 * writes sources and configuration beside them with the file helper and parses them through the
 * project's PSI manager. It then asks the implementation for a JSX namespace, a JSX type, whether
 * a namespace import is needed, or the component each tag resolves to, and compares plain strings.
 * The tests share the project, and each writes into its own folder.
 */
package com.intellij.react

import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.psi.types.JSImportType
import com.intellij.lang.javascript.psi.types.JSTypeContext
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.descendants
import com.intellij.psi.xml.XmlTag
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import java.nio.file.Path

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ReactJSXImplementationTest {
  private val root: Path = Files.createTempDirectory("react")
  private val project: Project = ProjectManager.getInstance().loadAndOpenProject(root.toString())!!
  /**
   * Picks the React implementation out of every registered JSX implementation; single fails the
   * class setup if there is none or more than one.
   */
  private val react = JSXImplementation.EP_NAME.extensionList.single { it is ReactJSXImplementation }

  /** [text] written to [path], and the file the project's PSI manager parses from it. */
  private fun file(path: String, text: String = "<App/>", vararg files: Pair<String, String>): PsiFile {
    // The extra files are written first, so the configuration exists before the main file is
    // parsed. Parent folders are created as needed, and a file that already exists is overwritten.
    files.forEach { (name, content) -> Files.writeString(root.resolve(name).also { Files.createDirectories(it.parent) }, content) }
    val file = root.resolve(path).also { Files.createDirectories(it.parent); Files.writeString(it, text) }
    // The path is looked up as a virtual file and then as its PSI file; either lookup answering
    // null fails here with a NullPointerException.
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.toString())!!)!!
  }

  @AfterAll
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  @Test
  fun `the registered implementation tells the JSX namespace from the pragma, then tsconfig, then the framework in package json`() {
    val namespaces = listOf(file("pragma/A.jsx", "/** @jsx h */\n<a/>", "pragma/tsconfig.json" to """{"compilerOptions":{"jsxFactory":"X.y"}}"""),
                            file("ts/A.tsx", files = arrayOf("ts/tsconfig.json" to """{"compilerOptions":{"jsxFactory":"React.createElement"}}""")),
                            file("preact/A.jsx", files = arrayOf("preact/package.json" to """{"dependencies":{"solid-js":"1","preact":"10"}}""")),
                            file("none/A.jsx"), file("header/A.jsx", "// Copyright 2026 Example Corp.\n\n/** @jsx m */\n<a/>")).map { react.calcNamespaceInfo(it).jsxFactory }
    assertEquals(listOf("h", "React", "h", null, "m"), namespaces)
  }

  @Test
  fun `the cached JSX namespace follows an edit of the tsconfig it was read from`() {
    val file = file("edited/A.tsx", files = arrayOf("edited/tsconfig.json" to """{"compilerOptions":{"jsxFactory":"React.createElement"}}"""))
    val before = react.calcNamespaceInfo(file).jsxFactory
    // Sleeps 20 ms before rewriting tsconfig. The assertion then expects React from the first
    // question and h after the edit.
    Thread.sleep(20)
    Files.writeString(root.resolve("edited/tsconfig.json"), """{"compilerOptions":{"jsxFactory":"h"}}""")
    assertEquals("React" to "h", before to react.calcNamespaceInfo(file).jsxFactory)
  }

  @Test
  fun `the cached JSX namespace follows a tsconfig created after the first question`() {
    val file = file("created/A.tsx")
    val before = react.calcNamespaceInfo(file).jsxFactory
    // The tsconfig is created through the virtual file system, not by a plain file write. Before
    // it exists the answer is null; afterwards it is h.
    LocalFileSystem.getInstance().findFileByPath(root.resolve("created").toString())!!.createChildData(this, "tsconfig.json")
      .setBinaryContent("""{"compilerOptions":{"jsxFactory":"h"}}""".toByteArray())
    assertEquals(null to "h", before to react.calcNamespaceInfo(file).jsxFactory)
  }

  @Test
  fun `JSX types come from the JSX namespace that the typings of the jsxImportSource module declare, else the global one`() {
    // The preact runtime typings go into node_modules at the temporary root, above every test
    // folder, while the react typings under typed/ declare a global JSX namespace.
    file("node_modules/preact/jsx-runtime.d.ts", "export namespace JSX {\n  interface Element {}\n}\n")
    file("typed/node_modules/@types/react/index.d.ts", "declare global {\n  namespace JSX {\n    interface Element {}\n  }\n}\n")
    val types = listOf("source/A.jsx" to "preact", "typed/A.jsx" to "inferno", "untyped/A.jsx" to "inferno").map { (path, source) ->
      react.getJsxChildInstance(file(path, "/** @jsxImportSource $source */\n<a/>"), "Element").getTypeText()
    }
    // For preact the runtime typings are found, so the result is an import type. inferno has no
    // typings: typed/ falls back to the global JSX from its @types/react file, and untyped/, with
    // no global declaration in reach, gets {} as the namespace.
    assertEquals(listOf("import('preact/jsx-runtime').JSX.Element", "JSX.Element", "{}.Element"), types)
  }

  @Test
  fun `namespace import is required up to React 16 and for an unknown version, not from 17 on`() {
    val required = listOf("17" to """{"dependencies":{"react":"^17.0.2"}}""", "16" to """{"devDependencies":{"react":"16.14.0"}}""",
                          "unknown" to """{"dependencies":{}}""").map { (folder, packageJson) ->
      react.isNamespaceImportRequired(file("v$folder/A.jsx", files = arrayOf("v$folder/package.json" to packageJson)))
    }
    // The caret range ^17.0.2 counts as 17, devDependencies are read as well as dependencies, and
    // a package.json without react counts as unknown, so it requires the import.
    assertEquals(listOf(false, true, true), required)
  }

  @Test
  fun `a JSX type qualified by a name extends an import type as text`() {
    val type = ReactJSXImplementation.withQualifier(JSImportType("import('x').JSX", JSTypeSource.EMPTY, JSTypeContext.STATIC), "Element")
    assertEquals("import('x').JSX.Element", type.getTypeText())
  }

  @Test
  fun `each tag of a parsed file (text, a fragment, an arrow with a comparison in an attribute, a tag in braces) resolves to its class, function, imported or wrapped component, else by its own name`() {
    file("c/Button.jsx", "import React from 'react';\nexport class Button extends React.Component {\n  render() { return null; }\n}\n")
    file("c/Card.jsx", "export default function Card(props) {\n  return <div>{props.children}</div>;\n}\n")
    file("c/Fancy.jsx", "function Fancy(props) {\n  return null;\n}\nexport default memo(Fancy);\n")
    file("c/Panel.jsx", "export default connect();\n")
    file("c/Avatar.jsx", "const Avatar = (p) => <img src={p.src}/>;\nexport default Avatar;\n")
    file("c/Profile.jsx", "import Avatar from './Avatar';\nexport default Avatar;\n")
    val app = file("c/App.jsx", "import Card from './Card';\nimport Fancy from './Fancy';\nimport Panel from './Panel';\nimport Avatar from './Avatar';\nimport Profile from './Profile';\n" +
                                "import {Button} from './Button';\nconst Badge = function(props) { return null; };\n" +
                                "const a = <Card>Don't <Button title=\"Save\" onClick={() => n > 1 && save()}/>{[1].map(i => <Badge key={i}/>)}" +
                                "<Fancy/><Panel/><Avatar/><Profile/><Missing/></Card>;\nconst b = <>{a < 2 ? a : null}</>;\n")
    // Fails if parsing leaves error nodes. The apostrophe in the text, the > and < comparisons
    // inside braces and the fragment must therefore all parse without errors.
    assertFalse(PsiTreeUtil.hasErrorElements(app))
    // The filter drops the fragment's tag, whose name is empty. That leaves the eight named tags
    // in document order, Card first and Button second.
    val tags = app.descendants().filterIsInstance<XmlTag>().filter { it.name.isNotEmpty() }.toList()
    // Button's attributes must be exactly title and onClick, so the arrow with n > 1 stays inside
    // the onClick value.
    assertEquals(listOf("title", "onClick"), tags[1].attributes.map { it.name })
    val components = tags.map { react.resolveComponent(it).toString() }
    // Card counts two elements. Button and Badge resolve to their class and function expression.
    // Fancy, exported as memo(Fancy), resolves weakly to the wrapped function. Panel, exported as
    // a call with no argument, is weak and unresolved. Profile re-exports Avatar and takes its
    // props from Avatar.props. Missing has no definition and keeps its own name.
    assertEquals(listOf("<Card>: 2 element(s), props in Card.props", "<Button>: 1 element(s), props in Button.props",
                        "<Badge>: 1 element(s), props in Badge.props", "<Fancy>: 1 element(s), props in Fancy.props, weak",
                        "<Panel>: 1 element(s), props in Panel.props, weak, unresolved", "<Avatar>: 1 element(s), props in Avatar.props",
                        "<Profile>: 1 element(s), props in Avatar.props",
                        "<Missing>: 0 element(s), props in Missing.props, weak, unresolved"),
                 components)
  }
}
