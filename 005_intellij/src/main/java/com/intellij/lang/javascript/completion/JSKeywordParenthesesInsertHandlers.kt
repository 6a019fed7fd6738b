/*
 * Each keyword handler here differs only in the pair of common code style flags that decides the
 * spacing of the parentheses after its keyword: one flag for a space before the opening
 * parenthesis, one for spaces just inside them. The abstract class keeps the two flag readers and
 * applies them to the settings it gets for the context element. It does this each time the base
 * handler asks, so a change to the code style counts at the next completion.
 */
package com.intellij.lang.javascript.completion

import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CommonCodeStyleSettings

/** A keyword followed by parentheses, spaced as the code style says for its kind. */
abstract class JSKeywordParenthesesInsertHandler(private val spaceBefore: (CommonCodeStyleSettings) -> Boolean,
                                                 private val spacesWithin: (CommonCodeStyleSettings) -> Boolean) :
  JSKeywordInsertHandlers.JSParenthesesInsertHandler() {
  /**
   * For example, IfInsertHandler returns SPACE_BEFORE_IF_PARENTHESES as read from those settings.
   */
  override fun addSpaceBeforeParentheses(context: PsiElement) = spaceBefore(getCommonSettings(context))
  override fun addSpacesWithinParentheses(context: PsiElement) = spacesWithin(getCommonSettings(context))
}

/**
 * A function expression is spaced like a method's parentheses, and so is a require call.
 */
class FunctionExpressionInsertHandler : JSKeywordParenthesesInsertHandler({ it.SPACE_BEFORE_METHOD_PARENTHESES }, { it.SPACE_WITHIN_METHOD_PARENTHESES })

class RequireInsertHandler : JSKeywordParenthesesInsertHandler({ it.SPACE_BEFORE_METHOD_PARENTHESES }, { it.SPACE_WITHIN_METHOD_PARENTHESES })

class WhileInsertHandler : JSKeywordParenthesesInsertHandler({ it.SPACE_BEFORE_WHILE_PARENTHESES }, { it.SPACE_WITHIN_WHILE_PARENTHESES })

class ForInsertHandler : JSKeywordParenthesesInsertHandler({ it.SPACE_BEFORE_FOR_PARENTHESES }, { it.SPACE_WITHIN_FOR_PARENTHESES })

class IfInsertHandler : JSKeywordParenthesesInsertHandler({ it.SPACE_BEFORE_IF_PARENTHESES }, { it.SPACE_WITHIN_IF_PARENTHESES })

class SwitchInsertHandler : JSKeywordParenthesesInsertHandler({ it.SPACE_BEFORE_SWITCH_PARENTHESES }, { it.SPACE_WITHIN_SWITCH_PARENTHESES })

/**
 * A catch clause has its own pair of flags, like while, for, if and switch.
 */
class CatchInsertHandler : JSKeywordParenthesesInsertHandler({ it.SPACE_BEFORE_CATCH_PARENTHESES }, { it.SPACE_WITHIN_CATCH_PARENTHESES })
