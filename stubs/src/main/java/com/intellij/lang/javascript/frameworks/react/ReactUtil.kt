// Stand-in for the JavaScript plugin's React names: the component base classes, the function-component types and
// the calls that make a component.
package com.intellij.lang.javascript.frameworks.react

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression

object ReactUtil {
  @JvmField
  val REACT_COMPONENT_NAMES: Set<String> = setOf("Component", "PureComponent")

  @JvmField
  val REACT_SINGLE_VARIANT_COMPONENT_NAMES: Set<String> = setOf("FunctionComponent", "FC")

  private val COMPONENT_FACTORIES = setOf("createClass", "createReactClass", "memo", "forwardRef")

  @JvmStatic
  fun isReactComponentCall(call: JSCallExpression): Boolean =
    (call.methodExpression as? JSReferenceExpression)?.referenceName in COMPONENT_FACTORIES
}
