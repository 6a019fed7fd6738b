package com.intellij.lang.javascript.completion

import com.intellij.psi.PsiElement

// The keywords followed by parentheses, each spaced as the code style says for its kind.

class FunctionExpressionInsertHandler : JSKeywordInsertHandlers.JSParenthesesInsertHandler() {
  override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_METHOD_PARENTHESES
  override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_METHOD_PARENTHESES
}

class RequireInsertHandler : JSKeywordInsertHandlers.JSParenthesesInsertHandler() {
  override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_METHOD_PARENTHESES
  override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_METHOD_PARENTHESES
}

class WhileInsertHandler : JSKeywordInsertHandlers.JSParenthesesInsertHandler() {
  override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_WHILE_PARENTHESES
  override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_WHILE_PARENTHESES
}

class ForInsertHandler : JSKeywordInsertHandlers.JSParenthesesInsertHandler() {
  override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_FOR_PARENTHESES
  override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_FOR_PARENTHESES
}

class IfInsertHandler : JSKeywordInsertHandlers.JSParenthesesInsertHandler() {
  override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_IF_PARENTHESES
  override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_IF_PARENTHESES
}

class SwitchInsertHandler : JSKeywordInsertHandlers.JSParenthesesInsertHandler() {
  override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_SWITCH_PARENTHESES
  override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_SWITCH_PARENTHESES
}

class CatchInsertHandler : JSKeywordInsertHandlers.JSParenthesesInsertHandler() {
  override fun addSpaceBeforeParentheses(context: PsiElement) = getCommonSettings(context).SPACE_BEFORE_CATCH_PARENTHESES
  override fun addSpacesWithinParentheses(context: PsiElement) = getCommonSettings(context).SPACE_WITHIN_CATCH_PARENTHESES
}
