// Stand-in for the Java plugin's quick fix that gives a variable an initializer (what the highlighting offers; the stand-in changes nothing).
package com.intellij.codeInsight.daemon.impl.quickfix

import com.intellij.codeInsight.intention.impl.BaseIntentionAction

class AddVariableInitializerFix : BaseIntentionAction()
