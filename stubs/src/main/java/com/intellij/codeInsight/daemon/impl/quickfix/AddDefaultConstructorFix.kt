// Stand-in for the Java plugin's quick fix that adds a default constructor to a class (what the highlighting offers; the stand-in changes nothing).
package com.intellij.codeInsight.daemon.impl.quickfix

import com.intellij.codeInsight.intention.impl.BaseIntentionAction

class AddDefaultConstructorFix : BaseIntentionAction()
