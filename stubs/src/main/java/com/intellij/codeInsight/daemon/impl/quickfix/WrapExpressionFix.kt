// Stand-in for the Java plugin's quick fix that wraps an expression to fit its expected type (what the highlighting offers; the stand-in changes nothing).
package com.intellij.codeInsight.daemon.impl.quickfix

import com.intellij.codeInsight.intention.impl.BaseIntentionAction

class WrapExpressionFix : BaseIntentionAction()
