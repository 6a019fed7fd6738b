// Stand-in for the JavaScript plugin's PSI file: elements over the tree its parser built from the file's text: a
// function node becoming a JSFunction with its parameters (a getter or setter knowing it is one, a function expression
// knowing whether it is an arrow function), a variable a JSVariable, a reference a JSReferenceExpression with its
// qualifier (a bare name resolving to its declaration in the scopes around it), an object literal a
// JSObjectLiteralExpressionImpl with its properties, array literals, index access, operators' expressions, a class a
// JSClass with its extends list, field statements and fields (with their values), an import its bindings,
// specifiers and from clause (the module it names is the file the project's PSI manager holds at that path),
// `export default` what it exports, an assignment what it defines, a return what it returns, a JSX tag an XmlTag with
// its attributes, an error node a PsiErrorElement; a token a leaf of its type.
package com.intellij.lang.javascript.psi.impl

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6FromClause
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.ecmascript6.psi.impl.ES6FieldStatementImpl
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.psi.JSArgumentsHolder
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSParameterListElement
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSQualifiedName
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember
import com.intellij.lang.javascript.psi.resolve.JSResolveResult
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.psi.ResolveResult
import com.intellij.psi.TokenType
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.descendants
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlElementType
import com.intellij.psi.xml.XmlTag

/**
 * The elements are built once, in the constructor, from the file's bytes decoded as UTF-8; the
 * tree's offsets index into that text.
 */
