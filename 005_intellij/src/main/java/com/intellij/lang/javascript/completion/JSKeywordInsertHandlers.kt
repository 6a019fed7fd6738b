/*
 * Supplies the insert handlers that run after a JavaScript keyword is accepted from completion.
 * getInsertHandlerForKeyword maps each keyword to a handler held in a private val. Several
 * handlers look up the PSI element at context.startOffset and choose their behaviour from the
 * surrounding syntax. Depending on the keyword and that syntax, a handler adds a space,
 * parentheses, braces or a block, or it replaces the typed code with a constructor. The return
 * handler scans the enclosing function's own return statements to decide whether to add a
 * semicolon or a trailing space.
 */
package com.intellij.lang.javascript.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.AddSpaceInsertHandler
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.ecmascript6.psi.JSClassExpression
import com.intellij.lang.ecmascript6.psi.impl.ES6FieldStatementImpl
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.ecma6.JSWithClause
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable
import com.intellij.psi.PsiElement
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.JBIterable
import java.util.Objects

object JSKeywordInsertHandlers {

    /**
     * Shared instance, used by functionInsertHandler only when the keyword starts a function
     * expression.
     */
    private val FUNCTION_EXPRESSION_INSERT_HANDLER = FunctionExpressionInsertHandler()

    private val functionInsertHandler = InsertHandler<LookupElement> { context, item ->
        val element = context.file.findElementAt(context.startOffset)
        // Inside a function expression the function-expression handler runs; anywhere else, such
        // as a declaration, only a space is added so a name can follow.
        if (element != null && element.parent is JSFunctionExpression) {
            FUNCTION_EXPRESSION_INSERT_HANDLER.handleInsert(context, item)
        }
        else {
            AddSpaceInsertHandler.INSTANCE.handleInsert(context, item)
        }
    }

    private val whileInsertHandler = WhileInsertHandler()

    private val forInsertHandler = ForInsertHandler()

    private val ifInsertHandler = IfInsertHandler()

    private val switchInsertHandler = SwitchInsertHandler()

    /**
     * A `with` inside a JSWithClause gets braces, and any other `with` is treated like `while`.
     * withImportClauseInsertHandler is declared further down, but the lambda reads it only when
     * called, after the object has finished initialising.
     */
    private val withInsertHandler = InsertHandler<LookupElement> { context, item ->
        val element = context.file.findElementAt(context.startOffset)
        val parent = element?.parent
        if (parent is JSWithClause)
            withImportClauseInsertHandler.handleInsert(context, item)
        else
            whileInsertHandler.handleInsert(context, item)
    }

    private val withImportClauseInsertHandler = InsertHandler<LookupElement> { context, item ->
        val contextElement = context.file.findElementAt(context.startOffset) ?: context.file
        // SPACES_WITHIN_IMPORTS decides the padding inside the braces. The file is used as the
        // settings context when no element exists at the offset.
        val spaceBetweenBraces = JSCodeStyleSettings.getSettings(contextElement).SPACES_WITHIN_IMPORTS
        JSBracesInsertHandler(spaceBetweenBraces).handleInsert(context, item)
    }

    /**
     * do, try and finally all share the same block-statement handler.
     */
    private val doInsertHandler = JSKeywordTemplateInsertHandlers.STATEMENT_WITH_BLOCK_INSERT_HANDLER

    private val tryInsertHandler = JSKeywordTemplateInsertHandlers.STATEMENT_WITH_BLOCK_INSERT_HANDLER

    private val finallyInsertHandler = JSKeywordTemplateInsertHandlers.STATEMENT_WITH_BLOCK_INSERT_HANDLER

    private val catchInsertHandler = CatchInsertHandler()

    /**
     * Returns without changes when the caret is not inside a function.
     */
    private val returnInsertHandler = InsertHandler<LookupElement> { ctx, element ->
        val function = PsiTreeUtil.getParentOfType(
          ctx.file.findElementAt(ctx.startOffset),
          JSFunction::class.java) ?: return@InsertHandler
        val type = function.returnType
        val semicolon = JSCodeStyleSettings.getSemicolon(function)
        // In a void or undefined function that already has a bare `return` somewhere else, the new
        // return is made bare as well by appending the style's semicolon. For example, with
        // `return;` elsewhere, typing `return` gives `return;`. When the style uses no semicolon,
        // nothing is added.
        if ((type is JSVoidType || type is JSUndefinedType) && iterateReturns(function).filter { s ->
            isBareReturnOutside(ctx, s)
          }.isNotEmpty()) {
          if (semicolon.isNotEmpty()) {
            JSKeywordInsertHandlerBase.insertString(ctx, semicolon)
          }
        }
        // Completing with a space means the typed space already separates the keyword from an
        // expression.
        if (ctx.completionChar == ' ') {
          return@InsertHandler
        }
        // No space is added when the return type is void, undefined, any or unknown (null) and no
        // return in the function has an expression. For example, a function returning number gets
        // `return ` with a trailing space.
        if (skipWhitespaceForType(type)
            && (iterateReturns(function).filter { s ->
            hasExpression(s)
          }.isEmpty())) {
          return@InsertHandler
        }
        JSKeywordInsertHandlerBase.insertWhitespace(ctx)
      }

