package examples

import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilderFactory
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.qml.QmlLanguageDialect
import com.intellij.lang.qml.parsing.QmlParser
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.testFramework.LightVirtualFile
import java.nio.file.Files

/**
 * 016_qml: QML files parsed as the host parses them, through the registered parser definition: QML declarations and
 * bindings outside functions, JavaScript inside them; a piece parsed in the context of an element inside a function
 * counts as inside a function; the documentation target of a QML element, handed out by the registered provider.
 */
object Part016 {
  private val definition by lazy {
    ExtensionPointName<ParserDefinition>("com.intellij.lang.parserDefinition").extensionList.single { it.getFileNodeType().language?.id == "QML" }
  }

  private fun builder(text: String) = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), text)

  private fun parse(text: String) = definition.createParser(null).parse(definition.getFileNodeType(), builder(text)) as TreeElement

  @JvmStatic
  fun main(args: Array<String>) {
    val main = "Item { width: 100; function area() { return width * height } }"
    val inputs = listOf(main, "Rectangle { color: 'red'; Text { text: label } }", "Item { function f() { x: 1 } }")
    for (text in inputs) {
      println("QML: $text")
      Part003.printTree(parse(text), "  ")
    }

    val project = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("part016").toString())!!
    val file = JSFileImpl(project, LightVirtualFile("main.qml", main), QmlLanguageDialect.getInstance(), parse(main))
    for (at in listOf("height", "100")) {
      val context = file.findElementAt(main.indexOf(at))!!
      val parser = QmlParser(builder("width + 1"))
      parser.fillBuilderDataFromContext(context)
      println("a piece parsed at '${context.text}': inside a JS function = ${parser.isInsideJsFunction}")
    }

    // the documentation popup asks the registered target provider, then the target for its presentation and HTML
    val provider = ExtensionPointName<PsiDocumentationTargetProvider>("com.intellij.platform.backend.documentation.psiTargetProvider").extensionList.single()
    for (element in listOf(file.findElementAt(main.indexOf("area"))!!, file.findElementAt(main.indexOf("width"))!!)) {
      val target = provider.documentationTarget(element, element)!!
      val presentation = target.createPointer().dereference()!!.computePresentation()
      println("documentation target '${presentation.presentableText}' in ${presentation.locationText}: " +
              (target.computeDocumentation()?.content?.html ?: "no HTML (no declaration)"))
    }
    println("an element of no QML file: target ${provider.documentationTarget(PsiElementBase("x"), null)}")
    ProjectManager.getInstance().closeAndDispose(project)
    ApplicationManager.getApplication().dispose()
  }
}
