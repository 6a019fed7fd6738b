/*
 * Checks prop-type handling on a Button.jsx written into a temporary project when the test
 * instance is created. Its propTypes object has seven entries, one with a misspelled validator,
 * and the file ends with a single Button tag. Tests resolve that tag's component and list the
 * props its namespace declares, turn each entry into a typed implicit prop, map platform types
 * back to PropTypes text, and classify class names. One test adds a second file with three class
 * forms. The project stays open for every test and is closed once after them.
 */
package com.intellij.react

import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl
import com.intellij.lang.javascript.psi.JSQualifiedName
import com.intellij.lang.javascript.psi.resolve.JSClassResolver
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.descendants
import com.intellij.psi.xml.XmlTag
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import java.nio.file.Path

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ReactPropTypesUtilTest {
  private val root: Path = Files.createTempDirectory("props")
  private val project: Project = ProjectManager.getInstance().loadAndOpenProject(root.toString())!!
  /**
   * trimMargin strips each line up to its bar. Files.writeString returns the path, which is looked
   * up as a virtual file and parsed, so every test reads the same PSI file.
   */
  private val button: PsiFile = Files.writeString(root.resolve("Button.jsx"), """
    |import PropTypes from 'prop-types';
    |export class Button extends React.Component {}
    |Button.propTypes = {
    |  title: PropTypes.string.isRequired,
    |  on: PropTypes.bool,
    |  data: PropTypes.object,
    |  typo: PropTypes.strnig,
    |  size: PropTypes.shape({w: PropTypes.number.isRequired, u: PropTypes.string}),
    |  tags: PropTypes.arrayOf(PropTypes.number),
    |  kind: PropTypes.oneOf(['small', 'large'])
    |};
    |const a = <Button/>;
    |""".trimMargin()).let { PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(it.toString())!!)!! }

  @AfterAll
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /** The props each entry of `Button.propTypes = {…}` declares, as the React index makes them. */
  private fun props(): List<String> =
    JSClassResolver.getInstance().findElementsByQNameIncludingImplicit("Button.propTypes", GlobalSearchScope.projectScope(project))
      .flatMap { ((it as JSDefinitionExpression).initializerOrStub as JSObjectLiteralExpression).properties.toList() }
      .map { ReactPropTypesUtil.createImplicitReactPropsElement(it, JSQualifiedName(JSQualifiedNameImpl.fromQualifiedName("Button.props"), it.name!!)).toString() }

  @Test
  fun `the propTypes of a tag's component are the entries of the object assigned to its propTypes`() {
    // resolveComponent answers the interface type, so the cast is needed to reach ReactComponent;
    // single() requires exactly one tag in the file.
    val component = JSXImplementation.EP_NAME.extensionList.single { it is ReactJSXImplementation }
      .resolveComponent(button.descendants().filterIsInstance<XmlTag>().single()) as ReactComponent
    // Names come in the order of the object literal, and the entry with the misspelled validator
    // is still listed.
    assertEquals(listOf("title", "on", "data", "typo", "size", "tags", "kind"),
                 ReactPropTypesUtil.resolveNamespacePropTypes(component, GlobalSearchScope.projectScope(project)).map { it.name }.toList())
  }

  @Test
  fun `the propTypes of a class component may be its static propTypes field or what its static getter returns, not an instance field`() {
    val file = Files.writeString(root.resolve("Gauge.jsx"), """
      |class Gauge extends React.PureComponent {
      |  static propTypes = {value: PropTypes.number.isRequired, unit: PropTypes.oneOf(['%', 'kB'])};
      |}
      |class Meter extends React.Component {
      |  static get propTypes() { return {level: PropTypes.number}; }
      |}
      |class Plain extends React.Component {
      |  propTypes = {level: PropTypes.number};
      |}
      |const a = <div><Gauge/><Meter/><Plain/></div>;
      |""".trimMargin()).let { PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(it.toString())!!)!! }
    val react = JSXImplementation.EP_NAME.extensionList.single { it is ReactJSXImplementation }
    // Dropping the outer div leaves Gauge, Meter and Plain in source order.
    val props = file.descendants().filterIsInstance<XmlTag>().filter { it.name != "div" }.map { react.resolveComponent(it) as ReactComponent }
      .map { ReactPropTypesUtil.resolveNamespacePropTypes(it, GlobalSearchScope.projectScope(project)).map { prop -> prop.name }.toList() }.toList()
    // A static field and the object a static getter returns both give props, while Plain's
    // instance field gives none.
    assertEquals(listOf(listOf("value", "unit"), listOf("level"), emptyList<String>()), props)
  }

  @Test
  fun `a propTypes entry gives the prop's type, optional unless isRequired, shape members likewise, arrayOf an array, oneOf the union`() {
    // isRequired removes the question mark, as for title and for w inside the shape. The
    // misspelled strnig gives any, object prints as Object, arrayOf(number) gives number[], and
    // oneOf over two strings gives a union of their literal types.
    assertEquals(listOf("Button.props.title: string", "Button.props.on?: boolean", "Button.props.data?: Object", "Button.props.typo?: any",
                        "Button.props.size?: {w: number, u?: string}", "Button.props.tags?: number[]", "Button.props.kind?: \"small\" | \"large\""),
                 props())
  }

  @Test
  fun `TypeScript types map back to prop types`() {
    val source = JSTypeSource.EMPTY
    val types = listOf(JSBooleanType(source), JSStringType(source), JSArrayTypeImpl(JSNumberType(source), source),
                       JSRecordTypeImpl(source, listOf(PropertySignatureImpl("on", JSBooleanType(source), false, false))))
    // The given PropTypes name prefixes each result. The array wraps its element's mapping in
    // arrayOf, and the record becomes shape with each property mapped, written without spaces.
    assertEquals(listOf("PropTypes.bool", "PropTypes.string", "PropTypes.arrayOf(PropTypes.number)", "PropTypes.shape({on:PropTypes.bool})"),
                 types.map { ReactPropTypesUtil.toPropType("PropTypes", it, button) })
  }

  @Test
  fun `only the last segment of a dotted name is compared with React's component classes`() {
    // React.Component and PureComponent match with or without a qualifier. React.Fragment does
    // not, and React. leaves an empty last segment that matches nothing.
    assertEquals(listOf(true, true, false, false),
                 listOf("React.Component", "PureComponent", "React.Fragment", "React.").map(ReactPropTypesUtil::isPossibleReactClassName))
  }
}