    /**
     * Acts only when `constructor` was typed as the name identifier of a class field. That field's
     * enclosing statement is then replaced with a real constructor.
     */
    private val constructorInsertHandler = InsertHandler<LookupElement> { ctx, element ->
        val at = ctx.file.findElementAt(ctx.startOffset) ?: return@InsertHandler
        val parent = at.parent
        if (parent !is JSField || parent.getNameIdentifier() !== at) return@InsertHandler
        var prefix: CharSequence = ""
        val grandParent = parent.parent
        // Keeps any text in the statement before the field, such as modifiers. For example, in the
        // statement `private constructor`, indexOf returns 8, so the prefix is `private `. An
        // index of 0 leaves the prefix empty.
        if (grandParent is ES6FieldStatementImpl) {
            val grandText = grandParent.text
            val i = grandText.indexOf(parent.text)
            if (i > 0) {
                prefix = grandText.subSequence(0, i)
            }
        }
        val jsClass = JSResolveUtil.getClassOfContext(parent) ?: return@InsertHandler
        val extendsList = jsClass.extendsList
        var superCall = ""
        var body: String = ""
        // In a `declare` class or a definition file, the constructor is emitted as `constructor()`
        // with no body.
        if (!JSPsiImplUtils.hasModifier(jsClass.attributeList, JSAttributeList.ModifierType.DECLARE) && !TypeScriptUtil.isDefinitionFile(
            at.containingFile)) {
            // A class with a non-empty extends list gets `super()` in its body, followed by the
            // code-style semicolon. For example, the result is ` {super();}`.
            if (extendsList != null && extendsList.members.size != 0) {
                superCall = "super()" + JSCodeStyleSettings.getSemicolon(at)
            }
            body = " {$superCall}"
        }
        // Parses a throwaway class `Z` in the field's context, then swaps its constructor in for
        // the whole field statement.
        val newConstructor = Objects.requireNonNull<JSFunction>(
          JSPsiElementFactory.createJSClass("class Z { $prefix constructor()$body }",
                                            parent).constructor).let {
          grandParent!!.replace(it) as JSFunction
        }
        // Puts the caret just after `(` so parameters can be typed immediately.
        ctx.editor.caretModel.moveToOffset(Objects.requireNonNull<JSParameterList>(newConstructor.parameterList).textOffset + 1)
      }

    /**
     * A space is added unless the keyword starts a class expression whose style turns
     * SPACE_BEFORE_CLASS_LBRACE off. In that case nothing is added, allowing `class{`.
     */
    private val classInsertHandler = AutoPopupNameInsertHandler(
      InsertHandler<LookupElement> { context, item ->
        val at = context.file.findElementAt(context.startOffset)
        if (at == null ||
            at.parent !is JSClassExpression ||
            JSCodeStyleSettings.getSettings(at).SPACE_BEFORE_CLASS_LBRACE) {
          AddSpaceInsertHandler.INSTANCE.handleInsert(context, item)
        }
      })

    private val requireInsertHandler: InsertHandler<LookupElement> = RequireInsertHandler()

    /**
     * interface and enum behave the same but use separate instances. Each adds a space, then may
     * open the name-suggestion popup.
     */
    private val interfaceInsertHandler = AutoPopupNameInsertHandler(AddSpaceInsertHandler.INSTANCE)

    private val enumInsertHandler = AutoPopupNameInsertHandler(AddSpaceInsertHandler.INSTANCE)


