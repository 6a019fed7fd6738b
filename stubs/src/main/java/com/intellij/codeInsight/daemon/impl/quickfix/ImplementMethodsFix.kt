// Stand-in for the Java plugin's quick fix that implements the abstract methods of a class (what the highlighting offers; the stand-in changes nothing).
package com.intellij.codeInsight.daemon.impl.quickfix

import com.intellij.codeInsight.intention.impl.BaseIntentionAction

class ImplementMethodsFix : BaseIntentionAction()
