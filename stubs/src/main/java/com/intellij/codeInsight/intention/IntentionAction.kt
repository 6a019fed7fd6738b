// Stand-in for the host platform's quick fix offered at the caret.
package com.intellij.codeInsight.intention

interface IntentionAction
