package examples

import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilderFactory
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.lang.qml.parsing.QmlParser
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.backend.documentation.PsiDocumentationTargetProvider
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.TreeElement
import java.nio.file.Files

/**
 * 016_qml: QML files on disk parsed as the host parses them, through the registered file type and parser definition:
 * QML declarations and bindings outside functions, JavaScript inside them; a piece parsed in the context of an element inside a function
 * counts as inside a function; the documentation target of a QML element, handed out by the registered provider.
 */
object Part016 {
  /**
   * Lazy, so the extension list is read on first use; single throws unless exactly one parser
   * definition's file node type belongs to the language with id QML.
   */
  private val definition by lazy {
    ExtensionPointName<ParserDefinition>("com.intellij.lang.parserDefinition").extensionList.single { it.getFileNodeType().language?.id == "QML" }
  }

  /**
   * A new builder over the given text on each call; the lexer is made with no project.
   */
  private fun builder(text: String) = PsiBuilderFactory.getInstance().createBuilder(definition, definition.createLexer(null), text)

  /** The error nodes the parser left: the text of each, or where something it expected is missing. */
  private fun errors(node: TreeElement): List<String> =
    if (node.elementType.toString() == "ERROR_ELEMENT") listOf(if (node.text.isEmpty()) "something missing at offset ${node.startOffset}" else "'${node.text}'")
    else node.children.flatMap { errors(it) }

  @JvmStatic
  fun main(args: Array<String>) {
    val main = "Item { width: 100; function area() { return width * height } }"
    // The Rectangle binding ends after "min +" with nothing to add, so the function on the next
    // line follows an error.
    val levels = "import QtQuick 2.0\nItem {\n  Rectangle { value: min +        }\n  function level() { return value * 2 }\n}\n"
    val dir = Files.createTempDirectory("part016")
    val inputs = listOf("main.qml" to main, "Button.qml" to "Rectangle { color: 'red'; Text { text: label } }", "broken.qml" to "Item { function f() { x: 1 } }",
                        "Counter.qml" to "Rectangle { color: count > 3 ? \"green\" : \"gray\"; opacity: -0.5; sizes: [1, 2]; " +
                                         "function step(next) { return { value: next, done: !next } } onClicked: items.forEach(i => log(i[0])) }",
                        "unfinished.qml" to "Item { height: ; width: 2", "levels.qml" to levels)
    inputs.forEach { (name, text) -> Files.writeString(dir.resolve(name), text) }
    val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!
    // the host's PSI manager parses each .qml file on disk with the parser definition of the language its file type names
    val files = inputs.map { (name, _) -> PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name))!!) as JSFileImpl }
    for (file in files) {
      println("QML file ${file.virtualFile.name} (${file.language.id}): ${file.text}")
      Part003.printTree(file.getTreeElement() as TreeElement, "  ")
      println("  errors at: ${errors(file.getTreeElement() as TreeElement).ifEmpty { listOf("none") }}")
    }

    // Files keep the order of inputs, so this is main.qml, and offsets into the main string are
    // offsets into its text.
    val file = files.first()
    for (at in listOf("height", "100")) {
      // indexOf takes the first match: "height" occurs only inside area(), and "100" only in the
      // width binding outside it.
      val context = file.findElementAt(main.indexOf(at))!!
      // Each pass parses the same piece on a fresh builder, so only the context differs between
      // the two lines printed.
      val parser = QmlParser(builder("width + 1"))
      parser.fillBuilderDataFromContext(context)
      println("a piece parsed at '${context.text}': inside a JS function = ${parser.isInsideJsFunction}")
    }

    // the documentation popup asks the registered target provider, then the target for its presentation and HTML
    val provider = ExtensionPointName<PsiDocumentationTargetProvider>("com.intellij.platform.backend.documentation.psiTargetProvider").extensionList.single()
    // the function below a line with an error (levels.qml) is found at its name as well
    for (element in listOf(file.findElementAt(main.indexOf("area"))!!, file.findElementAt(main.indexOf("width"))!!, files.last().findElementAt(levels.indexOf("level"))!!)) {
      // The "width" offset is its first match, the width binding, not the use inside area().
      val target = provider.documentationTarget(element, element)!!
      val presentation = target.createPointer().dereference()!!.computePresentation()
      println("documentation target '${presentation.presentableText}' in ${presentation.locationText}: " +
              (target.computeDocumentation()?.content?.html ?: "no HTML (no declaration)"))
    }
    // PsiElementBase("x") belongs to no file and no original element is given; the target is
    // printed without !!, so null shows as null.
    println("an element of no QML file: target ${provider.documentationTarget(PsiElementBase("x"), null)}")
    // The project is closed before the application it lives in is disposed.
    ProjectManager.getInstance().closeAndDispose(project)
    ApplicationManager.getApplication().dispose()
  }
}
