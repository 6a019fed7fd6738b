/*
 * Assigns semantic colours to JavaScript and TypeScript identifiers by reporting annotations with
 * text attributes to an AnnotationHolder. For each identifier leaf, visitElement does two separate
 * things: it colours the reference the leaf belongs to (highlightReference, then
 * doHighlightReference), and it colours the declaration the leaf names. Both paths end in
 * buildHighlightForResolveResult and buildHighlightForElement, which either return a fixed
 * descriptor or fill a JSSemanticHighlightingBuilder whose toDescriptor picks local, global,
 * exported, member or static kinds. lineMarker then turns the descriptor into an annotation on a
 * chosen leaf. The advanced accuracy setting decides how much resolution each step may do.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.javascript.advancedSettings.JSSemanticHighlightingAccuracy;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.Es6MetaProperty;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiReferenceElement;
import com.intellij.lang.javascript.psi.JSQualifiedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.JSFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.javascript.advancedSettings.JSAdvancedSettingsKt.getHighlightingAccuracy;
import static com.intellij.lang.ecmascript6.resolve.ES6ImportHandler.isExportedWithNameOrDefaultOrAssignment;
import static com.intellij.lang.ecmascript6.resolve.ES6PsiUtil.isEmbeddedModule;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.EXPORTED_CLASS;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.EXPORTED_FUNCTION;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.EXPORTED_VARIABLE;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.GLOBAL_FUNCTION;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.GLOBAL_VARIABLE;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.INSTANCE_MEMBER_FUNCTION;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.INSTANCE_MEMBER_VARIABLE;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.LOCAL_FUNCTION;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.LOCAL_VARIABLE;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.STATIC_MEMBER_FUNCTION;
import static com.intellij.lang.javascript.highlighting.JavaScriptHighlightDescriptor.STATIC_MEMBER_VARIABLE;
import static com.intellij.lang.javascript.psi.impl.JSPsiImplUtils.getRightmostInitializer;
import static com.intellij.lang.javascript.psi.impl.JSPsiImplUtils.hasModifier;
import static com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.calculateMeaningfulElement;
import static com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.calculatePossibleFunctions;
import static com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil.calculateTargetElementForHighlighting;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.newHashSet;

public class JSSemanticHighlightingVisitor extends JSElementVisitor {
  /**
   * Public per-thread flag that is true only while highlightReference runs doHighlightReference on
   * this thread; each thread starts with false.
   */
  public static final ThreadLocal<Boolean> IS_FROM_SEMANTIC_HIGHLIGHTING = ThreadLocal.withInitial(() -> false);

  /**
   * Supplies the mapped TextAttributesKeys and the dialect options that isActionScriptClass
   * checks.
   */
  @NotNull
  private final JSHighlighter myHighlighter;
  /**
   * Receives every annotation this visitor creates.
   */
  @NotNull
  private final AnnotationHolder myHolder;

  public JSSemanticHighlightingVisitor(@NotNull JSHighlighter highlighter, @NotNull AnnotationHolder holder) {
    myHighlighter = highlighter;
    myHolder = holder;
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // Only leaves whose type is in IDENTIFIER_NAMES are handled, and one leaf can get both a
    // reference mark and a declaration mark.
    IElementType elementType = element.getNode().getElementType();
    if (JSKeywordSets.IDENTIFIER_NAMES.contains(elementType)) {
      PsiElement parent = element.getParent();
      // Only a direct JSReferenceExpression parent goes this way; import and export specifiers
      // reach highlightReference through their own visit methods.
      if (parent instanceof JSReferenceExpression) {
        highlightReference((JSPsiReferenceElement)parent, element);
      }

      // Second, independent step: if the leaf is the name of a declaration, colour the declaration
      // itself.
      final JSNamedElement namedElement = JSPsiImplUtils.findElementFromNameIdentifier(element);
      if (namedElement instanceof JSVariable) {
        highlightVariable((JSVariable)namedElement);
      }
      else if (namedElement instanceof JSProperty) {
        highlightProperty((JSProperty)namedElement);
      }
      else if (namedElement instanceof JSDestructuringProperty) {
        highlightDestructuringProperty((JSDestructuringProperty)namedElement);
      }

      // This is a separate if-chain, so an element already handled above can still match
      // JSFunction here; highlightProperty returns early for JSFunction nodes so they are not
      // marked twice.
      if (namedElement instanceof JSFunction) {
        // Highlight only if function/method declaration (in addition to usages)
        IElementType namedElementType = namedElement.getNode().getElementType();
        // Only element types in FUNCTION_DECLARATIONS are marked here; the declaration is passed
        // as both place and target, so the descriptor describes the declaration itself.
        if (JSElementTypes.FUNCTION_DECLARATIONS.contains(namedElementType)) {
          highlight(namedElement, namedElement);
        }
      }
      else if (namedElement instanceof TypeScriptModule && !(parent instanceof JSReferenceExpression)) {
        highlightModule((TypeScriptModule)namedElement, element);
      }
      else if (namedElement instanceof JSClass) {
        highlightClass((JSClass)namedElement, element);
      }
    }
  }

  /**
   * True when the element's direct context is a JSClass, or a JSFile that has a context of its
   * own; null gives false.
   */
  private static boolean isClassContext(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    PsiElement context = element.getContext();
    if (context instanceof JSClass) {
      return true;
    }
    if (context instanceof JSFile) {
      // a file that has an outer context of its own
      if (context.getContext() != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches an object type (such as an interface body) whose own context counts as a class
   * context, so functions declared inside it are treated as members.
   */
  private static boolean isTypeScriptInterfaceReference(@Nullable PsiElement element) {
    return element instanceof TypeScriptObjectType && isClassContext(element);

  }

  private void highlightReference(@NotNull JSPsiReferenceElement node, @Nullable PsiElement identifierToHighlight) {
    // A specifier without a name element yields null here and gets no mark.
    if (identifierToHighlight == null) {
      return;
    }
    try {
      // The flag is cleared in finally, so an exception thrown during resolution cannot leave it
      // set for later work on this thread.
      IS_FROM_SEMANTIC_HIGHLIGHTING.set(true);
      doHighlightReference(node, identifierToHighlight);
    }
    finally {
      IS_FROM_SEMANTIC_HIGHLIGHTING.set(false);
    }
  }

  private void doHighlightReference(@NotNull JSPsiReferenceElement node, @NotNull PsiElement identifierToHighlight) {
    if (!isAcceptableReferenceForHighlighting(node)) {
      return;
    }

    ResolveResult[] resolveResults;
    // At Basic accuracy or above, the full multiResolve runs; below that, only a local lookup by
    // name is done, which gives zero or one result.
    if (getHighlightingAccuracy().getLevel() >= JSSemanticHighlightingAccuracy.Basic.getLevel()) {
      resolveResults = node.multiResolve(false);
    }
    else {
      // resolve only locally
      PsiElement resolveResult = JSStubBasedPsiTreeUtil.resolveReferenceLocally(node, node.getReferenceName());
      resolveResults = resolveResult != null ? new ResolveResult[]{new JSResolveResult(resolveResult)} : ResolveResult.EMPTY_ARRAY;
    }

    // Unresolved references get no mark; the branches after this run in order, and each one that
    // fires returns without the vote below.
    if (resolveResults.length == 0) {
      return;
    }
    else if (JSResolveResult.isTooManyCandidatesResult(resolveResults) && node instanceof JSReferenceExpression) {
      // fast path for common cases
      final JSHighlightDescriptor descriptor = guessHighlightingForReference((JSReferenceExpression)node);
      // Too many candidates to classify, so the kind is guessed from syntax alone: an unqualified
      // callee like foo() becomes a global function, and a qualified a.b becomes an instance
      // member variable.
      lineMarker(node, identifierToHighlight, descriptor.getAttributesKey(myHighlighter), descriptor.getDebugName(), myHolder);
      return;
    }
    else if (isGlobalUndefined(node)) {
      // An unqualified undefined is coloured with the keyword attributes rather than as a
      // variable.
      myHolder.newSilentAnnotation(HighlightInfoType.SYMBOL_TYPE_SEVERITY)
        .textAttributes(myHighlighter.getMappedKey(JSHighlighter.JS_KEYWORD))
        .create();
      return;
    }
    else if (isActionScriptClass(resolveResults)) {
      // In the ECMA_4 dialect with a single class result, the class descriptor goes straight onto
      // the identifier and the vote is skipped. If the reference has a generic signature but no
      // name element, or the descriptor is null, control falls through to the vote.
      JSHighlightDescriptor info = buildHighlightForResolveResult(Objects.requireNonNull(resolveResults[0].getElement()), node);
      if (info != null) {
        ASTNode genericSignature = node.getNode().findChildByType(JSElementTypes.GENERIC_SIGNATURE);
        PsiElement element = genericSignature == null ? node : node.getReferenceNameElement();
        if (element != null) {
          createBuilderForHighlight(myHolder, info.getDebugName())
            .range(identifierToHighlight).textAttributes(info.getAttributesKey(myHighlighter)).create();
          return;
        }
      }
    }

    // Majority vote over resolve results. The first result from a definition file clears the
    // counts gathered so far, and from then on only definition-file results count. Example: [a.js
    // variable, b.d.ts function, c.js variable] resets at b.d.ts and ignores c.js, so the function
    // descriptor wins with count 1.
    Object2IntMap<JSHighlightDescriptor> countByTypes = new Object2IntOpenHashMap<>();
    boolean tsdOccurred = false;
    for (ResolveResult r : resolveResults) {
      final PsiElement resolve = r.getElement();
      if (resolve == null) {
        continue;
      }
      PsiFile file = resolve.getContainingFile();
      boolean isFromTsd = TypeScriptUtil.isDefinitionFile(file);
      if (isFromTsd && !tsdOccurred) {
        tsdOccurred = true;
        countByTypes = new Object2IntOpenHashMap<>();
      }
      if (!tsdOccurred || isFromTsd) {
        JSHighlightDescriptor descriptor = buildHighlightForResolveResult(resolve, node);
        if (descriptor != null) {
          countByTypes.put(descriptor, countByTypes.getInt(descriptor) + 1);
        }
      }
    }
    // The highest count wins, and a tie goes to the descriptor with the smaller debug name, so the
    // choice does not depend on hash map order. Counts are at least 1, so the first entry always
    // sets descriptor.
    IntRef maxCount = new IntRef(0);
    JSHighlightDescriptor descriptor = null;

    for (Object2IntMap.Entry<JSHighlightDescriptor> entry : countByTypes.object2IntEntrySet()) {
      JSHighlightDescriptor key = entry.getKey();
      int count = entry.getIntValue();
      if (count > maxCount.get()) {
        maxCount.set(count);
        descriptor = key;
      }
      else if (count == maxCount.get() && descriptor != null) {
        // stable sort
        if (descriptor.getDebugName().compareTo(key.getDebugName()) > 0) {
          descriptor = key;
        }
      }
    }

    if (descriptor != null) {
      lineMarker(node, identifierToHighlight, descriptor.getAttributesKey(myHighlighter), descriptor.getDebugName(), myHolder);
    }
  }

  private static boolean isAcceptableReferenceForHighlighting(@NotNull JSPsiReferenceElement node) {
    // Only reference expressions are filtered; other reference elements are always accepted.
    if (node instanceof JSReferenceExpression) {
      JSReferenceExpression referenceExpression = (JSReferenceExpression)node;

      PsiElement parent = node.getParent();
      // References directly under a decorator, or sitting directly in a call that is itself the
      // decorator's child, get no semantic colour.
      if (parent instanceof ES6Decorator || parent instanceof JSCallExpression && parent.getParent() instanceof ES6Decorator) {
        return false;
      }

      // Qualified references are always accepted; the primitive-type check below applies only to
      // unqualified ones.
      if (referenceExpression.getQualifier() != null) {
        return true;
      }
      boolean isExprOfPrimitiveType = node.getNode().findChildByType(JSDocumentationUtils.ourPrimitiveTypeFilter) != null;
      // An unqualified reference that contains a primitive-type token and sits in a type context
      // is rejected.
      if (isExprOfPrimitiveType && JSResolveUtil.isExprInTypeContext(referenceExpression)){
         return false;
      }
    }
    return true;
  }

  private static boolean isGlobalUndefined(@NotNull JSPsiReferenceElement node) {
    // True only for an unqualified name; x.undefined has a qualifier and gives false.
    return "undefined".equals(node.getReferenceName()) && node instanceof JSQualifiedExpression && ((JSQualifiedExpression)node).getQualifier() == null;
  }

  private boolean isActionScriptClass(ResolveResult @NotNull [] resolveResults) {
    // Requires exactly one result, the ECMA_4 dialect on the highlighter and a JSClass target.
    return resolveResults.length == 1 && myHighlighter.getDialectOptionsHolder() == DialectOptionHolder.ECMA_4 &&
           resolveResults[0].getElement() instanceof JSClass;
  }

  @NotNull
  private static JSHighlightDescriptor guessHighlightingForReference(@NotNull JSReferenceExpression referenceExpression) {
    // A call counts as a method only when this reference is the callee, not an argument; an
    // unqualified reference counts as global.
    PsiElement parent = referenceExpression.getParent();
    final boolean isMethod = parent instanceof JSCallExpression && ((JSCallExpression)parent).getMethodExpression() == referenceExpression;
    final boolean isGlobal = referenceExpression.getQualifier() == null;
    if (isMethod) {
      return isGlobal ? JavaScriptHighlightDescriptor.GLOBAL_FUNCTION : JavaScriptHighlightDescriptor.INSTANCE_MEMBER_FUNCTION;
    } else {
      return isGlobal ? JavaScriptHighlightDescriptor.GLOBAL_VARIABLE : JavaScriptHighlightDescriptor.INSTANCE_MEMBER_VARIABLE;
    }
  }

  private void highlight(@NotNull PsiElement place, @NotNull PsiElement resolve) {
    // Uses place for position and resolve for classification; a null descriptor means no
    // annotation.
    JSHighlightDescriptor descriptor = buildHighlightForResolveResult(resolve, place);
    if (descriptor != null) {
      lineMarker(place, descriptor.getAttributesKey(myHighlighter), descriptor.getDebugName(), myHolder);
    }
  }

  /**
   * First classifies the meaningful element computed for resolve; if that gives null, the raw
   * resolved element is classified. Both calls can return null.
   */
  @Nullable
  public static JSHighlightDescriptor buildHighlightForResolveResult(@NotNull PsiElement resolve, @NotNull PsiElement place) {
    PsiElement targetElement = calculateMeaningfulElementForHighlighting(resolve);
    JSHighlightDescriptor targetElementInfo = buildHighlightForElement(targetElement, place);
    return targetElementInfo != null ? targetElementInfo : buildHighlightForElement(resolve, place);
  }

  /**
   * Framework handlers registered for the element's language (or for any language) are asked
   * first, in list order, and the first non-null descriptor wins. After that, many branches return
   * a fixed descriptor, and the rest set builder flags that are combined at the end.
   */
  private static JSHighlightDescriptor buildHighlightForElement(@NotNull PsiElement resolve, @NotNull PsiElement place) {
    List<JSFrameworkSpecificHandler> handlers = JSFrameworkSpecificHandler.EP_NAME.allForLanguageOrAny(resolve.getLanguage());
    for (JSFrameworkSpecificHandler handler : handlers) {
      JSHighlightDescriptor descriptor = handler.buildHighlightForElement(resolve, place);
      if (descriptor != null) {
        return descriptor;
      }
    }

    JSSemanticHighlightingBuilder builder = new JSSemanticHighlightingBuilder();

    if (resolve instanceof JSImplicitElement) {
      JSImplicitElement implicitElement = (JSImplicitElement)resolve;

      // A local implicit element with no explicit kind is classified as its parent instead. The
      // recursion ends because that parent is not itself an implicit element.
      if (implicitElement instanceof JSLocalImplicitElementImpl) {
        JSImplicitElement.Type kind = ((JSLocalImplicitElementImpl)implicitElement).getExplicitKind();
        if (kind == null) {
          PsiElement provider = implicitElement.getParent();
          if (provider != null && !(provider instanceof JSImplicitElement)) {
            return buildHighlightForElement(provider, place);
          }
        }
      }

      JSImplicitElement.Type type = implicitElement.getType();
      // Function counts as a member only when it has a namespace, while Method always does; in
      // both, static comes from the element's JS context.
      switch (type) {
        case Class:
          return buildHighlightForClass(resolve, false);
        case Interface:
          return buildHighlightForClass(resolve, true);
        case Function:
          builder.isFunction = true;
          builder.isProperty = implicitElement.getNamespace() != null;
          builder.isStatic = implicitElement.getJSContext() == JSContext.STATIC;
          break;
        case Method:
          builder.isFunction = true;
          builder.isProperty = true;
          builder.isStatic = implicitElement.getJSContext() == JSContext.STATIC;
          break;
        case Namespace:
          return JavaScriptHighlightDescriptor.GLOBAL_VARIABLE;
        case Variable:
          // A Variable with no namespace but an explicitly declared one is global; any other
          // Variable has no break and falls through to the Property and Tag handling, so it is
          // treated as a property.
          if (implicitElement.getNamespace() == null && implicitElement.isNamespaceExplicitlyDeclared()) {
            return JavaScriptHighlightDescriptor.GLOBAL_VARIABLE;
          }
        case Property:
        case Tag:
          builder.isProperty = true;
          builder.isStatic = implicitElement.getJSContext() == JSContext.STATIC;
          break;
      }
    }
    else if (resolve instanceof JSClass) {
      // Type aliases and enums are JSClass subtypes here and get their own descriptors before the
      // class or interface choice.
      if (resolve instanceof TypeScriptTypeAlias) {
        return JavaScriptHighlightDescriptor.TYPE_ALIAS;
      } else if (resolve instanceof TypeScriptEnum) {
        return TypeScriptHighlightDescriptor.ENUM;
      }
      return buildHighlightForClass(resolve, ((JSClass)resolve).isInterface());
    }
    else if (resolve instanceof TypeScriptModule) {
      return TypeScriptHighlightDescriptor.MODULE_NAME;
    }
    else if (resolve instanceof JSParameter && !TypeScriptPsiUtil.isFieldParameter((JSParameter)resolve) || isArgumentsVariable(resolve)) {
      if (resolve instanceof JSParameter && TypeScriptPsiUtil.isThisParameter((JSParameter)resolve)) {
        // A this-parameter gives null, so it receives no parameter colour.
        return null;
      }
      return JavaScriptHighlightDescriptor.PARAMETER;
    }
    else if (resolve instanceof TypeScriptEnumField) {
      return TypeScriptHighlightDescriptor.ENUM_MEMBER;
    }
    else if (resolve instanceof JSFieldVariable) {
      // Field variables are classified in buildHighlightForVariable, then go through the shared
      // steps below.
      buildHighlightForVariable(place, (JSFieldVariable)resolve, builder);
    } else if (resolve instanceof TypeScriptGenericOrMappedTypeParameter) {
      return TypeScriptHighlightDescriptor.TYPE_PARAMETER;
    }
    else if (resolve instanceof JSAttributeListOwner) {
      JSAttributeList attributeList = ((JSAttributeListOwner)resolve).getAttributeList();
      if (attributeList != null) {
        // Static comes only from an explicit modifier on the attribute list; with no list,
        // isStatic stays false.
        builder.isStatic = attributeList.hasModifier(JSAttributeList.ModifierType.STATIC);
      }

        DialectOptionHolder dialect = DialectDetector.dialectOfElement(resolve);
        // Detect function
        builder.isFunction =
          resolve instanceof JSFunction && (!((JSFunction)resolve).isConstructor() || (dialect != null && dialect.isJavaScript()));
        if (builder.isFunction) {
          builder.isProperty = isClassContext(resolve) || isTypeScriptInterfaceReference(resolve.getContext());
        }
        // For a constructor function, the name constructor at its own declaration is coloured as a
        // keyword. Any other place gets the class descriptor of the enclosing class, or of the
        // function itself when its context is not a class.
        if (JSResolveUtil.isConstructorFunction(resolve)) {
          if (place == resolve && "constructor".equals(((JSAttributeListOwner)resolve).getName())) {
            return JavaScriptHighlightDescriptor.KEYWORD;
          } else {
            PsiElement context = resolve.getContext();
            return buildHighlightForClass(context instanceof JSClass ? context :  resolve, false);
          }
        }
    }
    // Any element reached from a property as place is coloured as a member.
    if (place instanceof JSProperty) {
      builder.isProperty = true;
    }

    // Last check for membership: properties, definition expressions, fields and elements with a
    // qualified namespace all count as members.
    if (!builder.isProperty && resolve instanceof JSElementBase) {
      // Or element has qualified name
      builder.isProperty = resolve instanceof JSProperty ||
                           resolve instanceof JSDefinitionExpression ||
                           resolve instanceof JSField ||
                           ((JSElementBase)resolve).getJSNamespace().hasQualifiedName();
    }

    // Detect function (check initializer if can)
    if (resolve instanceof JSInitializerOwner) {
      // May mark the element as a class or a function, judging by its initializer.
      buildHighlightForInitializerOwner((JSInitializerOwner)resolve, place, builder);
    }

    // Detect export
    builder.isExported = isExported(resolve);

    // Detect function (check type)
    if (!builder.isFunction && resolve instanceof JSTypeOwner) {
      // Checks the type only when nothing above found a function, so a declared or inferred
      // function type cannot undo an earlier result.
      builder.isFunction = hasDeclaredFunctionType((JSTypeOwner)resolve);
    }

    // The flags are turned into one descriptor by toDescriptor's precedence rules, which may give
    // null.
    return builder.toDescriptor(resolve);
  }

  private static boolean hasDeclaredFunctionType(@NotNull JSTypeOwner typeOwner) {
    // In TypeScript only an explicit function type annotation counts; elsewhere the inferred
    // JSType must be a function type.
    if (typeOwner instanceof JSTypeDeclarationOwner && DialectDetector.isTypeScript((JSTypeDeclarationOwner)typeOwner)) {
      return ((JSTypeDeclarationOwner)typeOwner).getTypeElement() instanceof TypeScriptFunctionType;
    }
    return typeOwner.getJSType() instanceof JSFunctionType;
  }

  private static void buildHighlightForVariable(@NotNull PsiElement place,
                                                @NotNull JSFieldVariable resolve,
                                                @NotNull JSSemanticHighlightingBuilder builder) {
    // Detect function
    boolean resolveAllowed = getHighlightingAccuracy().getLevel() >= JSSemanticHighlightingAccuracy.High.getLevel();
    // Resolving is allowed only at High accuracy; at lower levels the last flag asks
    // calculatePossibleFunctions to work without resolving.
    Collection<JSFunctionWithSubstitutor> items = calculatePossibleFunctions(resolve, place, null, true, !resolveAllowed);
    if (!items.isEmpty()) {
      // Only the first candidate decides whether the function is a member and whether it is
      // static.
      JSFunctionItem item = getFirstItem(items).myFunctionItem;
      builder.isFunction = true;
      // A field, a property, or a function whose context is a property makes this a member
      // function; otherwise only isFunction is set, and toDescriptor later chooses local or global
      // from the use scope.
      if (item instanceof JSField || item instanceof JSProperty || item.getContext() instanceof JSProperty) {
        builder.isProperty = true;

        if (item instanceof JSAttributeListOwner && hasModifier(((JSAttributeListOwner)item), JSAttributeList.ModifierType.STATIC)) {
          builder.isStatic = true;
        }
      }
    }
    else if (getRightmostInitializer(resolve)  instanceof JSFunctionItem) {
      builder.isFunction = true;
    }

    // Detect if static member
    else if (isClassContext(resolve.getContext()) ||
             resolve.getNamespace() != null ||
             resolve instanceof JSParameter && TypeScriptPsiUtil.isFieldParameter((JSParameter)resolve)) {
      builder.isProperty = true;
      builder.isStatic = resolve.getJSContext() == JSContext.STATIC;
    } else if (isLocalVariable(resolve, place)) {
      builder.isLocal = true;
    }
    else {
      builder.isGlobal = true;
    }
  }

  @NotNull
  private static JSHighlightDescriptor buildHighlightForClass(@NotNull PsiElement resolve, boolean isInterface) {
    // Detect if exported
    if (!isInterface && isExported(resolve)) {
      return JavaScriptHighlightDescriptor.EXPORTED_CLASS;
    }
    return isInterface ? JavaScriptHighlightDescriptor.INTERFACE : JavaScriptHighlightDescriptor.CLASS;
  }

  public static boolean isArgumentsVariable(@NotNull PsiElement element) {
    // Recognised only as an implicit variable whose type is the named type IArguments.
    if (element instanceof ImplicitJSVariableImpl) {
      JSType type = ((ImplicitJSVariableImpl)element).getJSType();
      if (JSNamedType.isNamedTypeWithName(type, "IArguments")) {
        return true;
      }
    }
    return false;
  }

  public static boolean isLocalVariable(@NotNull JSFieldVariable element, @NotNull PsiElement place) {
    // function's parameters and local variables
    PsiElement node = JSUseScopeProvider.getUseScopeElement(element);
    // Evaluated as (use scope exists and is not a file of the dialect DialectDetector reports as
    // ActionScript) or predefined local or inside an embedded module; any one of the three is
    // enough.
    return node != null && !(node instanceof JSFile && DialectDetector.isActionScript(node)) || isPredefinedLocalVariable(element, place) || isFromEmbeddedModule(element);
  }

  private static boolean isFromEmbeddedModule(@NotNull PsiElement element) {
    // Looks at the nearest lexical scope, or the file when there is none.
    PsiElement node = JSUseScopeProvider.getLexicalScopeOrFile(element);
    return isEmbeddedModule(node);
  }

  /**
   * Names that are coloured as local rather than global when they resolve into one of the
   * declaration files checked below.
   */
  private static final Set<String> PREDEFINED_LOCAL_VARS = newHashSet("exports", "require", "module", "__filename", "__dirname");

  private static boolean isPredefinedLocalVariable(@NotNull PsiElement resolvedElement, @NotNull PsiElement place) {
    JSReferenceExpression ref = ObjectUtils.tryCast(place, JSReferenceExpression.class);
    // Both conditions must hold: the place is a reference with one of these names, and the
    // resolved element's file path ends with one of the two suffixes. Example: require resolving
    // into .../@types/node/globals.d.ts gives true.
    if (ref != null && PREDEFINED_LOCAL_VARS.contains(ref.getReferenceName())) {
      VirtualFile file = resolvedElement.getContainingFile().getViewProvider().getVirtualFile();
      String path = file.getPath();
      return path.endsWith("/@types/node/index.d.ts") ||
             path.endsWith("/@types/node/globals.d.ts");
    }
    return false;
  }

  public static void lineMarker(@NotNull PsiElement element,
                                TextAttributesKey attrKey,
                                @NotNull String debugName,
                                AnnotationHolder holder) {
    // When no leaf can be found (a property without a name identifier), no annotation is made.
    final PsiElement markedNode = findLeafToHighlight(element);
    if (markedNode == null) {
      return;
    }
    lineMarker(element, markedNode, attrKey, debugName, holder);
  }

  private static void lineMarker(@NotNull PsiElement element,
                                 @NotNull PsiElement identifierToHighlight,
                                 TextAttributesKey attrKey,
                                 @NotNull String debugName,
                                 AnnotationHolder holder) {
    // A highlighter that maps no key gives null here, and nothing is marked.
    if (attrKey == null) {
      return;
    }
    AnnotationBuilder builder = createBuilderForHighlight(holder, debugName);
    // The range is the identifier, not the whole element.
    builder.range(identifierToHighlight)
      .textAttributes(attrKey)
      .create();
  }

  @Nullable
  private static PsiElement findLeafToHighlight(@NotNull PsiElement element) {
    // A leaf has no children, so the element itself is the start point.
    PsiElement markedNode = element.getLastChild();
    if (markedNode == null) {
      markedNode = element;
    }

    // get last identifier
    while (markedNode.getNode().getElementType() != JSTokenTypes.IDENTIFIER &&
           markedNode.getNode().getElementType() != JSTokenTypes.PRIVATE_IDENTIFIER &&
           !(markedNode instanceof ES6ComputedName)) {
      if (markedNode.getPrevSibling() == null) {
        break;
      }
      markedNode = markedNode.getPrevSibling();
    }

    // These overrides win over the walk: an attribute is marked whole, a named element is marked
    // on its name identifier, and a property without one gets null.
    if (element instanceof JSAttribute) {
      markedNode = element;
    }
    else if (element instanceof JSNamedElement) {
      JSNamedElement namedElement = (JSNamedElement)element;
      PsiElement nameElement = namedElement.getNameIdentifier();
      if (nameElement != null) {
        markedNode = nameElement;
      }
      else if (element instanceof JSProperty) {
        markedNode = null;
      }
    }
    return markedNode;
  }

  @NotNull
  private static AnnotationBuilder createBuilderForHighlight(@NotNull AnnotationHolder holder, @NotNull String debugName) {
    // In unit-test mode the annotation carries debugName as its message; otherwise it is a silent
    // annotation with no message.
    return debug
                                ? holder.newAnnotation(HighlightInfoType.SYMBOL_TYPE_SEVERITY, debugName)
                                : holder.newSilentAnnotation(HighlightInfoType.SYMBOL_TYPE_SEVERITY);
  }

  /**
   * Read once when the class is initialised, so the application instance must exist by then.
   */
  private static final boolean debug = ApplicationManager.getApplication().isUnitTestMode();

  public static HighlightInfo justLineMarker(PsiElement markedNode, TextAttributesKey attrKey, @Nullable String debugName) {
    // Builds a standalone INFORMATION HighlightInfo instead of an annotation and returns it
    // without registering it. The debug name becomes a tooltip only in unit-test mode and when it
    // is non-null.
    HighlightInfo.Builder builder = HighlightInfo.newHighlightInfo(HighlightInfoType.INFORMATION)
                                                 .range(markedNode)
                                                 .textAttributes(attrKey);
    if (debug && debugName != null) {
      builder.descriptionAndTooltip(debugName);
    }
    return builder.create();
  }

  @Override
  public void visitES6MetaProperty(@NotNull Es6MetaProperty property) {
    final PsiElement nameIdentifier = property.getNameIdentifier();
    if (nameIdentifier != null) {
      // Meta properties always get the instance member variable colour, with no resolution.
      lineMarker(nameIdentifier, myHighlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE), "meta property", myHolder);
    }
  }

  private void highlightProperty(@NotNull JSProperty node) {
    // Shorthand properties get no mark here.
    if (node.isShorthanded()) {
      return;
    }
    if (node instanceof JSFunction) {
      // function properties are handled by visitJSFunctionProperty
      return;
    }

    JSHighlightDescriptor resolveResultDescriptor = buildHighlightForResolveResult(node, node);
    // The resolved kind is reduced to one of four member kinds. Example: LOCAL_FUNCTION is a
    // function and not static, so the result is INSTANCE_MEMBER_FUNCTION. A null or non-function
    // descriptor becomes INSTANCE_MEMBER_VARIABLE.
    boolean isFunction = resolveResultDescriptor != null && isFunctionDescriptor(resolveResultDescriptor);
    boolean isStatic = resolveResultDescriptor == STATIC_MEMBER_FUNCTION || resolveResultDescriptor == STATIC_MEMBER_VARIABLE;
    JSHighlightDescriptor descriptor =
                              isStatic ?
                              isFunction ? STATIC_MEMBER_FUNCTION : STATIC_MEMBER_VARIABLE :
                              isFunction ? INSTANCE_MEMBER_FUNCTION : INSTANCE_MEMBER_VARIABLE;

    // The property itself is passed, so findLeafToHighlight picks its name identifier, and a
    // property without one is not marked.
    PsiElement name = node;
    lineMarker(name, descriptor.getAttributesKey(myHighlighter), descriptor.getDebugName(), myHolder);
  }

  private static boolean isFunctionDescriptor(@NotNull JSHighlightDescriptor descriptor) {
    // Only these five JavaScript descriptors count; descriptors of any other type, such as
    // TypeScript ones, give false.
    if (descriptor instanceof JavaScriptHighlightDescriptor) {
      switch ((JavaScriptHighlightDescriptor)descriptor) {
        case GLOBAL_FUNCTION:
        case EXPORTED_FUNCTION:
        case LOCAL_FUNCTION:
        case INSTANCE_MEMBER_FUNCTION:
        case STATIC_MEMBER_FUNCTION:
          return true;
      }
    }
    return false;
  }

  private void highlightDestructuringProperty(JSDestructuringProperty node) {
    // Shorthand and rest properties are skipped; every other destructuring property is coloured as
    // an instance member variable without resolving.
    if (node instanceof JSDestructuringShorthandedProperty || node.isRest()) {
      return;
    }
    JSHighlightDescriptor descriptor = INSTANCE_MEMBER_VARIABLE;
    lineMarker(node, descriptor.getAttributesKey(myHighlighter), descriptor.getDebugName(), myHolder);
  }

  private static void buildHighlightForInitializerOwner(@NotNull JSInitializerOwner node, @Nullable PsiElement place, @NotNull JSSemanticHighlightingBuilder builder) {
    JSExpression initializer = node.getInitializerOrStub();
    // A class initializer sets isClass, which toDescriptor uses only when the element is also
    // exported.
    if (initializer instanceof JSClass) {
      builder.isClass = true;
    }
    else if (!builder.isFunction) {
      // Here resolving is allowed from Normal accuracy up, and exactly one candidate is needed;
      // two or more candidates leave isFunction false.
      boolean resolveAllowed = getHighlightingAccuracy().getLevel() >= JSSemanticHighlightingAccuracy.Normal.getLevel();
      if (calculatePossibleFunctions(node, place, null, true, !resolveAllowed).size() == 1) {
        builder.isFunction = true;
      }
    }
  }

  private void highlightVariable(JSVariable node) {
    // Parameters are always processed; other variables need their own name identifier that is not
    // a reference expression.
    if (!(node instanceof JSParameter)) {
      PsiElement nameIdentifier = node.getNameIdentifier();
      if (nameIdentifier == null || nameIdentifier instanceof JSReferenceExpression) {
        // no own name identifier to highlight
        return;
      }
    }

    // The variable serves as both place and target, so it is classified as its own declaration.
    JSHighlightDescriptor descriptor = buildHighlightForResolveResult(node, node);
    if (descriptor != null) {
      lineMarker(node, descriptor.getAttributesKey(myHighlighter), descriptor.getDebugName(), myHolder);
    }
  }

  @Override
  public void visitTypeScriptPropertySignature(@NotNull TypeScriptPropertySignature signature) {
    // Property signatures get the instance member variable colour without resolving.
    lineMarker(signature, myHighlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE), "TypeScript property signature", myHolder);
  }

  @Override
  public void visitTypeScriptFunctionSignature(@NotNull TypeScriptFunctionSignature signature) {
    // Function signatures get the instance member function colour without resolving.
    lineMarker(signature, myHighlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION), "TypeScript function signature", myHolder);
  }

  @Override
  public void visitFunctionSignature(@NotNull JSFunctionSignature signature) {
    lineMarker(signature, myHighlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_FUNCTION), "function signature", myHolder);
  }

  /**
   * Shared by type parameters, infer types and mapped type parameters, all marked with the fixed
   * TYPE_PARAMETER descriptor.
   */
  public void highlightTypeParameter(TypeScriptGenericOrMappedTypeParameter parameter) {
    TypeScriptHighlightDescriptor descriptor = TypeScriptHighlightDescriptor.TYPE_PARAMETER;
    lineMarker(parameter, descriptor.getAttributesKey(myHighlighter), descriptor.getDebugName(), myHolder);
  }

  @Override
  public void visitTypeScriptIndexSignature(@NotNull TypeScriptIndexSignature signature) {
    // Only the parameter name of an index signature is marked; a signature without one is skipped.
    PsiElement element = signature.getParameterNameElement();
    if (element != null) {
      lineMarker(element, myHighlighter.getMappedKey(JSHighlighter.JS_INSTANCE_MEMBER_VARIABLE), "TypeScript index signature", myHolder);
    }
  }

  private void highlightModule(@NotNull TypeScriptModule module, @NotNull PsiElement identifierToHighlight) {
      // The dialect of the module decides between the TypeScript and JavaScript module-name keys.
      TextAttributesKey attrKey =
        DialectDetector.isTypeScript(module)
        ? myHighlighter.getMappedKey(TypeScriptHighlighter.TS_MODULE_NAME)
        : myHighlighter.getMappedKey(JSHighlighter.JS_MODULE_NAME);
      lineMarker(module, identifierToHighlight, attrKey, "moduleName", myHolder);
  }

  private void highlightClass(@NotNull JSClass jsClass, @NotNull PsiElement identifierToHighlight) {
    // Classes whose implementation class has this simple name get no semantic mark.
    if ("CoffeeScriptClassImpl".equals(jsClass.getClass().getSimpleName())) {
      return;
    }
    // Calls buildHighlightForElement directly, so the meaningful-element step of
    // buildHighlightForResolveResult is not applied.
    JSHighlightDescriptor descriptor = buildHighlightForElement(jsClass, jsClass);
    if (descriptor != null) {
      lineMarker(jsClass, identifierToHighlight, descriptor.getAttributesKey(myHighlighter), descriptor.getDebugName(), myHolder);
    }
  }

  @NotNull
  private static PsiElement calculateMeaningfulElementForHighlighting(@NotNull PsiElement element) {
    // Returns the element unchanged when it has no containing file, no virtual file, or a file
    // outside project content and library sources.
    PsiFile psiFile = element.getContainingFile();
    if (psiFile == null) {
      return element;
    }
    VirtualFile file = psiFile.getVirtualFile();
    ProjectFileIndex index = ProjectRootManager.getInstance(psiFile.getProject()).getFileIndex();
    return file != null && (index.isInContent(file) || index.isInLibrarySource(file))
                  ? calculateTargetElementForHighlighting(element)
                  : element;
  }

  private static boolean isExported(@NotNull PsiElement element) {
    // Checks run in order: ES6 named, default or assignment export, then CommonJS export namespace
    // or module.exports target, then the single-export rule below.
    if (isExportedWithNameOrDefaultOrAssignment(element)) {
      return true;
    }
    if (element instanceof JSElementBase) {
      JSElementBase namedElement = (JSElementBase)element;
      if (CommonJSUtil.isExportNamespace(namedElement.getNamespace()) || CommonJSUtil.isModuleExportsAssigmentTarget(namedElement)) {
        return true;
      }
      else if (namedElement.getJSNamespace().getQualifiedName() == null && namedElement.getJSNamespace().isSourceStrict()) {
        PsiFile file = element.getContainingFile();
        if (file instanceof JSFile && (((JSFile)file).getModuleStatus() == JSModuleStatusOwner.ModuleStatus.COMMONJS
            || ((JSFile)file).getModuleStatus() == JSModuleStatusOwner.ModuleStatus.MAYBE_COMMONJS))
        {
          Collection<? extends PsiElement> exportedElements = JSResolveUtil.getExportedElements((JSFile)file);
          // With exactly one exported element, this element counts as exported only if it is that
          // export's meaningful element; zero or several exports give false.
          if (exportedElements.size() == 1) {
            PsiElement exportedElement = getFirstItem(exportedElements);
            return calculateMeaningfulElementForHighlighting(exportedElement) == element;
          }
        }
      }
    }
    return false;
  }

  @Override
  public void visitImportSpecifier(@NotNull ES6ImportSpecifier node) {
    // The specifier goes through the shared reference path, and a missing name element makes it a
    // no-op.
    highlightReference(node, node.getReferenceNameElement());
  }

  @Override
  public void visitES6ExportSpecifier(@NotNull ES6ExportSpecifier node) {
    // Same path as import specifiers: resolve, vote and mark the name element.
    highlightReference(node, node.getReferenceNameElement());
  }

  @Override
  public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
    // Only named function expressions are marked, on their own name, and classified as the
    // expression itself.
    PsiElement ownNameIdentifier = node.getOwnNameIdentifier();
    if (ownNameIdentifier != null) {
      highlight(ownNameIdentifier, node);
    }
  }

  @Override
  public void visitJSFunctionProperty(@NotNull JSFunctionProperty functionProperty) {
    // Function properties are marked here because highlightProperty skips them.
    highlight(functionProperty, functionProperty);
  }

  @Override
  public void visitES6ImportedBinding(@NotNull ES6ImportedBinding importedBinding) {
    // Only the first referenced element is used, turned into its meaningful element first; an
    // empty collection gives no mark.
    Collection<PsiElement> referencedElements = importedBinding.findReferencedElements();
    PsiElement resolveResult = getFirstItem(referencedElements);
    if (resolveResult != null) {
      resolveResult = calculateMeaningfulElement(resolveResult);
      highlight(importedBinding, resolveResult);
    }
  }

  @Override
  public void visitTypeScriptImportStatement(@NotNull TypeScriptImportStatement importStatement) {
    // The name is classified as the meaningful element of the import statement itself.
    PsiElement identifier = importStatement.getNameIdentifier();
    if (identifier != null) {
      PsiElement meaningfulElement = calculateMeaningfulElement(importStatement);
      highlight(identifier, meaningfulElement);
    }
  }

  @Override
  public void visitTypeScriptEntityName(@NotNull TypeScriptEntityName entityName) {
    // intentionally not highlighted
  }

  @Override
  public void visitTypeScriptTypeParameter(@NotNull TypeScriptTypeParameter typeParameter) {
    // Same fixed colour as infer types and mapped type parameters.
    highlightTypeParameter(typeParameter);
  }

  @Override
  public void visitTypeScriptInferType(@NotNull TypeScriptInferType inferType) {
    // Infer type declarations are coloured as type parameters.
    highlightTypeParameter(inferType);
  }

  @Override
  public void visitTypeScriptMappedTypeParameter(@NotNull TypeScriptMappedTypeParameter typeParameter) {
    // Mapped type parameters are coloured as type parameters.
    highlightTypeParameter(typeParameter);
  }

  /**
   * Flags collected for one element by buildHighlightForElement and its helpers; all start false,
   * and several can be set at once.
   */
  private static class JSSemanticHighlightingBuilder {
    boolean isStatic = false;
    boolean isFunction = false;
    boolean isExported = false;
    boolean isLocal = false;
    boolean isGlobal = false;
    boolean isClass = false;
    boolean isProperty = false;


    @Nullable
    JSHighlightDescriptor toDescriptor(@NotNull PsiElement resolve) {
      // Precedence is exported, then local, then global, then member, then the function fallback.
      // Example: isLocal with isFunction gives LOCAL_FUNCTION, and isProperty with isStatic but no
      // isFunction gives STATIC_MEMBER_VARIABLE.
      if (isExported) {
        return isFunction ? EXPORTED_FUNCTION : isClass ? EXPORTED_CLASS : EXPORTED_VARIABLE;
      }
      if (isLocal) {
        return isFunction ? LOCAL_FUNCTION : LOCAL_VARIABLE;
      }
      if (isGlobal) {
        return isFunction ? GLOBAL_FUNCTION : GLOBAL_VARIABLE;
      }

      if (isProperty) {
        if (isFunction) {
          return isStatic ? STATIC_MEMBER_FUNCTION : INSTANCE_MEMBER_FUNCTION;
        }
        return isStatic ? STATIC_MEMBER_VARIABLE : INSTANCE_MEMBER_VARIABLE;
      }

      // A function with no scope flag is classified here: exported, then local when its use scope
      // is a LocalSearchScope or it lies in an embedded module, else global. A non-function with
      // no flags gives null.
      if (isFunction) {
        return isExported(resolve) ? EXPORTED_FUNCTION : resolve.getUseScope() instanceof LocalSearchScope || isFromEmbeddedModule(resolve) ? LOCAL_FUNCTION : GLOBAL_FUNCTION;
      }

      return null;
    }
  }
}
