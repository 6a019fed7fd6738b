package examples

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSQualifiedName
import com.intellij.lang.javascript.psi.JSReferenceExpression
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
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.xml.XmlTag
import com.intellij.react.ReactJSXImplementation
import com.intellij.react.ReactPropTypesUtil
import java.nio.file.Files
import java.nio.file.Path

// Part 019_react: the React JSX implementation, registered by 019's plugin.xml, asked as the JavaScript plugin asks it;
// and the prop-types helpers, called as the React completion and inspections call them.
object Part019 {
  private class Source(project: Project, path: Path, vararg children: PsiElementBase) :
    PsiFileBase(project, LocalFileSystem.getInstance().findFileByPath(path.toString())!!, PlainTextLanguage.INSTANCE, *children), JSFile

  private class Reference(val qualifierElement: Reference?, name: String) :
    PsiElementBase(*listOfNotNull(qualifierElement, qualifierElement?.let { PsiElementBase(".") }, PsiElementBase(name)).toTypedArray()),
    JSReferenceExpression {
    override val qualifier: JSExpression? get() = qualifierElement
  }

  private class Call(method: Reference, vararg args: PsiElementBase) :
    PsiElementBase(method, PsiElementBase("("), *args, PsiElementBase(")")), JSCallExpression {
    override val methodExpression: JSExpression = method
    override val arguments: Array<JSExpression> get() = children.drop(2).filterIsInstance<JSExpression>().toTypedArray()
  }

