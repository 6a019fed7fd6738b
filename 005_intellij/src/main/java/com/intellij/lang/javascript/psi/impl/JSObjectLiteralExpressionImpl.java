/*
 * Represents a JavaScript object literal in the PSI tree, built either from a parsed AST node or
 * from a stub. Property queries read children through the stub-or-PSI accessors, so they can be
 * answered from a stub without the AST. Name lookup goes through scoped resolution and keeps the
 * first property it finds. Insertions run the normal add first and then let JSChangeUtil place any
 * separating comma between the braces.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSObjectLiteralExpressionStub;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSObjectLiteralExpressionImpl extends JSStubElementImpl<JSObjectLiteralExpressionStub> implements JSObjectLiteralExpression {
  public JSObjectLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  /**
   * Fixes the element type to OBJECT_LITERAL_EXPRESSION; the protected constructor below lets
   * subclasses supply a different stub element type.
   */
  public JSObjectLiteralExpressionImpl(final JSObjectLiteralExpressionStub stub) {
    super(stub, JSStubElementTypes.OBJECT_LITERAL_EXPRESSION);
  }

  protected JSObjectLiteralExpressionImpl(final JSObjectLiteralExpressionStub stub, final IStubElementType type) {
    super(stub, type);
  }

  public JSProperty @NotNull [] getProperties() {
    return getStubOrPsiChildren(JSElementTypes.PROPERTIES, JSProperty.ARRAY_FACTORY);
  }

  @Nullable
  public JSProperty getFirstProperty() {
    return JSStubBasedPsiTreeUtil.getStubOrPsiChild(this, JSElementTypes.PROPERTIES);
  }

  /**
   * Returns null for a null name; otherwise it scans the named elements resolved in this literal's
   * scope, skips any that are not JSProperty and returns the first property, or null if none
   * matches.
   */
  public JSProperty findProperty(String name) {
    if (name == null) return null;
    final Collection<JSElement> namedElements = JSResolveUtil.findNamedElementsInScope(name, this);
    for (JSElement element : namedElements) {
      if( element instanceof JSProperty) return (JSProperty) element;
    }
    return null;
  }

  /**
   * JavaScript visitors get the specific object-literal callback; any other visitor falls back to
   * the generic visitElement.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSObjectLiteralExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public Icon getIcon(int flags) {
    return AllIcons.Json.Object;
  }
  
  /**
   * Since && binds tighter than ||, the test reads (lastParent != null && place is a JSProperty)
   * || placeToProcessProperties(place). Returning true without processing lets resolution continue
   * past this literal without offering its declarations.
   */
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, PsiElement lastParent,
                                     @NotNull PsiElement place){
    if( lastParent != null && place instanceof JSProperty || JSPropertyImpl.placeToProcessProperties(place))
      return JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place);
    return true;
  }

  @Override
  public PsiElement addBefore(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    // The comma is handled only after the insertion, because the new element must already sit
    // among its siblings to decide where a comma belongs.
    PsiElement elt = super.addBefore(element, anchor);
    addCommaIfNeeded(elt);
    return elt;
  }

  @Override
  public PsiElement addAfter(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    PsiElement elt = super.addAfter(element, anchor);
    addCommaIfNeeded(elt);
    return elt;
  }

  /**
   * Anything that is not a property, including a null result, is left without a comma. The
   * callbacks call the superclass add methods directly, so inserting the comma does not re-enter
   * these overrides and their comma logic.
   */
  private void addCommaIfNeeded(@Nullable PsiElement elt) {
    if (!(elt instanceof JSProperty)) return;
    JSChangeUtil.addCommaIfNeeded(elt, JSTokenTypes.LBRACE, JSTokenTypes.RBRACE, (element, anchor) -> {
      return super.addBefore(element, anchor);
    }, (element, anchor) -> {
      return super.addAfter(element, anchor);
    });
  }

  @Override
  public JSExpression replace(@NotNull JSExpression other) {
    return (JSExpression)JSChangeUtil.replaceExpression(this, other);
  }

  /**
   * Adds the spread-expression type to the property types so that getPropertiesIncludingSpreads
   * collects entries like `...a` as well.
   */
  private static final TokenSet PROPERTIES_AND_SPREADS = TokenSet.orSet(JSElementTypes.PROPERTIES, TokenSet.create(JSStubElementTypes.SPREAD_EXPRESSION)); 
  
  public JSElement @NotNull [] getPropertiesIncludingSpreads() {
    return getStubOrPsiChildren(PROPERTIES_AND_SPREADS, JSElement.ARRAY_FACTORY);
  }

  @Override
  public boolean isEmpty() {
    // getFirstProperty is checked first and short-circuits. Spreads are only counted when there is
    // no property, so `{...a}` is not empty while `{}` is.
    return getFirstProperty() == null && 
           getPropertiesIncludingSpreads().length == 0;
  }
}