open class JSFileImpl(project: Project, virtualFile: VirtualFile, language: Language, private val tree: TreeElement) :
  PsiFileBase(project, virtualFile, language, *elements(tree, String(virtualFile.contentsToByteArray()))), JSFile {

  fun getTreeElement(): ASTNode? = tree

  /**
   * A token or a run of white space, which is its own node.
   */
  private class Leaf(text: String, override val elementType: IElementType) : PsiElementBase(text), ASTNode {
    override val node: ASTNode get() = this
  }

  /** Where the parser found something missing, or text it could not read. */
  private class ErrorElement(text: String) : PsiErrorElement(if (text.isEmpty()) "something expected" else "unexpected $text", text), ASTNode {
    override val elementType: IElementType get() = JSElementTypes.ERROR_ELEMENT
    override val node: ASTNode get() = this
  }

  /** An element whose name is its first identifier token. */
  private open class Named(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), PsiNamedElement {
    /**
     * Only the first identifier child counts: in `get name()` the remapped keyword is skipped, and
     * in `export function f` the modifier list is not an identifier.
     */
    open fun getNameIdentifier(): PsiElement? = children.firstOrNull { (it as? ASTNode)?.elementType == JSTokenTypes.IDENTIFIER }
    override val name: String? get() = getNameIdentifier()?.text
  }

  private open class JSFunctionImpl(children: List<PsiElementBase>, node: ASTNode) : Named(children, node), JSFunction, JSAttributeListOwner {
    override val parameterList: JSParameterList? get() = children.filterIsInstance<JSParameterList>().firstOrNull()
    /**
     * Only parameter children count; parentheses, commas and white space are skipped. No parameter
     * list gives an empty array.
     */
    override fun getParameters(): Array<JSParameterListElement> = parameterList?.children?.filterIsInstance<JSParameter>()?.toTypedArray() ?: emptyArray()
    override val attributeList: JSAttributeList? get() = children.filterIsInstance<JSAttributeList>().firstOrNull()
    /**
     * Known by the token parseClassMember remapped; a plain `get` identifier does not count.
     */
    override fun isGetProperty() = children.any { (it as? ASTNode)?.elementType == JSTokenTypes.GET_KEYWORD }
    override fun isSetProperty() = children.any { (it as? ASTNode)?.elementType == JSTokenTypes.SET_KEYWORD }
  }

  /** A function expression; an arrow function has its `=>`. */
  private class JSFunctionExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : JSFunctionImpl(children, node), JSFunctionExpression {
    /**
     * The `=>` is a direct child because parseArrowFunction reads it inside the function node.
     */
    override val isArrowFunction: Boolean get() = children.any { (it as? ASTNode)?.elementType == JSTokenTypes.EQGT }
  }

  private class JSParameterImpl(children: List<PsiElementBase>, node: ASTNode) : Named(children, node), JSParameter, JSVariable {
    override val typeElement: PsiElement? get() = null
    override val namespace: JSQualifiedName? get() = null
  }

  /** A declaration's modifiers, `export`. */
  private class JSAttributeListImpl(children: List<PsiElementBase>) : PsiElementBase(*children.toTypedArray()), JSAttributeList {
    /**
     * Compared by the lowercased name: EXPORT matches the token text "export".
     */
    override fun hasModifier(modifier: JSAttributeList.ModifierType) = children.any { it.text == modifier.name.lowercase() }
  }

  /** An element that is its own syntax node, of [elementType]; taking it out of the tree takes a comma after it (or else before it) too. */
  private open class Node(children: List<PsiElementBase>, override val elementType: IElementType) : PsiElementBase(*children.toTypedArray()), ASTNode {
    override val node: ASTNode get() = this
    override val psi: PsiElement get() = this

    /**
     * Deleting `b` from `{a, b, c}` takes the ", " after it, giving `{a, c}`. Deleting `c`, with
     * no comma after it, takes the ", " before it, giving `{a, b}`. It needs a parent.
     */
    override fun delete() {
      val siblings = parent!!.children
      val index = siblings.indexOf(this)
      val after = siblings.drop(index + 1).takeWhile { it.text.isBlank() || it.text == "," }
      val separators = if (after.any { it.text == "," }) after else siblings.take(index).takeLastWhile { it.text.isBlank() || it.text == "," }
      separators.forEach { it.delete() }
      super.delete()
    }
  }

  private class ES6ImportDeclarationImpl(children: List<PsiElementBase>) : Node(children, JSStubElementTypes.IMPORT_DECLARATION), ES6ImportDeclaration {
    override val node: ASTNode get() = this
    override val fromClause: ES6FromClause? get() = children.filterIsInstance<ES6FromClause>().firstOrNull()
  }

  private class ES6ExportDeclarationImpl(children: List<PsiElementBase>) : PsiElementBase(*children.toTypedArray()), ES6ImportExportDeclaration {
    override val fromClause: ES6FromClause? get() = children.filterIsInstance<ES6FromClause>().firstOrNull()
  }

  /** `from "./a"`: the file at that path beside this one (with a script extension where it has none), as the project holds it. */
  private class ES6FromClauseImpl(children: List<PsiElementBase>) : PsiElementBase(*children.toTypedArray()), ES6FromClause {
    /**
     * Quotes of any of the three kinds are stripped; with no module text the result is empty.
     */
    override fun resolveReferencedElements(): Collection<PsiElement> =
      referenceText?.let { JSFileReferencesUtil.resolveModuleReference(containingFile, it.trim('"', '\'', '`')) }.orEmpty()
  }

  /** A default import's name, which refers to the default export of the module imported: `export default`, or `default` in `export {f as default}`. */
  private class ES6ImportedBindingImpl(children: List<PsiElementBase>) : Node(children, JSStubElementTypes.IMPORTED_BINDING), ES6ImportedBinding, JSNamedElement {
    /**
     * The text after the last space: `* as ns` gives "ns", `a` gives "a".
     */
    override val name: String get() = text.substringAfterLast(' ')
    override fun getNameIdentifier(): PsiElement? = children.lastOrNull()
    /**
     * A namespace import refers to no single export. Otherwise every default export anywhere in
     * the resolved files counts: an `export default` node, or an alias named `default`.
     */
    override fun findReferencedElements(): Collection<PsiElement> =
      if (isNamespaceImport) emptyList()
      else declaration?.fromClause?.resolveReferencedElements().orEmpty().flatMap { it.descendants() }
        .filter { it is ES6ExportDefaultAssignment || it is ES6ExportSpecifierAlias && it.name == "default" }
    override val references: Array<PsiReference>
      get() = arrayOf(object : PsiReference {
        // Only the first match.
        override fun resolve(): PsiElement? = findReferencedElements().firstOrNull()
        override val element: PsiElement get() = this@ES6ImportedBindingImpl
      })
  }

  /** A name in the braces of an import; without an alias, it declares the name in the file. */
  private class ES6ImportSpecifierImpl(children: List<PsiElementBase>) : Node(children, JSStubElementTypes.IMPORT_SPECIFIER), ES6ImportSpecifier, JSNamedElement {
    /**
     * Two levels up: the braces node, then the import declaration.
     */
    override val declaration: ES6ImportDeclaration? get() = parent?.parent as? ES6ImportDeclaration
    override val name: String get() = declaredName!!
    override fun getNameIdentifier(): PsiElement? = children.firstOrNull()
  }

  private class ES6ImportSpecifierAliasImpl(children: List<PsiElementBase>) : PsiElementBase(*children.toTypedArray()), ES6ImportSpecifierAlias, JSNamedElement {
    override val name: String get() = text
    override fun getNameIdentifier(): PsiElement? = children.firstOrNull()
  }

  /** A name in the braces of an export; it refers to the declaration of that name in its file. */
  private class ES6ExportSpecifierImpl(children: List<PsiElementBase>) : Node(children, JSStubElementTypes.EXPORT_SPECIFIER), ES6ExportSpecifier {
    /**
     * The first child is the exported name: `{a as b}` gives "a".
     */
    override val referenceName: String? get() = children.first().text
    override val referenceNameElement: PsiElement? get() = children.first()
    /**
     * Only top-level declarations: the file's children and the variables of its top-level var
     * statements. `const a = 1; export {a}` finds the variable `a`; several of one name all count.
     */
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> =
      containingFile?.children.orEmpty().flatMap { if (it is JSVarStatement) it.children.toList() else listOf(it) }
        .filter { it is JSNamedElement && it.name == referenceName }
        .map { object : ResolveResult { override val element: PsiElement get() = it } }.toTypedArray()
  }

  private class ES6ExportSpecifierAliasImpl(children: List<PsiElementBase>) : PsiElementBase(*children.toTypedArray()), ES6ExportSpecifierAlias {
    override val name: String get() = text
  }

  private class ES6ExportDefaultAssignmentImpl(children: List<PsiElementBase>) : PsiElementBase(*children.toTypedArray()), ES6ExportDefaultAssignment {
    /**
     * The exported function or class, which owns an attribute list; an exported expression has
     * none.
     */
    override val namedElement: PsiElement? get() = children.firstOrNull { it is JSAttributeListOwner }
    override val expression: JSExpression? get() = children.filterIsInstance<JSExpression>().firstOrNull()
  }

  /** A variable, `a = 1`: its name and the expression after the `=`. */
  private class JSVariableImpl(children: List<PsiElementBase>, node: ASTNode) : Named(children, node), JSVariable {
    /**
     * The name is an identifier leaf, not an expression, so the first expression child is the
     * value after `=`.
     */
    override val initializerOrStub: JSExpression? get() = children.filterIsInstance<JSExpression>().firstOrNull()
  }

  /** Any other element, over its parsed [node]. */
  private open class Composite(children: List<PsiElementBase>, override val node: ASTNode) : PsiElementBase(*children.toTypedArray())

  private class JSParameterListImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSParameterList

  private class JSReferenceListImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSReferenceList {
    /**
     * Only direct reference children: `extends B.C` gives one member whose text is "B.C".
     */
    override val members: Array<JSReferenceListMember> get() = children.filterIsInstance<JSReferenceExpression>().map { Member(it) }.toTypedArray()
  }

  /** A name of an extends list, over its reference, `A` or `React.Component`. */
  private class Member(private val expression: PsiElement) : JSReferenceListMember {
    override val parent: PsiElement? get() = expression.parent
    override val text: String get() = expression.text
  }

  /** A reference over its parsed [node]; a bare name resolves to its declaration in the scopes around it. */
  private class JSReferenceExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSReferenceExpression {
    /**
     * For `A.B` the inner reference `A`; a bare name's first child is an identifier leaf, so it
     * has none.
     */
    override val qualifier: JSExpression? get() = children.firstOrNull() as? JSExpression
    override val references: Array<PsiReference> get() = arrayOf(this)
    /**
     * A qualified reference, one with more than one child, resolves to nothing; a bare name
     * resolves through its scopes.
     */
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> =
      if (children.size > 1) ResolveResult.EMPTY_ARRAY
      else JSStubBasedPsiTreeUtil.resolveReferenceLocally(this, referenceName)?.let { arrayOf<ResolveResult>(JSResolveResult(it)) } ?: ResolveResult.EMPTY_ARRAY
  }

  /** A call, `f(a, b)`: the called expression and its argument list. */
  private class JSCallExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSCallExpression {
    override val methodExpression: JSExpression? get() = children.filterIsInstance<JSExpression>().firstOrNull()
  }

  /** [tree]'s node with [elements] made for its children, for an element that takes its children from its node. */
  private class NodeOfElements(private val tree: TreeElement, private val elements: List<PsiElementBase>) : ASTNode {
    override val elementType: IElementType get() = tree.elementType
    override val text: String get() = tree.text
    override fun getChildren(filter: TokenSet?): Array<ASTNode> = elements.map { element ->
      object : ASTNode {
        override val elementType: IElementType get() = element.node!!.elementType
        override val text: String get() = element.text
        override val psi: PsiElement get() = element
      }
    }.filter { filter == null || filter.contains(it.elementType) }.toTypedArray()
  }

  /** A property, `a: 1`: named by its first token, valued by the expression after the colon (the shorthand `a` by none). */
  private class JSPropertyImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSProperty {
    /**
     * `"a": 1` gives "a".
     */
    override val name: String? get() = children.firstOrNull()?.text?.trim('"', '\'')
    override fun getNameIdentifier(): PsiElement? = children.firstOrNull()
    override val value: JSExpression? get() = children.filterIsInstance<JSExpression>().firstOrNull()
    /**
     * No colon child means the shorthand `{a}`.
     */
    override val isShorthanded: Boolean get() = children.none { (it as? ASTNode)?.elementType == JSTokenTypes.COLON }
  }

  /** An operator's expression, `-a`, `i++`, `a ? b : c`, `a + b` or `(a)`: of the kind its [node] is. */
  private class JSOperatorExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSExpression

  private class JSArrayLiteralExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSArrayLiteralExpression

  /** `a[0]`: the expression indexed and the index. */
  private class JSIndexedPropertyAccessExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSIndexedPropertyAccessExpression {
    override val qualifier: JSExpression? get() = children.firstOrNull() as? JSExpression
  }

  private class JSArgumentListImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSArgumentsHolder

  private class JSLiteralExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSLiteralExpression {
    /**
     * Only double and single quotes count; a template literal is not quoted.
     */
    override val isQuotedLiteral: Boolean get() = text.startsWith("\"") || text.startsWith("'")
  }

  /** A namespace, `namespace A {...}`: named by the name after its keyword. */
  private class TypeScriptModuleImpl(children: List<PsiElementBase>, node: ASTNode) : Named(children, node), TypeScriptModule {
    /**
     * The first identifier is the keyword itself, so the second names the namespace: `namespace
     * A.B` gives "A", `module "m"` gives `"m"` with its quotes, `global {}` gives none.
     */
    override fun getNameIdentifier(): PsiElement? =
      children.filter { (it as? ASTNode)?.elementType == JSTokenTypes.IDENTIFIER || (it as? ASTNode)?.elementType == JSTokenTypes.STRING_LITERAL }.getOrNull(1)
  }

  /** A class's field, `a = 1`: its name and the expression after the `=`. */
  private class JSFieldImpl(children: List<PsiElementBase>, node: ASTNode) : Named(children, node), JSField {
    override val initializerOrStub: JSExpression? get() = children.filterIsInstance<JSExpression>().firstOrNull()
  }

  private class JSClassImpl(children: List<PsiElementBase>, node: ASTNode) : Named(children, node), JSClass, JSAttributeListOwner {
    override val attributeList: JSAttributeList? get() = children.filterIsInstance<JSAttributeList>().firstOrNull()
    override val isInterface get() = false
    /**
     * The extends list only, not implements.
     */
    override val extendsList: JSReferenceList? get() = children.firstOrNull { it is JSReferenceList && it.node?.elementType == JSElementTypes.EXTENDS_LIST } as JSReferenceList?
    override val superClassNames: List<String> get() = children.filterIsInstance<JSReferenceList>().flatMap { it.members.map { member -> member.text } }
    /**
     * A method named `constructor`; function expressions count too, being JSFunctionImpl.
     */
    override val constructor: JSFunction? get() = children.firstOrNull { it is JSFunctionImpl && it.name == "constructor" } as JSFunction?
  }

  /** `a.b = value`: the assignment, with what it defines and the value. */
  private class JSAssignmentExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSAssignmentExpression

  /** What an assignment defines, `Button.propTypes` of `Button.propTypes = {…}`: named by the reference's last name, in
   *  the namespace of its qualifier, initialized by the value assigned. */
  private class JSDefinitionExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSDefinitionExpression {
    /**
     * The reference's last name: `Button.propTypes` gives "propTypes".
     */
    override val name: String? get() = (children.firstOrNull() as? JSReferenceExpression)?.referenceName
    override fun getNameIdentifier(): PsiElement? = (children.firstOrNull() as? JSReferenceExpression)?.referenceNameElement
    /**
     * The last expression of the assignment other than this one: the value after `=`.
     */
    override val initializerOrStub: JSExpression? get() = parent?.children?.lastOrNull { it is JSExpression && it !== this } as JSExpression?
  }

  private class JSExpressionStatementImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSExpressionStatement

  /** `return value;`: the expression returned, where there is one. */
  private class JSReturnStatementImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSReturnStatement {
    override val expression: JSExpression? get() = children.filterIsInstance<JSExpression>().firstOrNull()
  }

  private class JSVarStatementImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSVarStatement

  /** A JSX element where an expression stands: the tag it is. */
  private class JSXmlLiteralExpressionImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), JSXmlLiteralExpression

  /** A JSX tag, `<A.B size="s">…</A.B>`: its name, its attributes and the tags inside; its reference resolves the name
   *  through the JSX implementation that applies to it. */
  private class JSXmlTagImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), XmlTag {
    /**
     * Drops the `<`, then joins the name tokens up to the first other token: `<A.B size="s">`
     * gives "A.B".
     */
    override val name: String
      get() = children.drop(1).takeWhile { (it as? ASTNode)?.elementType in TAG_NAME_TOKENS }.joinToString("") { it.text }
    override val references: Array<PsiReference>
      get() = arrayOf(object : PsiReference {
        override fun resolve(): PsiElement? =
          JSXImplementation.forElement(this@JSXmlTagImpl)?.resolveTagOrComponent(this@JSXmlTagImpl)?.firstOrNull()?.element
        override val element: PsiElement get() = this@JSXmlTagImpl
      })
  }

  /** An attribute of a JSX tag, `size="s"`: named by its first token. */
  private class JSXmlAttributeImpl(children: List<PsiElementBase>, node: ASTNode) : Composite(children, node), XmlAttribute {
    override val name: String get() = children.first().text
  }

  companion object {
    private val TAG_NAME_TOKENS = setOf(JSTokenTypes.XML_TAG_NAME, JSTokenTypes.DOT, JSTokenTypes.XML_NAME)

    /** The file's elements: the root's, with the white space before, between and after them. */
    private fun elements(root: TreeElement, text: String): Array<PsiElementBase> {
      // The root need not span the whole text; what lies before and after it becomes white-space
      // leaves. For "  a;\n" with a root over "a;", the leaves are "  " and "\n".
      val parts = children(root, text).toMutableList()
      if (root.startOffset > 0) parts.add(0, Leaf(text.substring(0, root.startOffset), TokenType.WHITE_SPACE))
      val end = root.startOffset + root.text.length
      if (end < text.length) parts += Leaf(text.substring(end), TokenType.WHITE_SPACE)
      return parts.toTypedArray()
    }

    private fun children(node: TreeElement, text: String): List<PsiElementBase> {
      val parts = ArrayList<PsiElementBase>()
      var offset = node.startOffset
      for (child in node.children) {
        // A gap between children becomes a white-space leaf, so the elements' texts join up to the
        // file's text.
        if (child.startOffset > offset) parts += Leaf(text.substring(offset, child.startOffset), TokenType.WHITE_SPACE)
        parts += element(child, text)
        offset = child.startOffset + child.text.length
      }
      return parts
    }

    private fun element(node: TreeElement, text: String): PsiElementBase {
      // Checked before the leaf test, so an error node with no children still becomes an error
      // element, "something expected" when empty.
      if (node.elementType == JSElementTypes.ERROR_ELEMENT) return ErrorElement(node.text)
      // A childless node is a leaf whatever its type, so it gets no element of its kind.
      if (node.children.isEmpty()) return Leaf(node.text, node.elementType)
      val children = children(node, text)
      return when (node.elementType) {
        JSElementTypes.FUNCTION_DECLARATION -> JSFunctionImpl(children, node)
        JSElementTypes.FUNCTION_EXPRESSION -> JSFunctionExpressionImpl(children, node)
        JSElementTypes.PARAMETER_LIST -> JSParameterListImpl(children, node)
        JSStubElementTypes.FORMAL_PARAMETER -> JSParameterImpl(children, node)
        JSStubElementTypes.VARIABLE -> JSVariableImpl(children, node)
        JSElementTypes.CLASS -> JSClassImpl(children, node)
        JSStubElementTypes.TYPESCRIPT_MODULE -> TypeScriptModuleImpl(children, node)
        JSElementTypes.EXTENDS_LIST, JSStubElementTypes.IMPLEMENTS_LIST -> JSReferenceListImpl(children, node)
        // Made from its children alone, with no node.
        JSElementTypes.FIELD_STATEMENT -> ES6FieldStatementImpl(*children.toTypedArray())
        JSElementTypes.FIELD -> JSFieldImpl(children, node)
        JSElementTypes.REFERENCE_EXPRESSION -> JSReferenceExpressionImpl(children, node)
        JSStubElementTypes.CALL_EXPRESSION -> JSCallExpressionImpl(children, node)
        JSElementTypes.ARGUMENT_LIST -> JSArgumentListImpl(children, node)
        JSStubElementTypes.LITERAL_EXPRESSION -> JSLiteralExpressionImpl(children, node)
        // The object literal reads its children from a node, so it gets one holding the built
        // elements.
        JSStubElementTypes.OBJECT_LITERAL_EXPRESSION -> JSObjectLiteralExpressionImpl(NodeOfElements(node, children))
        JSStubElementTypes.PROPERTY -> JSPropertyImpl(children, node)
        JSStubElementTypes.ARRAY_LITERAL_EXPRESSION -> JSArrayLiteralExpressionImpl(children, node)
        JSElementTypes.INDEXED_PROPERTY_ACCESS_EXPRESSION -> JSIndexedPropertyAccessExpressionImpl(children, node)
        JSElementTypes.PREFIX_EXPRESSION, JSElementTypes.POSTFIX_EXPRESSION, JSElementTypes.CONDITIONAL_EXPRESSION, JSElementTypes.BINARY_EXPRESSION,
        JSElementTypes.PARENTHESIZED_EXPRESSION -> JSOperatorExpressionImpl(children, node)
        // These are made from their children alone; ES6ImportDeclarationImpl and the three
        // specifier elements are nodes of their own type.
        JSStubElementTypes.ATTRIBUTE_LIST -> JSAttributeListImpl(children)
        JSStubElementTypes.IMPORT_DECLARATION -> ES6ImportDeclarationImpl(children)
        JSStubElementTypes.EXPORT_DECLARATION -> ES6ExportDeclarationImpl(children)
        JSStubElementTypes.EXPORT_DEFAULT_ASSIGNMENT -> ES6ExportDefaultAssignmentImpl(children)
        JSStubElementTypes.FROM_CLAUSE -> ES6FromClauseImpl(children)
        JSStubElementTypes.IMPORTED_BINDING -> ES6ImportedBindingImpl(children)
        JSStubElementTypes.IMPORT_SPECIFIER -> ES6ImportSpecifierImpl(children)
        JSStubElementTypes.IMPORT_SPECIFIER_ALIAS -> ES6ImportSpecifierAliasImpl(children)
        JSStubElementTypes.EXPORT_SPECIFIER -> ES6ExportSpecifierImpl(children)
        JSStubElementTypes.EXPORT_SPECIFIER_ALIAS -> ES6ExportSpecifierAliasImpl(children)
        JSStubElementTypes.ASSIGNMENT_EXPRESSION -> JSAssignmentExpressionImpl(children, node)
        JSStubElementTypes.DEFINITION_EXPRESSION -> JSDefinitionExpressionImpl(children, node)
        JSElementTypes.EXPRESSION_STATEMENT -> JSExpressionStatementImpl(children, node)
        JSElementTypes.RETURN_STATEMENT -> JSReturnStatementImpl(children, node)
        JSElementTypes.VAR_STATEMENT -> JSVarStatementImpl(children, node)
        JSElementTypes.XML_LITERAL_EXPRESSION -> JSXmlLiteralExpressionImpl(children, node)
        XmlElementType.XML_TAG -> JSXmlTagImpl(children, node)
        JSStubElementTypes.XML_ATTRIBUTE -> JSXmlAttributeImpl(children, node)
        else -> Composite(children, node)
      }
    }
  }
}