    /**
     * Returns null for keywords that need no special insertion.
     */
    fun getInsertHandlerForKeyword(keyword: JSCompletionKeyword): InsertHandler<LookupElement>? = when (keyword) {
        JSCompletionKeyword.FUNCTION -> functionInsertHandler
        JSCompletionKeyword.WHILE -> whileInsertHandler
        JSCompletionKeyword.FOR -> forInsertHandler
        JSCompletionKeyword.IF -> ifInsertHandler
        JSCompletionKeyword.SWITCH -> switchInsertHandler
        JSCompletionKeyword.WITH -> withInsertHandler
        JSCompletionKeyword.DO -> doInsertHandler
        JSCompletionKeyword.TRY -> tryInsertHandler
        JSCompletionKeyword.FINALLY -> finallyInsertHandler
        JSCompletionKeyword.CATCH -> catchInsertHandler
        JSCompletionKeyword.RETURN -> returnInsertHandler
        JSCompletionKeyword.CONSTRUCTOR -> constructorInsertHandler
        JSCompletionKeyword.CLASS -> classInsertHandler
        JSCompletionKeyword.REQUIRE -> requireInsertHandler
        JSCompletionKeyword.INTERFACE -> interfaceInsertHandler
        JSCompletionKeyword.ENUM -> enumInsertHandler
        else -> null
    }

    /**
     * Base for keyword handlers that add parentheses. Subclasses decide only the spacing, from
     * code-style settings reached through the two protected helpers.
     */
    abstract class JSParenthesesInsertHandler : InsertHandler<LookupElement> {

        override fun handleInsert(context: InsertionContext, item: LookupElement) {
            // Nothing is added when automatic parentheses are turned off, unless the user
            // completed by typing `(`.
            if (!EditorSettingsExternalizable.getInstance().isInsertParenthesesAutomatically &&
                context.completionChar != '(') {
                return
            }
            // Falls back to the file as the settings context when the offset has no element.
            val contextElement = context.file.findElementAt(context.startOffset) ?: context.file
            ParenthesesInsertHandler.getInstance(true,
                                                 addSpaceBeforeParentheses(contextElement),
                                                 addSpacesWithinParentheses(contextElement),
                                                 true, false)
                .handleInsert(context, item)
        }

        abstract fun addSpaceBeforeParentheses(context: PsiElement): Boolean

        abstract fun addSpacesWithinParentheses(context: PsiElement): Boolean

        protected fun getCommonSettings(context: PsiElement): CommonCodeStyleSettings {
            return JSCodeStyleSettings.getCommonSettings(context)
        }

        protected fun getCustomSettings(context: PsiElement): JSCodeStyleSettings {
            return JSCodeStyleSettings.getSettings(context)
        }
    }

    /**
     * Runs the wrapped handler first, then schedules the completion popup when smart name
     * suggestions are available at the insertion point.
     */
    private class AutoPopupNameInsertHandler(private val baseInsertHandler: InsertHandler<LookupElement>) : InsertHandler<LookupElement> {
        override fun handleInsert(context: InsertionContext, item: LookupElement) {
            baseInsertHandler.handleInsert(context, item)
            if (JSNameSuggestionsUtil.isSmartNameAvailable(context.file.findElementAt(context.startOffset))) {
                AutoPopupController.getInstance(context.project).scheduleAutoPopup(context.editor)
            }
        }
    }

    /**
     * A null (unknown) type counts like void, undefined or any: none of them demands a returned
     * expression.
     */
    private fun skipWhitespaceForType(type: JSType?): Boolean {
        return type == null ||
               type is JSVoidType ||
               type is JSUndefinedType ||
               JSTypeUtils.isAnyType(type)
    }

    private fun isFunctionElement(el: PsiElement): Boolean {
        return el is JSFunction
    }

    // Return statements of the function itself, without descending into nested functions
    private fun iterateReturns(function: JSFunction): JBIterable<JSReturnStatement> {
        return SyntaxTraverser.psiTraverser(function)
          .forceIgnore { el: PsiElement -> isFunctionElement(el) }
          .filter(
            JSReturnStatement::class.java)
    }

    /**
     * Only bare returns other than the one being completed count. The one being completed is the
     * return whose range covers startOffset, so it is excluded from its own check.
     */
    private fun isBareReturnOutside(ctx: InsertionContext, s: JSReturnStatement): Boolean {
        return s.expression == null && !s.textRange.contains(ctx.startOffset)
    }

    private fun hasExpression(s: JSReturnStatement): Boolean {
        return s.expression != null
    }

    /**
     * Reuses the parentheses logic with `{` and `}` as delimiters. Because
     * placeCaretInsideParentheses always returns true, the caret lands between the braces, as in
     * `{|}`.
     */
    private class JSBracesInsertHandler(spaceBetweenBraces: Boolean) : ParenthesesInsertHandler<LookupElement>(
      true, spaceBetweenBraces, true, false, '{', '}') {

        override fun placeCaretInsideParentheses(context: InsertionContext, item: LookupElement): Boolean {
            return true
        }
    }
}