  private class Property(override val name: String, override val value: JSExpression) :
    PsiElementBase(PsiElementBase(name), PsiElementBase(": "), value as PsiElementBase), JSProperty {
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  private class ObjectLiteral(vararg properties: Property) : PsiElementBase(PsiElementBase("{"), *properties, PsiElementBase("}")),
                                                             JSObjectLiteralExpression

  private class Component(override val name: String) : PsiElementBase(PsiElementBase("class $name")), JSClass {
    override val isInterface: Boolean get() = false
    override val superClassNames: List<String> get() = listOf("React.Component")
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  private class Tag(override val name: String, private val target: PsiElement?) : PsiElementBase(PsiElementBase("<$name/>")), XmlTag {
    override val references: Array<PsiReference> get() = arrayOf(object : PsiReference { override fun resolve() = target })
  }

  /** `PropTypes.string.isRequired` as the reference chain the parser makes. */
  private fun chain(text: String): Reference = text.split('.').fold(null as Reference?) { qualifier, name -> Reference(qualifier, name) }!!

  private fun write(dir: Path, name: String, text: String): Path = dir.resolve(name).also { Files.createDirectories(it.parent); Files.writeString(it, text) }

  @JvmStatic
  fun main(args: Array<String>) {
    // the IDE's own config folder, where the package.json manager keeps the files it knows
    if (System.getProperty("idea.config.path") == null) System.setProperty("idea.config.path", Files.createTempDirectory("part019-config").toString())
    val react = JSXImplementation.EP_NAME.extensionList.single { it is ReactJSXImplementation }
    val root = Files.createTempDirectory("part019")
    val project = ProjectManager.getInstance().loadAndOpenProject(root.toString())!!
    // a file written to disk, as the project's PSI manager parses it
    fun parsed(path: String, text: String) = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(write(root, path, text).toString())!!)!!

    // Whether JSX needs `import React`: React 17 and later bring their own runtime
    for ((folder, packageJson) in listOf("react17" to """{"dependencies":{"react":"^17.0.2"}}""",
                                         "react16" to """{"dependencies":{"react":"16.14.0"}}""",
                                         "plain" to null, "broken" to """{"dependencies": react 17""")) {
      packageJson?.let { write(root, "$folder/package.json", it) }
      val file = parsed("$folder/App.jsx", "<App/>")
      println("JSX in $folder: namespace import required ${react.isNamespaceImportRequired(file)}")
    }

    // The JSX namespace: the @jsx pragma, then tsconfig's jsxFactory, then Preact or Solid in package.json
    write(root, "ts/tsconfig.json", """{"compilerOptions":{"jsx":"react","jsxFactory":"React.createElement"}}""")
    write(root, "preact/package.json", """{"dependencies":{"preact":"10.0.0","solid-js":"1.0.0"}}""")
    val namespaced = listOf("pragma/App.jsx" to "/** @jsx preact.h */\n/** @jsxFrag preact.Fragment */\nconst a = <div/>;", "ts/App.tsx" to "<App/>",
                            "preact/App.jsx" to "<App/>", "plain/App.jsx" to "<App/>").associate { (path, text) -> path to parsed(path, text) }
    for ((path, file) in namespaced) {
      println("JSX namespace of $path: ${react.calcNamespaceInfo(file)}")
    }
    // the namespace is cached until a file it was read from changes, or the host tells the package.json manager of an edit
    write(root, "ts/tsconfig.json", """{"compilerOptions":{"jsx":"react","jsxFactory":"h"}}""")
    println("JSX namespace of ts/App.tsx after its tsconfig.json names h: ${react.calcNamespaceInfo(namespaced.getValue("ts/App.tsx"))}")
    write(root, "preact/package.json", """{"dependencies":{"solid-js":"1.0.0"}}""")
    println("JSX namespace of preact/App.jsx after its package.json drops preact, untold: ${react.calcNamespaceInfo(namespaced.getValue("preact/App.jsx"))}")
    PackageJsonFileManager.getInstance(project).onPackageJsonContentChanged(LocalFileSystem.getInstance().findFileByPath(root.resolve("preact/package.json").toString())!!)
    println("JSX namespace of preact/App.jsx after the host tells of the edit: ${react.calcNamespaceInfo(namespaced.getValue("preact/App.jsx"))}")
    val source = JSTypeSource.EMPTY
    println("JSX.Element from a module: ${ReactJSXImplementation.withQualifier(JSImportType("import('preact').JSX", source, JSTypeContext.STATIC), "Element").getTypeText()}")
    // JSX.Element: from the JSX namespace of the module @jsxImportSource names, or of the module the @jsx factory is imported
    // from, or the global one that installed typings declare
    write(root, "typed/node_modules/@types/react/index.d.ts", "declare global {\n  namespace JSX {\n    interface Element {}\n  }\n}\n")
    write(root, "node_modules/preact/package.json", """{"name":"preact","types":"src/index.d.ts"}""")
    write(root, "node_modules/preact/src/index.d.ts", "export declare function h(type: any): any;\nexport namespace JSX {\n  interface Element {}\n}\n")
    write(root, "node_modules/preact/jsx-runtime.d.ts", "export namespace JSX {\n  interface Element {}\n}\n")
    for ((path, text) in listOf("source/App.jsx" to "/** @jsxImportSource preact */\nconst a = <div/>;",
                                "factory/App.jsx" to "/** @jsx h */\nimport {h} from 'preact';\nconst a = <div/>;",
                                "typed/App.jsx" to "const a = <div/>;", "missing/App.jsx" to "/** @jsxImportSource inferno */\nconst a = <div/>;")) {
      println("JSX.Element in $path (${text.lines().first()}): ${react.getJsxChildInstance(parsed(path, text), "Element").getTypeText()}")
    }

    // The component of a tag: a class, and a factory call whose component can't be found
    val file = Source(project, root.resolve("plain/App.jsx"), Component("Button"), Call(Reference(null, "connect")))
    for (tag in listOf(Tag("Button", file.children[0]), Tag("Panel", file.children[1]), Tag("Missing", null))) {
      println("component of <${tag.name}/>: ${runCatching { react.resolveComponent(tag) }.getOrElse { "failed: $it" }}")
    }

    // propTypes entries: the type and whether the prop may be left out
    val props = listOf("title" to chain("PropTypes.string.isRequired"), "count" to chain("PropTypes.number"),
                       "size" to Call(chain("PropTypes.shape"), ObjectLiteral(Property("width", chain("PropTypes.number.isRequired")),
                                                                              Property("unit", chain("PropTypes.string")))),
                       "tags" to Call(chain("PropTypes.arrayOf"), chain("PropTypes.string")),
                       "typo" to chain("PropTypes.strnig"))
    for ((name, value) in props) {
      val property = Property(name, value)
      ObjectLiteral(property)
      println("propTypes.$name = ${value.text}: ${ReactPropTypesUtil.createImplicitReactPropsElement(property, JSQualifiedName(JSQualifiedName(null, "Button.props"), name))}")
    }

    // TypeScript types back to prop types, and the names of React's component classes
    for (type in listOf(JSBooleanType(source), JSStringType(source), JSArrayTypeImpl(JSNumberType(source), source),
                        JSRecordTypeImpl(source, listOf(PropertySignatureImpl("on", JSBooleanType(source), false, false))))) {
      println("prop type of ${type.getTypeText()}: ${ReactPropTypesUtil.toPropType("PropTypes", type, file)}")
    }
    for (name in listOf("React.Component", "PureComponent", "React.Fragment", "React.")) {
      println("$name is a React component class: ${ReactPropTypesUtil.isPossibleReactClassName(name)}")
    }
    ProjectManager.getInstance().closeAndDispose(project)
    ApplicationManager.getApplication().dispose()
  }
}
