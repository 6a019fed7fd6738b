/*
 * Checks the JavaScript parser through the PSI it builds. Each case writes a script into a
 * temporary project folder and loads it as a JSFileImpl through the PSI manager. It then either
 * queries typed PSI elements or compares a compact text rendering of the node tree. The rendering
 * exposes precedence, nesting and where error nodes land, so any change in how the parser groups
 * operators or recovers from errors shows up as a string difference.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.javascript.psi.JSArgumentsHolder
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.util.PsiTreeUtil
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files

class JavaScriptParserTest {
  /**
   * JUnit makes a new instance for each test, so every test gets its own folder and project, and
   * close disposes that project afterwards.
   */
  private val dir = Files.createTempDirectory("parser")
  private val project = ProjectManager.getInstance().loadAndOpenProject(dir.toString())!!

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /**
   * Writes the text to disk and loads it through the virtual file system, so the PSI comes from
   * the platform's normal parse of the file. Writing again under the same name overwrites the
   * earlier file.
   */
  private fun parsed(text: String, name: String = "a.js"): JSFileImpl {
    val path = Files.writeString(dir.resolve(name), text)
    return PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(path.toString())!!) as JSFileImpl
  }

  /**
   * Every element of type T, in pre-order traversal, so an outer element comes before the elements
   * nested in it.
   */
  private inline fun <reified T : PsiElement> JSFileImpl.all(): List<T> = SyntaxTraverser.psiTraverser(this).filter(T::class.java).toList()

  /** The tree as nested node types, `TYPE(child child)`, tokens as their text, an error node as `ERROR`. */
  private fun shape(node: TreeElement): String = when {
    // Error nodes are tested first, so an empty error element shows as ERROR rather than as its
    // empty text.
    node.elementType.toString() == "ERROR_ELEMENT" -> "ERROR"
    // Leaves print their text, so keywords, names and punctuation appear as written. Inner nodes
    // print their type without "_EXPRESSION", so REFERENCE_EXPRESSION shows as REFERENCE.
    node.children.isEmpty() -> node.text
    else -> node.elementType.toString().removeSuffix("_EXPRESSION") + "(" + node.children.joinToString(" ") { shape(it) } + ")"
  }

  /**
   * Naming each file by its text's hash keeps snippets within one test from overwriting each
   * other. The file node's own wrapper is stripped, which leaves only the top-level statements.
   */
  private fun shape(text: String) = shape(parsed(text, "${text.hashCode()}.js").getTreeElement() as TreeElement).removePrefix("FILE:ECMAScript 6(").removeSuffix(")")

  @Test
  fun `literals, index access, qualifiers and arrow functions become the PSI their callers look for`() {
    // One construct for each PSI kind the assertions look up. The object literal mixes a plain
    // key, a quoted key, a shorthand and the keyword default used as a key.
    val file = parsed("const props = {name: PropTypes.string.isRequired, 'size': sizes[0], done, default: m.default};\nconst ids = [1, f(2, 3), -x];\n" +
                      "items.forEach(i => log(i));\nconst add = (a, b) => { return a + b };\nconst plain = function () {};\n")
    val literal = file.all<JSObjectLiteralExpression>().single()
    assertEquals(listOf("name", "size", "done", "default"), literal.properties.map { it.name })
    assertEquals(listOf(false, false, true, false), literal.properties.map { it.isShorthanded })
    assertEquals("m", (literal.findProperty("default")!!.value as JSReferenceExpression).qualifier?.text)
    val required = literal.findProperty("name")!!.value as JSReferenceExpression
    // Walks PropTypes.string.isRequired outward along its qualifiers and records each reference's
    // qualifier text, ending with null at the bare PropTypes.
    assertEquals(listOf("PropTypes.string", "PropTypes", null), generateSequence(required) { it.qualifier as? JSReferenceExpression }.map { it.qualifier?.text }.toList())
    val index = literal.findProperty("size")!!.value as JSIndexedPropertyAccessExpression
    assertEquals(listOf("sizes", "0"), listOf(index.qualifier?.text, index.indexExpression?.text))
    assertEquals(listOf("1", "f(2, 3)", "-x"), file.all<JSArrayLiteralExpression>().single().expressions.map { it.text })
    // The forEach callback and add are arrows and the function expression is not; all three come
    // in document order.
    assertEquals(listOf(true, true, false), file.all<JSFunctionExpression>().map { it.isArrowFunction })
    assertEquals(listOf(listOf("i"), listOf("a", "b"), emptyList()), file.all<JSFunctionExpression>().map { f -> f.getParameters().map { it.name } })
  }

  @Test
  fun `prefix operators bind tightest, the conditional below or and above assignment, nested conditionals to the right`() {
    // Reads as x = (((!a) || b) ? (-1) : (c ? 2 : (i++))): the ! binds to a before ||, the
    // conditional takes the whole || as its test, and the second conditional nests in the else
    // branch.
    assertEquals("EXPRESSION_STATEMENT(ASSIGNMENT(DEFINITION(REFERENCE(x)) = CONDITIONAL(BINARY(PREFIX(! REFERENCE(a)) || REFERENCE(b)) ? PREFIX(- LITERAL(1)) : " +
                 "CONDITIONAL(REFERENCE(c) ? LITERAL(2) : POSTFIX(REFERENCE(i) ++)))) ;)", shape("x = !a || b ? -1 : c ? 2 : i++;"))
    // Index and member access chain left to right before the *, and a parenthesised arrow parses
    // as one FUNCTION node inside PARENTHESIZED.
    assertEquals("EXPRESSION_STATEMENT(BINARY(REFERENCE(INDEXED_PROPERTY_ACCESS(REFERENCE(a) [ LITERAL(0) ]) . b) * PARENTHESIZED(( FUNCTION(" +
                 "PARAMETER_LIST(( FORMAL_PARAMETER(c) )) => REFERENCE(c)) ))))", shape("a[0].b * ((c) => c)"))
  }

  @Test
  fun `operators' expressions are expressions of their kind, as initializers, values, elements and arguments`() {
    val file = parsed("const flag = !props.done, kind = typeof props === \"object\", pick = flag ? a : b, n = (i++);\n" +
                      "const o = {count: +n, ids: [1, 2, [3, 4], -5]};\nh(a + b, 2);\n")
    // take(4) keeps the four declarators of the first statement, whose initializers are of four
    // different kinds, in order.
    assertEquals(listOf("PREFIX_EXPRESSION", "BINARY_EXPRESSION", "CONDITIONAL_EXPRESSION", "PARENTHESIZED_EXPRESSION"),
                 file.all<JSVariable>().take(4).map { it.initializerOrStub!!.node!!.elementType.toString() })
    val literal = file.all<JSObjectLiteralExpression>().single()
    assertEquals("+n", literal.findProperty("count")!!.value!!.text)
    assertEquals(listOf("1", "2", "[3, 4]", "-5"), (literal.findProperty("ids")!!.value as JSArrayLiteralExpression).expressions.map { it.text })
    // The file has one call, so single() also fails if any other node were taken as an arguments
    // holder.
    assertEquals(listOf("a + b", "2"), file.all<JSArgumentsHolder>().single().arguments.map { it.text })
  }

  @Test
  fun `a script with errors keeps its text in the PSI, and offsets after an error find their elements`() {
    // The broken assignment sits between valid statements, and the class at the end never gets its
    // closing brace.
    val text = "let total = 1;\nx =      ;\ntotal++;\nconst price = total * 2;\nclass K { get size() { return 1 }\n"
    val file = parsed(text)
    // The text round-trips exactly, errors included, so offsets into the source are also offsets
    // into the PSI.
    assertEquals(text, file.text)
    // findElementAt returns the leaf at an offset. Here that is the name token where each word
    // begins, after the error.
    assertEquals(listOf("total", "price"), listOf("total++", "price").map { file.findElementAt(text.indexOf(it))!!.text })
  }

  @Test
  fun `a missing expression, colon or closing brace leaves an error node where it is missing`() {
    // A missing operand becomes an empty ERROR in its place. A conditional with no colon gets two
    // of them, one for the colon and one for the else branch.
    assertEquals("EXPRESSION_STATEMENT(ASSIGNMENT(DEFINITION(REFERENCE(x)) = ERROR) ;) EXPRESSION_STATEMENT(CONDITIONAL(REFERENCE(a) ? REFERENCE(b) ERROR ERROR))",
                 shape("x = ; a ? b"))
    // The missing closing brace leaves its ERROR at the end of the innermost block still open, the
    // function body.
    assertEquals("FUNCTION_DECLARATION(function f PARAMETER_LIST(( )) BLOCK_STATEMENT({ RETURN_STATEMENT(return OBJECT_LITERAL({ PROPERTY(v : ERROR) })) ERROR))",
                 shape("function f() { return {v: }"))
    // The method's own block closes, so the ERROR for the class's missing brace lands in the class
    // node after it.
    assertEquals("CLASS(class K EXTENDS_LIST(extends REFERENCE(REFERENCE(React) . Component)) { FUNCTION_DECLARATION(render PARAMETER_LIST(( )) " +
                 "BLOCK_STATEMENT({ RETURN_STATEMENT(return LITERAL(1)) })) ERROR)", shape("class K extends React.Component { render() { return 1 }"))
    // An unclosed import list keeps its specifier and ends the named imports with ERROR.
    assertEquals("IMPORT_DECLARATION(import NAMED_IMPORTS({ IMPORT_SPECIFIER(a) ERROR))", shape("import {a"))
    // the error stays in the node missing its `)`, out of the call that starts where it is missing
    assertEquals("EXPRESSION_STATEMENT(ASSIGNMENT(DEFINITION(REFERENCE(x)) = PARENTHESIZED(( REFERENCE(a) ERROR))) " +
                 "EXPRESSION_STATEMENT(CALL(REFERENCE(h) ARGUMENT_LIST(( LITERAL(1) ))))", shape("x = (a\nh(1)"))
    // hasErrorElements separates the two scripts by the error node alone.
    assertEquals(listOf(true, false), listOf("x = ;", "x = 1;").map { PsiTreeUtil.hasErrorElements(parsed(it, "${it.hashCode()}.js")) })
  }

  @Test
  fun `an extends list holds dotted names, implements names no keyword, and import type binds no name type`() {
    val file = parsed("class Button extends React.Component {}\nclass Dog extends Animal implements Pet, Named {}\n" +
                      "import type {Shape} from './lib';\nimport type from './t';\n")
    // superClassNames joins the extends and implements names in order and keeps dotted names
    // whole.
    assertEquals(listOf(listOf("React.Component"), listOf("Animal", "Pet", "Named")), file.all<JSClass>().map { it.superClassNames })
    assertEquals(listOf("React.Component"), file.all<JSClass>().first().extendsList!!.members.map { it.referenceText })
    // After "import type", a brace list binds no names at the declaration itself, while "import
    // type from" binds a default import named type.
    assertEquals(listOf(emptyList(), listOf("type")), file.all<ES6ImportDeclaration>().map { d -> d.importedBindings.map { it.text } })
  }

  @Test
  fun `a getter or setter of a class is one function that knows it is one`() {
    // A method named get with no property name after it is a plain method, not a getter.
    val file = parsed("class Button extends React.Component {\n  static get propTypes() { return {size: PropTypes.string} }\n  set label(v) {}\n  get() {}\n}\n")
    assertEquals(listOf("propTypes", "label", "get"), file.all<JSFunction>().map { (it as PsiNamedElement).name })
    // Each pair is the getter flag to the setter flag.
    assertEquals(listOf(true to false, false to true, false to false), file.all<JSFunction>().map { it.isGetProperty to it.isSetProperty })
  }
}
