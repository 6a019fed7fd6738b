package com.intellij.react

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSQualifiedName
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ReactPropTypesUtilTest {
  private class Reference(val qualifierElement: Reference?, name: String) :
    PsiElementBase(*listOfNotNull(qualifierElement, qualifierElement?.let { PsiElementBase(".") }, PsiElementBase(name)).toTypedArray()),
    JSReferenceExpression {
    override val qualifier: JSExpression? get() = qualifierElement
  }

  private class Call(method: Reference, argument: PsiElementBase) : PsiElementBase(method, PsiElementBase("("), argument, PsiElementBase(")")),
                                                                    JSCallExpression {
    override val methodExpression: JSExpression = method
    override val arguments: Array<JSExpression> = arrayOf(argument as JSExpression)
  }

  private class Property(override val name: String, override val value: JSExpression) :
    PsiElementBase(PsiElementBase(name), PsiElementBase(": "), value as PsiElementBase), JSProperty {
    override fun getNameIdentifier(): PsiElement = children.first()
  }

  private class ObjectLiteral(vararg properties: Property) : PsiElementBase(*properties), JSObjectLiteralExpression

  private fun chain(text: String): Reference = text.split('.').fold(null as Reference?) { qualifier, name -> Reference(qualifier, name) }!!

  private fun prop(value: JSExpression): String =
    ReactPropTypesUtil.createImplicitReactPropsElement(Property("p", value), JSQualifiedName(JSQualifiedName(null, "A.props"), "p")).toString()

  @Test
  fun `a propTypes entry gives the prop's type, optional unless isRequired`() {
    assertEquals(listOf("A.props.p: string", "A.props.p?: boolean", "A.props.p?: Object", "A.props.p?: any"),
                 listOf("PropTypes.string.isRequired", "PropTypes.bool", "PropTypes.object", "PropTypes.strnig").map { prop(chain(it)) })
  }

  @Test
  fun `shape members are optional unless isRequired, arrayOf gives an array`() {
    val shape = Call(chain("PropTypes.shape"), ObjectLiteral(Property("w", chain("PropTypes.number.isRequired")), Property("u", chain("PropTypes.string"))))
    assertEquals("A.props.p?: {w: number, u?: string}", prop(shape))
    assertEquals("A.props.p?: number[]", prop(Call(chain("PropTypes.arrayOf"), chain("PropTypes.number"))))
  }

  @Test
  fun `TypeScript types map back to prop types`() {
    val source = JSTypeSource.EMPTY
    val types = listOf(JSBooleanType(source), JSStringType(source), JSArrayTypeImpl(JSNumberType(source), source),
                       JSRecordTypeImpl(source, listOf(PropertySignatureImpl("on", JSBooleanType(source), false, false))))
    assertEquals(listOf("PropTypes.bool", "PropTypes.string", "PropTypes.arrayOf(PropTypes.number)", "PropTypes.shape({on:PropTypes.bool})"),
                 types.map { ReactPropTypesUtil.toPropType("PropTypes", it, PsiElementBase("x")) })
  }

  @Test
  fun `only the last segment of a dotted name is compared with React's component classes`() {
    assertEquals(listOf(true, true, false, false),
                 listOf("React.Component", "PureComponent", "React.Fragment", "React.").map(ReactPropTypesUtil::isPossibleReactClassName))
  }
}
