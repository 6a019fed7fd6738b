// Stand-in for the JavaScript debugger core's view support: how a VM's values are shown, filtered and navigated to.
// Each answer here is the plain one, for a language support to refine.
package org.jetbrains.debugger

import com.intellij.util.ThreeState
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XInlineDebuggerDataCallback
import com.intellij.xdebugger.frame.XNavigatable
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import javax.swing.Icon

abstract class BasicDebuggerViewSupport : MemberFilter {
  /** Every member shown, under its VM name. */
  protected val defaultMemberFilterPromise: Promise<MemberFilter> = Promises.resolvedPromise(this)

  open val showGetterAndSetterFunctions: Boolean get() = true

  open val vm: Vm? get() = null

  open fun isInLibraryContent(sourceInfo: SourceInfo, script: Script?): Boolean = false

  open fun getMemberFilter(context: VariableContext): Promise<MemberFilter> = defaultMemberFilterPromise

  override fun isMemberVisible(variable: Variable): Boolean = true

  override fun rawNameToSource(variable: Variable): String = variable.name

  open fun computeInlineDebuggerData(name: String, variable: Variable, context: VariableContext, callback: XInlineDebuggerDataCallback): ThreeState =
    ThreeState.UNSURE

  open fun getSourceInfo(script: Script?, frame: CallFrame): SourceInfo? = null

  open fun getSourceInfo(functionName: String?, scriptUrl: String, line: Int, column: Int): SourceInfo? = null

  open fun getSourceInfo(functionName: String?, script: Script, line: Int, column: Int): SourceInfo? = null

  open fun computeObjectPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) =
    VariableView.setObjectPresentation(value, icon, node)

  open fun computeArrayPresentation(value: Value, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) =
    VariableView.setArrayPresentation(value, context, icon, node)

  abstract fun createFrameEvaluator(frame: CallFrameView): XDebuggerEvaluator

  /** The value shown for a reference whose evaluation failed with [error]. */
  open fun transformErrorOnGetUsedReferenceValue(value: Value?, error: String?): Value? = value

  open fun canNavigateToSource(variable: Variable, context: VariableContext): Boolean = false

  open fun computeSourcePosition(name: String, value: Value?, variable: Variable, context: VariableContext, navigatable: XNavigatable) {}

  /** Adds the frame's `this` as the VM reports it. */
  open fun computeReceiverVariable(context: VariableContext, callFrame: CallFrame, node: XCompositeNode): Promise<*> =
    callFrame.receiverVariable.onSuccess {
      node.addChildren(if (it == null) XValueChildrenList() else XValueChildrenList.singleton(VariableView(VariableImpl("this", it.value), context)), true)
    }
}
