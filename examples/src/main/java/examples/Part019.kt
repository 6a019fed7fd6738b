package examples

import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSQualifiedName
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl
import com.intellij.lang.javascript.psi.types.JSImportType
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeContext
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.descendants
import com.intellij.psi.xml.XmlTag
import com.intellij.react.ReactComponent
import com.intellij.react.ReactJSXImplementation
import com.intellij.react.ReactPropTypesUtil
import java.nio.file.Files
import java.nio.file.Path
import java.util.stream.Stream

// Part 019_react: the React JSX implementation, registered by 019's plugin.xml, asked as the JavaScript plugin asks it;
// and the prop-types helpers, called as the React completion and inspections call them.
object Part019 {
  /**
   * Creates missing parent folders and overwrites an existing file.
   */
  private fun write(dir: Path, name: String, text: String): Path = dir.resolve(name).also { Files.createDirectories(it.parent); Files.writeString(it, text) }

  @JvmStatic
  fun main(args: Array<String>) {
    // the IDE's own config folder, where the package.json manager keeps the files it knows
    if (System.getProperty("idea.config.path") == null) System.setProperty("idea.config.path", Files.createTempDirectory("part019-config").toString())
    // Throws unless exactly one registered JSX implementation is the React one.
    val react = JSXImplementation.EP_NAME.extensionList.single { it is ReactJSXImplementation }
    val root = Files.createTempDirectory("part019")
    val project = ProjectManager.getInstance().loadAndOpenProject(root.toString())!!
    // a file written to disk, as the project's PSI manager parses it
    fun parsed(path: String, text: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(write(root, path, text).toString())!!)!!

    // Whether JSX needs `import React`: React 17 and later bring their own runtime
    for ((folder, packageJson) in listOf("react17" to """{"dependencies":{"react":"^17.0.2"}}""",
                                         "react16" to """{"dependencies":{"react":"16.14.0"}}""",
                                         "plain" to null, "broken" to """{"dependencies": react 17""")) {
      // "plain" gets no package.json and "broken" an unparsable one; "^17.0.2" is a range,
      // "16.14.0" an exact version.
      packageJson?.let { write(root, "$folder/package.json", it) }
      // One App.jsx per folder, so each reads the package.json beside it.
      val file = parsed("$folder/App.jsx", "<App/>")
      println("JSX in $folder: namespace import required ${react.isNamespaceImportRequired(file)}")
    }

    // The JSX namespace: the @jsx pragma, then tsconfig's jsxFactory, then Preact or Solid in package.json
    write(root, "ts/tsconfig.json", """{"compilerOptions":{"jsx":"react","jsxFactory":"React.createElement"}}""")
    // Both preact and solid-js are listed, so the namespace printed shows which of the two is
    // taken.
    write(root, "preact/package.json", """{"dependencies":{"preact":"10.0.0","solid-js":"1.0.0"}}""")
    val namespaced = listOf("pragma/App.jsx" to "/** @jsx preact.h */\n/** @jsxFrag preact.Fragment */\nconst a = <div/>;", "ts/App.tsx" to "<App/>",
                            "preact/App.jsx" to "<App/>", "plain/App.jsx" to "<App/>").associate { (path, text) -> path to parsed(path, text) }
    for ((path, file) in namespaced) {
      println("JSX namespace of $path: ${react.calcNamespaceInfo(file)}")
    }
    // the namespace is cached until a file it was read from changes, or the host tells the package.json manager of an edit
    write(root, "ts/tsconfig.json", """{"compilerOptions":{"jsx":"react","jsxFactory":"h"}}""")
    // The same PSI file is asked again, so the answer shows whether the cached namespace followed
    // the rewritten tsconfig.json.
    println("JSX namespace of ts/App.tsx after its tsconfig.json names h: ${react.calcNamespaceInfo(namespaced.getValue("ts/App.tsx"))}")
    // solid-js stays, so once the edit is seen the namespace can still come from package.json.
    write(root, "preact/package.json", """{"dependencies":{"solid-js":"1.0.0"}}""")
    println("JSX namespace of preact/App.jsx after its package.json drops preact, untold: ${react.calcNamespaceInfo(namespaced.getValue("preact/App.jsx"))}")
    // Tells the manager of the edit that write made above.
    PackageJsonFileManager.getInstance(project).onPackageJsonContentChanged(LocalFileSystem.getInstance().findFileByPath(root.resolve("preact/package.json").toString())!!)
    println("JSX namespace of preact/App.jsx after the host tells of the edit: ${react.calcNamespaceInfo(namespaced.getValue("preact/App.jsx"))}")
    val source = JSTypeSource.EMPTY
    // Appends Element as a qualifier to the JSX namespace of the import type.
    println("JSX.Element from a module: ${ReactJSXImplementation.withQualifier(JSImportType("import('preact').JSX", source, JSTypeContext.STATIC), "Element").getTypeText()}")
    // JSX.Element: from the JSX namespace of the module @jsxImportSource names, or of the module the @jsx factory is imported
    // from, or the global one that installed typings declare
    write(root, "typed/node_modules/@types/react/index.d.ts", "declare global {\n  namespace JSX {\n    interface Element {}\n  }\n}\n")
    // types points at src/index.d.ts, which holds h and a JSX namespace; jsx-runtime.d.ts holds
    // another JSX namespace.
    write(root, "node_modules/preact/package.json", """{"name":"preact","types":"src/index.d.ts"}""")
    write(root, "node_modules/preact/src/index.d.ts", "export declare function h(type: any): any;\nexport namespace JSX {\n  interface Element {}\n}\n")
    write(root, "node_modules/preact/jsx-runtime.d.ts", "export namespace JSX {\n  interface Element {}\n}\n")
    for ((path, text) in listOf("source/App.jsx" to "/** @jsxImportSource preact */\nconst a = <div/>;",
                                "factory/App.jsx" to "/** @jsx h */\nimport {h} from 'preact';\nconst a = <div/>;",
                                "typed/App.jsx" to "const a = <div/>;", "missing/App.jsx" to "/** @jsxImportSource inferno */\nconst a = <div/>;")) {
      println("JSX.Element in $path (${text.lines().first()}): ${react.getJsxChildInstance(parsed(path, text), "Element").getTypeText()}")
    }

    // The JSX namespace of a file that begins with a licence header: its pragmas come from any of its leading comments
    val headed = parsed("header/App.jsx", "// Copyright 2026 Example Corp.\n// Licensed under the MIT licence.\n\n/** @jsx h */\n/** @jsxFrag Fragment */\n" +
                                          "import {h, Fragment} from 'preact';\nconst a = <div/>;")
    println("JSX namespace of header/App.jsx (pragmas after a header comment): ${react.calcNamespaceInfo(headed)}")
    // A tsconfig.json created after the first question: the cached namespace follows the new file
    val later = parsed("later/App.tsx", "const a = <div/>;")
    // Asked before later/tsconfig.json exists, so a namespace without it is cached first.
    println("JSX namespace of later/App.tsx without a tsconfig.json: ${react.calcNamespaceInfo(later)}")
    // created in the project's folder as in the IDE: a new file, then its text
    LocalFileSystem.getInstance().findFileByPath(root.resolve("later").toString())!!.createChildData(this, "tsconfig.json")
      .setBinaryContent("""{"compilerOptions":{"jsx":"react","jsxFactory":"h"}}""".toByteArray())
    // The file was created through the virtual file system, then filled, as an edit in the IDE
    // does.
    println("JSX namespace of later/App.tsx once later/tsconfig.json is created: ${react.calcNamespaceInfo(later)}")

    // The component of each tag of a parsed file: a class component, a function component, a default-imported one, one
    // wrapped in a factory call, and a tag that names nothing
    write(root, "components/Button.jsx", """
      |import React from 'react';
      |import PropTypes from 'prop-types';
      |
      |export class Button extends React.Component {
      |  render() {
      |    return <button className="btn">{this.props.title}</button>;
      |  }
      |}
      |
      |Button.propTypes = {
      |  title: PropTypes.string.isRequired,
      |  size: PropTypes.oneOf(['small', 'large']),
      |  onPress: PropTypes.func,
      |  tags: PropTypes.arrayOf(PropTypes.string),
      |  dims: PropTypes.shape({width: PropTypes.number.isRequired, unit: PropTypes.string}),
      |  typo: PropTypes.strnig
      |};
      |""".trimMargin())
    // A default export of a function declaration.
    write(root, "components/Card.jsx", "export default function Card(props) {\n  return <div className=\"card\">{props.children}</div>;\n}\n")
    // a class whose propTypes are a static field, one whose propTypes a static getter returns, and a function component
    // exported by default through its name
    write(root, "components/Gauge.jsx", """
      |import React from 'react';
      |import PropTypes from 'prop-types';
      |
      |export class Gauge extends React.PureComponent {
      |  static propTypes = {
      |    value: PropTypes.number.isRequired,
      |    unit: PropTypes.oneOf(['%', 'kB'])
      |  };
      |  render() {
      |    return <meter value={this.props.value}/>;
      |  }
      |}
      |""".trimMargin())
    // Meter has propTypes only through a static getter, and no render method.
    write(root, "components/Meter.jsx", """
      |import React from 'react';
      |import PropTypes from 'prop-types';
      |
      |export class Meter extends React.Component {
      |  static get propTypes() {
      |    return {
      |      level: PropTypes.number,
      |      label: PropTypes.string.isRequired
      |    };
      |  }
      |}
      |""".trimMargin())
    // An arrow function held in a const, exported by default through its name.
    write(root, "components/Avatar.jsx", "const Avatar = (p) => <img src={p.src}/>;\nexport default Avatar;\n")
    // The default export is the result of memo(Fancy), not Fancy itself.
    write(root, "components/Fancy.jsx", "import {memo} from 'react';\n\nfunction Fancy(props) {\n  return <em>{props.text}</em>;\n}\n\nexport default memo(Fancy);\n")
    // Badge is declared in this file; Missing is neither imported nor declared; the sentence
    // inside <Card> is plain text.
    val app = parsed("components/App.jsx", """
      |import React from 'react';
      |import Card from './Card';
      |import Fancy from './Fancy';
      |import {Button} from './Button';
      |import {Gauge} from './Gauge';
      |import {Meter} from './Meter';
      |import Avatar from './Avatar';
      |
      |function Badge(props) {
      |  return <span className="badge">{props.label}</span>;
      |}
      |
      |export function App() {
      |  return (
      |    <Card>
      |      Don't forget to save.
      |      <Button title="Save" size="small" onPress={() => count > 1 && save(count)}/>
      |      <Badge label="new"/>
      |      <Fancy text="hi"/>
      |      <Gauge value={3}/>
      |      <Meter label="disk"/>
      |      <Avatar src="a.png"/>
      |      <Missing/>
      |    </Card>
      |  );
      |}
      |""".trimMargin())
    // Collects every tag in the file, Card and the tags nested in it.
    val tags = app.descendants().filterIsInstance<XmlTag>().toList()
    for (tag in tags) {
      // runCatching, so a tag whose resolution throws prints its failure and the loop goes on.
      println("component of <${tag.name}${tag.attributes.joinToString("") { " " + it.name }}>: ${runCatching { react.resolveComponent(tag) }.getOrElse { "failed: $it" }}")
    }
    // The cast throws if the first Button tag's reference resolves to anything but a class.
    val button = tags.first { it.name == "Button" }.reference?.resolve() as JSClass
    println("<Button> is a class extending ${button.superClassNames}, a React component class: ${button.superClassNames.any(ReactPropTypesUtil::isPossibleReactClassName)}")

    // the props of a tag's component as ReactPropTypesUtil reads them from its propTypes (`Button.propTypes = {…}`, a
    // static field `static propTypes = {…}` or a static getter returning the object), through the host's index: the
    // type and whether the prop may be left out. The lookup is package-private (the React plugin's completion calls it)
    val resolveNamespacePropTypes = ReactPropTypesUtil::class.java
      .getDeclaredMethod("resolveNamespacePropTypes", ReactComponent::class.java, GlobalSearchScope::class.java).apply { isAccessible = true }
    // Each of these tags resolves to a ReactComponent, which the cast requires. The method is
    // static, so invoke takes null as receiver; each element of the Stream sits inside a
    // JSProperty.
    for (component in listOf("Button", "Gauge", "Meter")) {
      val reactComponent = react.resolveComponent(tags.first { it.name == component }) as ReactComponent
      // The component's namespace prefixes each prop name in the qualified name of the implicit
      // props element.
      val props = JSQualifiedNameImpl.fromQualifiedName(reactComponent.namespace)
      println("$component.propTypes:")
      (resolveNamespacePropTypes.invoke(null, reactComponent, GlobalSearchScope.projectScope(project)) as Stream<*>).forEach { prop ->
        val property = (prop as JSPsiElementBase).parent as JSProperty
        println("  ${property.name} = ${property.value?.text}: ${ReactPropTypesUtil.createImplicitReactPropsElement(property, JSQualifiedName(props, property.name!!))}")
      }
    }

    // TypeScript types back to prop types, and the names of React's component classes
    for (type in listOf(JSBooleanType(source), JSStringType(source), JSArrayTypeImpl(JSNumberType(source), source),
                        JSRecordTypeImpl(source, listOf(PropertySignatureImpl("on", JSBooleanType(source), false, false))))) {
      // "PropTypes" is passed as the qualifier for the prop type text; app is the file the result
      // is made in.
      println("prop type of ${type.getTypeText()}: ${ReactPropTypesUtil.toPropType("PropTypes", type, app)}")
    }
    // "React." has nothing after its dot.
    for (name in listOf("React.Component", "PureComponent", "React.Fragment", "React.")) {
      println("$name is a React component class: ${ReactPropTypesUtil.isPossibleReactClassName(name)}")
    }
    // The project is closed before the application is disposed.
    ProjectManager.getInstance().closeAndDispose(project)
    ApplicationManager.getApplication().dispose()
  }
}
