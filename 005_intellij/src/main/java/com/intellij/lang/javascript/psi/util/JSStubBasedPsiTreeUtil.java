/*
 * Resolves names, finds descendants, siblings, doc comments and returned expressions in JavaScript
 * and TypeScript PSI, reading the stub tree when an element has one and otherwise walking the AST.
 * Local name lookup is handed to the dialect-specific stub-based scope handler.
 * calculateMeaningfulElements follows chains of variable initializers, imports, export
 * assignments, require calls and typeof types to the elements a declaration finally stands for.
 * calculateTargetElement, calculateTargetElementForHighlighting and calculatePossibleFunctions
 * stop that chain with different predicates and turn the result into a single element or a set of
 * callable signatures. The only state that passes between calls is the optional visited set the
 * caller hands in, which also guards against cycles.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.amd.JSAmdModulesIndex;
import com.intellij.lang.javascript.frameworks.amd.JSAmdPsiUtil;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.frameworks.gcl.JSGclModuleReference;
import com.intellij.lang.javascript.frameworks.gcl.JSGclReferenceContributor;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSNamedExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptStringLiteralType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyReference;
import com.intellij.lang.javascript.psi.impl.JSFileBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSLiteralTextReference;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSScopeNamesCache;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSFunctionExpressionStub;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.lang.javascript.psi.stubs.JSObjectLiteralExpressionStub;
import com.intellij.lang.javascript.psi.stubs.JSReturnStatementStub;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElement;
import com.intellij.lang.javascript.psi.stubs.TypeScriptProxyImplicitElementWithBackingItem;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType;
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptCompilerType;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IntRef;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.ObjectStubBase;
import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.stubs.StubIndexKey;
import com.intellij.psi.stubs.StubTree;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.AstLoadingFilter;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSStubBasedPsiTreeUtil {
  /**
   * Element types counted as declarations when buildStubBasedNamesMap collects names: functions,
   * classes, variables, modules, definition expressions, import and export specifiers and aliases,
   * default bindings, namespace exports, TypeScript import statements and type aliases.
   */
  static final TokenSet DECLARATIONS_TOKEN_SET = TokenSet.orSet(
    JSElementTypes.FUNCTION_DECLARATIONS,
    JSElementTypes.FUNCTION_EXPRESSIONS,
    JSExtendedLanguagesTokenSetProvider.CLASSES,
    JSExtendedLanguagesTokenSetProvider.VARIABLES,
    JSExtendedLanguagesTokenSetProvider.MODULES,
    TokenSet.create(JSStubElementTypes.DEFINITION_EXPRESSION, JSStubElementTypes.IMPORT_SPECIFIER, JSStubElementTypes.IMPORT_SPECIFIER_ALIAS,
                    JSStubElementTypes.IMPORTED_BINDING, JSStubElementTypes.NAMESPACE_EXPORT, JSStubElementTypes.EXPORT_SPECIFIER,
                    JSStubElementTypes.EXPORT_SPECIFIER_ALIAS, JSStubElementTypes.EXPORTED_DEFAULT_BINDING,
                    TypeScriptStubElementTypes.TYPESCRIPT_IMPORT_STATEMENT, JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS));

  /**
   * Used as the stopAt set when collecting return statements, so the walk never enters a nested
   * function and never picks up its returns.
   */
  private static final TokenSet FUNCTIONS_TOKEN_SET = TokenSet.orSet(JSElementTypes.FUNCTION_DECLARATIONS, JSElementTypes.FUNCTION_EXPRESSIONS);
  private static final TokenSet RETURN_STATEMENT_TOKEN_SET = TokenSet.create(JSStubElementTypes.RETURN_STATEMENT);

  /**
   * Orders elements by stub id when both have green stubs of type ObjectStubBase, which needs no
   * text. In every other case, including a mix of one stub-based and one plain element, it
   * compares text offsets.
   */
  public static final Comparator<PsiElement> TEXT_OFFSET_COMPARATOR = (@NotNull PsiElement a, @NotNull PsiElement b) -> {
    if (a instanceof StubBasedPsiElementBase<?> && b instanceof StubBasedPsiElementBase<?>) {
      StubElement<?> aStub = ((StubBasedPsiElementBase<?>)a).getGreenStub();
      StubElement<?> bStub = ((StubBasedPsiElementBase<?>)b).getGreenStub();
      if (aStub instanceof ObjectStubBase<?> && bStub instanceof ObjectStubBase<?>) {
        return Integer.compare(((ObjectStubBase<?>)aStub).getStubId(), ((ObjectStubBase<?>)bStub).getStubId());
      }
    }
    return Integer.compare(a.getTextOffset(), b.getTextOffset());
  };

  @Nullable
  public static PsiElement resolveLocally(@NotNull String name, @NotNull PsiElement context) {
    // Defaults includeDefinitions to true; the two-argument resolveLocallyWithMergedResults
    // defaults it to false instead.
    return resolveLocally(name, context, true);
  }

  @Nullable
  public static PsiElement resolveLocally(@NotNull String name, @NotNull PsiElement context, boolean includeDefinitions) {
    // Only simple names are resolved here; a qualified name such as "a.b" always gives null and
    // never reaches the scope handler.
    if (name.contains(".")) return null;
    JSFindFirstResolveProcessor processor = new JSFindFirstResolveProcessor(name, includeDefinitions);
    // includeParentScopes is true, so enclosing scopes are searched after the scope of context;
    // the processor keeps only the first match.
    processDeclarationsInScope(context, processor, true);
    return processor.getResult();
  }

  @NotNull
  public static List<PsiElement> resolveLocallyWithMergedResults(@NotNull String name, @NotNull PsiElement context) {
    return resolveLocallyWithMergedResults(name, context, false);
  }

  @NotNull
  public static List<PsiElement> resolveLocallyWithMergedResults(@NotNull String name, @NotNull PsiElement context, boolean includeDefinitions) {
    // Same rule as resolveLocally: a dotted name gives an empty list. Otherwise every matching
    // declaration the merge processor gathers across the scope chain is returned.
    if (name.contains(".")) return Collections.emptyList();
    JSMergeResolveProcessor processor = new JSMergeResolveProcessor(name, includeDefinitions);
    processDeclarationsInScope(context, processor, true);
    return processor.getResults();
  }

  public static boolean processDeclarationsInScope(@NotNull PsiElement context,
                                                   @NotNull PsiScopeProcessor processor,
                                                   boolean includeParentScopes) {
    // The handler comes from the dialect of context, so JavaScript and TypeScript code can use
    // different scope rules through this one entry point.
    return JSDialectSpecificHandlersFactory.forElement(context).getStubBasedScopeHandler().processDeclarationsInScope(context, processor, includeParentScopes);
  }

  public static boolean hasStub(@NotNull PsiElement scope) {
    // True only while the element currently holds a stub, or the file currently has a stub tree.
    // An element whose AST is loaded and whose stub was dropped gives false.
    return scope instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)scope).getStub() != null ||
           scope instanceof PsiFileImpl && ((PsiFileImpl)scope).getStubTree() != null;
  }

  public static boolean isStubBased(@NotNull PsiElement element) {
    // Also true for an element with no green stub whose element type would create one for its
    // node, so it tells whether the element belongs in the stub tree at all, not whether a stub is
    // loaded.
    return element instanceof StubBasedPsiElementBase && (((StubBasedPsiElementBase<?>)element).getGreenStub() != null ||
                                                          ((StubBasedPsiElementBase<?>)element).getElementType().shouldCreateStub(element.getNode()));
  }

  /*
  * @return map keyed by the hash codes of the declared names
  */
  @NotNull
  public static Int2ObjectMap<Object> buildStubBasedNamesMap(@NotNull final PsiElement scope) {
    // Keys are String.hashCode values of names, so two different names with the same hash share a
    // key; JSScopeNamesCache.addElementCompact decides how a key holds several elements.
    Int2ObjectMap<Object> defs = new Int2ObjectOpenHashMap<>();
    List<PsiElement> declarations = new ArrayList<>();
    // SCOPE_ELEMENTS is the stop set, so a nested scope element is added if it is a declaration
    // itself, but the declarations inside it are not. Passing scope as context has no effect
    // because the counter argument is null.
    addDescendantsRecursively(scope, DECLARATIONS_TOKEN_SET, JSExtendedLanguagesTokenSetProvider.SCOPE_ELEMENTS, scope, null, declarations);
    for (PsiElement declaration : declarations) {
      String name = extractNameIfAcceptable(declaration);
      // Declarations that extractNameIfAcceptable rejects, such as aliased specifiers or qualified
      // definitions, never get into the map.
      if (name == null) continue;
      JSScopeNamesCache.addElementCompact(defs, (JSElement)declaration, name.hashCode());
    }
    return defs;
  }

  @Nullable
  static String extractNameIfAcceptable(@NotNull PsiElement declaration) {
    // Returns the name under which a declaration is visible in its scope, or null when it should
    // not be keyed by name.
    if (declaration instanceof JSDefinitionExpression) {
      JSDefinitionExpression definitionExpression = (JSDefinitionExpression)declaration;
      // A definition expression counts only when getNamespace_2 returns null.
      return definitionExpression.getNamespace_2() == null ? definitionExpression.getName() : null;
    }
    if (declaration instanceof JSNamedElement) {
      // Named expressions are skipped unless their context is an ES6 export default assignment;
      // every other named element gives its own name.
      return declaration instanceof JSNamedExpression && !(declaration.getContext() instanceof ES6ExportDefaultAssignment) ? null : ((JSNamedElement)declaration).getName();
    }
    if (declaration instanceof ES6ImportExportSpecifier) {
      // A specifier with an alias gives null here, because the alias is a separate declaration in
      // DECLARATIONS_TOKEN_SET and carries the visible name.
      return ((ES6ImportExportSpecifier)declaration).getAlias() == null ? ((ES6ImportExportSpecifier)declaration).getDeclaredName() : null;
    }
    return null;
  }

  @Nullable
  public static PsiElement getContextOfType(@NotNull PsiElement element, @NotNull TokenSet types, boolean strict) {
    // In strict mode the search starts at the context of element, and a file has no context to
    // start from, so it gives null at once.
    if (strict && element instanceof PsiFile) return null;
    if (strict) element = element.getContext();
    if (element == null) return null;
    // The stub chain is used when the start element has a stub; otherwise the search goes through
    // AST parents.
    StubElement<?> stub = element instanceof StubBasedPsiElementBase<?> ? ((StubBasedPsiElementBase<?>)element).getStub() :
                          element instanceof PsiFileImpl ? ((PsiFileImpl)element).getStub() : null;
    if (stub != null) {
      while (stub != null) {
        PsiElement psi = stub.getPsi();
        // A file stub ends the upward walk: the file is returned if its type is in types, and the
        // search stops with null otherwise.
        if (stub instanceof PsiFileStub<?>) {
          return types.contains(((PsiFileStub<?>)stub).getType()) ? psi : null;
        }
        if (types.contains(stub.getStubType())) {
          return psi;
        }
        // Walking up parent stubs never needs the AST; the first stub whose type is in types wins,
        // and the start element itself is checked first.
        stub = stub.getParentStub();
      }
    } else {
      if (element instanceof PsiFileImpl) {
        PsiFileImpl file = (PsiFileImpl)element;
        // Without a stub, a file is checked against its file element type only, because it has no
        // parent to look at.
        return types.contains(file.getFileElementType()) ? file : null;
      }
      ASTNode node = element.getNode();
      while (node != null) {
        if (types.contains(node.getElementType())) {
          return node.getPsi();
        }
        // Reached only when the start node is itself the file node and its type is not in types.
        if (node instanceof FileASTNode) {
          return null;
        }
        // findParent jumps straight to the nearest ancestor whose type is in types, or null, so
        // the next pass of the loop either returns it or ends.
        node = TreeUtil.findParent(node, types);
      }
    }
    return null;
  }

  @Nullable
  public static PsiElement resolveReferenceLocally(@NotNull PsiPolyVariantReference reference,
                                                   @Nullable String referenceName) {
    // With no name there is nothing to look up; the reference itself is not resolved.
    if (referenceName == null) return null;

    final PsiElement element = reference.getElement();
    // Looks first in the scope of the reference element and skips definition expressions, because
    // includeDefinitions is false.
    PsiElement localElement = resolveLocally(referenceName, element, false);
    if (localElement == null) {
      final PsiFile file = element.getContainingFile();
      // Fallback: repeat the lookup from the context element that JSResolveUtil reports for the
      // containing file, if there is one.
      final PsiElement context = JSResolveUtil.getContext(file);
      if (context != null) {
        localElement = resolveLocally(referenceName, context, false);
      }
    }
    return localElement;
  }

  @NotNull
  public static <T extends PsiElement> Collection<T> findDescendants(@NotNull PsiElement element, @NotNull IStubElementType<?, T> elementType) {
    // Both overloads end in the three-argument form with an empty stopAt set, so the whole subtree
    // is searched.
    return findDescendants(element, TokenSet.create(elementType));
  }

  @NotNull
  public static <T extends PsiElement> Collection<T> findDescendants(@NotNull PsiElement element, @NotNull TokenSet elements) {
    return findDescendants(element, elements, TokenSet.EMPTY);
  }

  @NotNull
  public static <T extends PsiElement> List<T> findDescendants(@NotNull PsiElement element, @NotNull TokenSet elements, @NotNull TokenSet stopAt) {
    ArrayList<T> result = new ArrayList<>();
    // Passes no context and no counter, so only targets are collected.
    addDescendantsRecursively(element, elements, stopAt, null, null, result);
    return result;
  }

  /**
   * Adds, in document order, every descendant of container whose type is in targetElements. A
   * descendant whose type is in stopAt may be added itself, but its children are not visited. When
   * context is met, the number of targets collected so far is stored in
   * outTargetElementsBeforeContext.
   */
  private static <T extends PsiElement> void addDescendantsRecursively(@NotNull PsiElement container,
                                                                       @NotNull TokenSet targetElements,
                                                                       @NotNull TokenSet stopAt,
                                                                       @Nullable PsiElement context,
                                                                       @Nullable IntRef outTargetElementsBeforeContext,
                                                                       final Collection<T> out) {
    // Other kinds of PSI are neither stub-based nor lazily parsed, so nothing beneath them is
    // collected.
    if (!(container instanceof PsiFileImpl) && !(container instanceof StubBasedPsiElementBase) && !(container instanceof LazyParseablePsiElement)) return;

    StubElement<?> stub =
      container instanceof PsiFileImpl ? ((PsiFileImpl)container).getStub() : container instanceof StubBasedPsiElementBase ? ((StubBasedPsiElementBase<?>)container).getStub() : null;
    if (stub != null) {
      List<StubElement<?>> stubs = stub.getChildrenStubs();

      for (StubElement<?> child : stubs) {
        PsiElement psi = child.getPsi();
        // The stored count is the index in out at which the subtree of context starts, because its
        // targets are added right after this point.
        if (psi == context && outTargetElementsBeforeContext != null) outTargetElementsBeforeContext.set(out.size());

        IStubElementType<?, ?> type = child.getStubType();
        if (targetElements.contains(type)) {
          // An element is added before its own descendants, so out holds a pre-order listing.
          out.add((T)psi);
        }
        if (!stopAt.contains(type)) {
          addDescendantsRecursively(psi, targetElements, stopAt, context, outTargetElementsBeforeContext, out);
        }
      }
    } else {
      // No stub is available, so the walk moves to the AST overload, with context mapped to its
      // node so the counter still fires.
      addDescendantsRecursively(
        container.getNode(),
        targetElements,
        stopAt,
        context != null ? context.getNode() : null,
        outTargetElementsBeforeContext,
        out
      );
    }
  }

  private static <T extends PsiElement> void addDescendantsRecursively(@NotNull final ASTNode container,
                                                                       @NotNull final TokenSet targetElements,
                                                                       @NotNull final TokenSet stopAt,
                                                                       @Nullable final ASTNode context,
                                                                       @Nullable final IntRef outTargetElementsBeforeContext,
                                                                       final Collection<T> out) {
    // Visits every child node, leaves included, and recurses into each one whose type is not in
    // stopAt; unlike the stub walk it needs no check on the container type.
    for (ASTNode child = container.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child == context && outTargetElementsBeforeContext != null) outTargetElementsBeforeContext.set(out.size());

      IElementType type = child.getElementType();
      if (targetElements.contains(type)) {
        out.add((T)child.getPsi());
      }
      if (!stopAt.contains(type)) {
        addDescendantsRecursively(child, targetElements, stopAt, context, outTargetElementsBeforeContext, out);
      }
    }
  }

  @Nullable
  public static JSDocComment findDocComment(@NotNull PsiElement element) {
    // Stub-backed elements search stub children and siblings only; other elements use the
    // AST-based lookup in JSDocumentationUtils. Either way a candidate is returned only if
    // mayRelateTo accepts it for this element.
    JSDocComment candidate = null;

    if (element instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)element).getStub() != null) {
      candidate = findOwnDocCommentForStub((StubBasedPsiElementBase<?>)element);
    } else {
      PsiComment docComment = JSDocumentationUtils.findDocComment(element);
      if (docComment instanceof JSDocComment) {
        candidate = (JSDocComment)docComment;
      }
    }
    if (candidate != null && JSDocumentationUtils.mayRelateTo(candidate, element)) return candidate;
    return null;
  }

  @Nullable
  public static JSDocComment findOwnDocComment(@NotNull PsiElement element) {
    // Same as findDocComment except the AST path calls JSDocumentationUtils.findOwnDocComment
    // instead of findDocComment; the stub path is the same for both.
    JSDocComment candidate = null;

    if (element instanceof StubBasedPsiElementBase && ((StubBasedPsiElementBase<?>)element).getStub() != null) {
      candidate = findOwnDocCommentForStub((StubBasedPsiElementBase<?>)element);
    } else {
      JSDocComment docComment = JSDocumentationUtils.findOwnDocComment(element);
      if (docComment != null) {
        candidate = docComment;
      }
    }

    if (candidate != null && JSDocumentationUtils.mayRelateTo(candidate, element)) return candidate;
    return null;
  }

  @Nullable
  private static JSDocComment findOwnDocCommentForStub(@NotNull StubBasedPsiElementBase<?> element) {
    // For a definition expression the comment is looked for as the previous stub or PSI sibling of
    // its context, not inside the expression.
    if (element instanceof JSDefinitionExpression) {
      final PsiElement context = element.getContext();
      if (context != null) {
        final PsiElement prevSibling = getPrevSibling(context);
        if (prevSibling instanceof JSDocComment) {
          return (JSDocComment)prevSibling;
        }
      }
      return null;
    }

    if (element instanceof JSVariable) {
      JSDocComment varChild = (JSDocComment)element.getStubOrPsiChild(JSStubElementTypes.DOC_COMMENT);
      if (varChild != null) {
        return varChild;
      }
      PsiElement context = element.getContext();

      if (context instanceof JSVarStatement && context instanceof StubBasedPsiElementBase<?>) {
        element = (StubBasedPsiElementBase<?>)context;
      }
    }

    // Every other element, and the variable case when the statement has no stub-based PSI, takes
    // only a direct DOC_COMMENT child.
    return (JSDocComment)element.getStubOrPsiChild(JSStubElementTypes.DOC_COMMENT);
  }

  @Nullable
  public static PsiElement getNextSibling(@NotNull PsiElement element) {
    // With a stub, the next sibling is the next stub sibling, so whitespace, comments and other
    // nodes without stubs are skipped; without a stub it is the plain PSI sibling.
    if (element instanceof StubBasedPsiElementBase<?>) {
      final StubElement<?> stub = ((StubBasedPsiElementBase<?>)element).getStub();
      if (stub != null) {
        StubElement<?> nextSibling = StubTreeUtil.getNextSibling(stub);
        return nextSibling != null ? nextSibling.getPsi() : null;
      }
    }

    return element.getNextSibling();
  }

  @Nullable
  public static PsiElement getPrevSibling(@NotNull PsiElement element) {
    // Mirror of getNextSibling: stub siblings when a stub is present, PSI siblings otherwise.
    if (element instanceof StubBasedPsiElementBase<?>) {
      final StubElement<?> stub = ((StubBasedPsiElementBase<?>)element).getStub();
      if (stub != null) {
        StubElement<?> prevSibling = StubTreeUtil.getPrevSibling(stub);
        return prevSibling != null ? prevSibling.getPsi(): null;
      }
    }

    return element.getPrevSibling();
  }

  @NotNull
  public static <T extends JSExpression> Collection<T> findReturnedExpressions(@NotNull final JSFunction function,
                                                                               @NotNull final Class<? extends T>... classes) {
    List<JSExpression> candidates = findReturnedExpressions(function);

    // Keeps candidates that are an instance of any of the given classes and drops the rest; order
    // follows the unfiltered list.
    return (Collection<T>)candidates.stream()
      .filter(c -> PsiTreeUtil.instanceOf(c, classes))
      .map(c -> (T)c)
      .collect(Collectors.toList());
  }


  @NotNull
  public static List<JSExpression> findReturnedExpressions(@NotNull JSFunction function) {
    List<JSExpression> candidates = new SmartList<>();
    // Stub path: the returned expressions are read from stubs of the function body without loading
    // its AST.
    if (function instanceof StubBasedPsiElement && ((StubBasedPsiElement<?>)function).getStub() != null) {
      final List<? extends StubBasedPsiElement<?>> candidateParents;

      if (function.isShorthandArrowFunction()) {
        // A shorthand arrow function such as "x => x + 1" has no return statement, so the function
        // stub itself is where the returned expression is held.
        candidateParents = Collections.singletonList((StubBasedPsiElement<?>)function);
      } else {
        // All return statements in the body, with nested functions as the stop set, so a return
        // inside an inner callback is never counted.
        candidateParents = findDescendants(function, RETURN_STATEMENT_TOKEN_SET, FUNCTIONS_TOKEN_SET);
      }

      for (StubBasedPsiElement<?> statement : candidateParents) {
        StubElement<?> parentStub = statement.getStub();
        // A stub holds the returned expression only when its keeps flag is set; statements without
        // that flag add nothing, so this path can give fewer expressions than the AST path.
        if (parentStub instanceof JSFunctionExpressionStub
            ? ((JSFunctionExpressionStub)parentStub).keepsShorthandArrowFunctionReturnedExpression()
            : parentStub instanceof JSReturnStatementStub && ((JSReturnStatementStub)parentStub).keepsReturnedExpressionStub()
        ) {
          StubElement<?> expressionStub = StubTreeUtil.findChildStubByType(parentStub, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS, false);
          if (expressionStub != null) {
            // One expression at most per return statement or arrow function.
            candidates.add((JSExpression)expressionStub.getPsi());
          }
        }
      }
    } else {
      // AST path: an expression-bodied arrow gives its body with parentheses stripped, so "() =>
      // (a)" gives a.
      JSExpression expression = JSPsiImplUtils.getReturnedExpressionIfShorthandArrowFunction(function);
      expression = JSUtils.unparenthesize(expression);
      if (expression != null) {
        candidates.add(expression);
      } else {
        // A block-bodied function is walked for return statements instead.
        function.acceptChildren(new JSRecursiveWalkingElementVisitor() {
          @Override
          public boolean visitAsFunction(@NotNull final JSFunction function) {
            return true;
          }

          @Override
          public void visitJSReturnStatement(@NotNull final JSReturnStatement node) {
            // A bare "return;" has no expression and is skipped.
            JSExpression expression = node.getExpression();
            if (expression != null) {
              candidates.add(expression);
            }
          }
        });
      }
    }

    return candidates;
  }

  @Nullable
  public static <T extends PsiElement> T getStubOrPsiChild(@NotNull final StubBasedPsiElementBase<?> element, @NotNull final TokenSet filter) {
    return getStubOrPsiChild(element, filter, TokenSet.EMPTY);
  }

  @Nullable
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getStubOrPsiChild(@NotNull final StubBasedPsiElementBase<?> element,
                                                           @NotNull final TokenSet filter,
                                                           @NotNull final TokenSet stopAt) {
    // Returns the first direct child whose type is in filter, but gives null if a child whose type
    // is in stopAt comes first. For example, with filter {A}, stopAt {B} and children B then A,
    // the result is null.
    StubElement<?> stub = element.getStub();
    if (stub != null) {
      StubElement<?> child = StubTreeUtil.findDirectChild(stub, childStub -> {
        IStubElementType<?, ?> stubType = childStub.getStubType();
        return filter.contains(stubType) || stopAt.contains(stubType);
      });
      // When a type is in both sets, filter wins, because it is tested first.
      return child != null ? (filter.contains(child.getStubType()) ? (T)child.getPsi() : null) : null;
    } else {
      // AST fallback with the same rules, checked child by child in tree order.
      for (ASTNode child = element.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
        IElementType elementType = child.getElementType();
        if (filter.contains(elementType)) {
          return (T)child.getPsi();
        } else if (stopAt.contains(elementType)) {
          return null;
        }
      }
    }
    return null;
  }

  @NotNull
  public static PsiElement[] getChildrenByType(@NotNull PsiElement element, @NotNull TokenSet type) {
    // Only JavaScript files and JavaScript stub elements can answer from a stub; everything else
    // uses the AST.
    if (element instanceof JSFileBaseImpl || element instanceof JSStubElementImpl) {
      StubElement<?> stub =
        element instanceof JSFileBaseImpl ?
        ((JSFileBaseImpl)element).getStub() :
        ((JSStubElementImpl<?>)element).getStub();
      if (stub != null) {
        // Stub children are collected into an array made by JSElement.ARRAY_FACTORY, so the
        // entries are JSElement instances.
        return stub.getChildrenByType(type, JSElement.ARRAY_FACTORY);
      }
    }

    ASTNode node = element.getNode();
    if (node == null) {
      // Elements with no AST node are logged as an error and give an empty array instead of
      // throwing.
      Logger.getInstance(JSStubBasedPsiTreeUtil.class).error(
        element.getClass().getName() + "#getNode() is null"
      );
      return PsiElement.EMPTY_ARRAY;
    }

    // Only direct children are returned, in tree order.
    ASTNode[] children = node.getChildren(type);
    PsiElement[] result = new PsiElement[children.length];
    for (int i = 0; i < children.length; i++) {
      result[i] = children[i].getPsi();
    }
    return result;
  }

  @NotNull
  public static PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult) {
    return calculateMeaningfulElement(resolveResult, null);
  }

  @NotNull
  public static Collection<PsiElement> calculateMeaningfulElements(@NotNull PsiElement resolveResult) {
    // Uses no visited set, stop predicates that never fire, and exact resolution; the result is
    // not reduced to one element.
    return calculateMeaningfulElements(resolveResult, null, x -> false, x -> false, false);
  }

  @NotNull
  public static PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult, @Nullable Set<? super PsiElement> visited) {
    return calculateMeaningfulElement(resolveResult, visited, x -> false);
  }

  @NotNull
  public static PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult,
                                                      @Nullable Set<? super PsiElement> visited,
                                                      @NotNull Predicate<? super PsiElement> stopAt) {
    return calculateMeaningfulElement(resolveResult, visited, stopAt, x -> false);
  }

  @NotNull
  public static PsiElement calculateMeaningfulElement(@NotNull PsiElement resolveResult,
                                                      @Nullable Set<? super PsiElement> visited,
                                                      @NotNull Predicate<? super PsiElement> stopAt,
                                                      @NotNull Predicate<? super PsiElement> stopBefore) {
    // Collects every meaningful element and then reduces the set to one.
    final Collection<PsiElement> elements = calculateMeaningfulElements(resolveResult, visited, stopAt, stopBefore, false);

    return reduceToOneMeaningful(resolveResult, elements);
  }

  @NotNull
  private static PsiElement reduceToOneMeaningful(@NotNull PsiElement resolveResult, @NotNull Collection<PsiElement> allMeaningful) {
    // Several results make the answer ambiguous, so the original is kept; no result also keeps the
    // original. For example, an import resolving to two declarations gives the import itself.
    if (allMeaningful.size() > 1) return resolveResult;
    PsiElement item = ContainerUtil.getFirstItem(allMeaningful);
    return item == null ? resolveResult : item;
  }

  @NotNull
  public static Collection<PsiElement> calculateMeaningfulElements(@NotNull PsiElement resolveResult,
                                                                   @Nullable Set<? super PsiElement> visited,
                                                                   @NotNull Predicate<? super PsiElement> stopAt,
                                                                   @NotNull Predicate<? super PsiElement> stopBefore,
                                                                   boolean lightweightImprecise) {


    // stopAt is checked before the visited set, so a stop element is returned as is and is not
    // recorded as visited.
    if (stopAt.test(resolveResult)) return ContainerUtil.createMaybeSingletonList(resolveResult);

    // Cycle guard: an element already seen is returned as itself. With visited null, a variable a
    // whose initializer resolves to b, and b whose initializer resolves back to a, go a, b, a,
    // then b again, which is already recorded, so the result is [b].
    if (visited != null && !visited.add(resolveResult)) return ContainerUtil.createMaybeSingletonList(resolveResult);

    // A name to resolve locally later, used only if no direct targets are found.
    String initializerReference = null;
    Collection<PsiElement> referencedElements = new SmartList<>();
    boolean referencedViaExportAssignment = false;

    if (resolveResult instanceof JSVariable) {
      JSExpression initializer = ((JSVariable)resolveResult).getInitializerOrStub();
      if (initializer instanceof JSReferenceExpression) {
        JSReferenceExpression ref = (JSReferenceExpression)initializer;
        // In lightweight mode the reference is resolved only by local scope lookup; a miss gives
        // null, which createMaybeSingletonList turns into an empty list.
        final Collection<PsiElement> resolved = lightweightImprecise
                                                ? ContainerUtil.createMaybeSingletonList(resolveReferenceLocally(ref, ref.getReferenceName()))
                                                : JSResolveResult.resolveReference(ref);
        referencedElements.addAll(resolved);
      }
      else if (initializer instanceof JSCallExpression && ((JSCallExpression)initializer).isRequireCall()) {
        // For a require call the module path is resolved to the file's exports, or to the file
        // itself when nothing is exported.
        referencedElements.addAll(getRequireCallReferencedElement((JSCallExpression)initializer));
      }
      else if (!lightweightImprecise && initializer instanceof JSCallExpression && JSGclReferenceContributor.isGoogRequireCall(
        ((JSCallExpression)initializer).getStubSafeMethodExpression())) {
        JSGclModuleReference reference = JSGclReferenceContributor.getGclModuleReference((JSCallExpression)initializer);
        if (reference != null) referencedElements.addAll(JSResolveResult.resolveReference(reference));
      } else if (initializer instanceof JSCallExpression) {
        // A call of an inline function expression, as in "var m = (function () { return function
        // () {}; })();", leads to the function expressions it returns.
        JSExpression methodExpression = JSUtils.unparenthesize(((JSCallExpression)initializer).getStubSafeMethodExpression());
        if (methodExpression instanceof JSFunctionExpression) {
          Collection<JSFunctionExpression> returnedExpressions = findReturnedExpressions((JSFunctionExpression)methodExpression, JSFunctionExpression.class);
          referencedElements.addAll(returnedExpressions);
        }
      }
      // The text of a literal or reference initializer becomes the fallback name, but only if it
      // is a valid property name.
      String initializerText = ((JSVariable)resolveResult).getLiteralOrReferenceInitializerText();
      if (initializerText != null && JSSymbolUtil.isValidPropertyName(initializerText)) {
        initializerReference = initializerText;
      }

      final PsiElement parent = resolveResult.getParent();
      // A destructured variable with no other target follows its destructuring property reference,
      // locally in lightweight mode and fully otherwise.
      if (parent instanceof JSDestructuringProperty && referencedElements.isEmpty()) {
        PsiReference reference = parent.getReference();

        if (reference instanceof JSDestructuringPropertyReference) {
          final JSDestructuringPropertyReference ref = (JSDestructuringPropertyReference)reference;
          final Collection<PsiElement> resolved = lightweightImprecise
                                                  ? ContainerUtil.createMaybeSingletonList(resolveReferenceLocally(ref, ref.getCanonicalText()))
                                                  : JSResolveResult.resolveReference(ref);
          referencedElements.addAll(resolved);
        }
      }
    }
    else if (resolveResult instanceof JSProperty) {
      // A getter is followed only when its return type is a require-call type; the referenced
      // module is resolved like a require call.
      if (((JSProperty)resolveResult).isGetProperty() && resolveResult instanceof JSFunction) {
        @SuppressWarnings("ConstantConditions") final JSType type = ((JSFunction)resolveResult).getReturnType();
        if (type instanceof JSRequireCallExpressionType) {
          referencedElements.addAll(resolveRequireCallReference(resolveResult, ((JSRequireCallExpressionType)type).resolveReferencedModule()));
        }
      } else {
        // A plain property falls back to the name of its initializer reference, if it has one.
        initializerReference = JSPsiImplUtils.getInitializerReference((JSProperty)resolveResult);
      }
    }
    else if (resolveResult instanceof JSDefinitionExpression) {
      // Definition expressions use both sources: the name of their initializer reference and a
      // require-call type of the assigned value.
      initializerReference = JSPsiImplUtils.getInitializerReference((JSDefinitionExpression)resolveResult);
      final JSType type = ((JSDefinitionExpression)resolveResult).getJSType();
      if (type instanceof JSRequireCallExpressionType) {
        referencedElements.addAll(resolveRequireCallReference(resolveResult, ((JSRequireCallExpressionType)type).resolveReferencedModule()));
      }
    }
    else if (resolveResult instanceof TypeScriptImportStatement) {
      // Import statements, specifier aliases and default bindings ask the element itself for what
      // it refers to.
      Collection<? extends PsiElement> importElements = ((TypeScriptImportStatement)resolveResult).findReferencedElements();
      referencedElements.addAll(importElements);
    }
    else if (resolveResult instanceof ES6ImportExportSpecifierAlias) {
      PsiElement element = ((ES6ImportExportSpecifierAlias)resolveResult).findAliasedElement();
      ContainerUtil.addIfNotNull(referencedElements, element);
    }
    else if (resolveResult instanceof ES6ImportedExportedDefaultBinding) {
      Collection<PsiElement> elements = ((ES6ImportedExportedDefaultBinding)resolveResult).findReferencedElements();
      referencedElements.addAll(elements);
    }
    else if (resolveResult instanceof JSExportAssignment) {
      initializerReference = ((JSExportAssignment)resolveResult).getInitializerReference();
      // An export assignment without a reference name refers to its expression directly, through
      // getStubSafeElement.
      if (initializerReference == null) {
        ContainerUtil.addIfNotNull(referencedElements, ((JSExportAssignment)resolveResult).getStubSafeElement());
      }
      // Marks the overload check applied to the local fallback lookup below.
      referencedViaExportAssignment = true;
    }
    else if (resolveResult instanceof ES6ImportExportSpecifier) {
      // Only valid results of the specifier's symbol resolution are kept.
      ResolveResult[] results = ES6PsiUtil.resolveSymbolForSpecifier((ES6ImportExportSpecifier)resolveResult);
      referencedElements.addAll(JSResolveUtil.getValidResults(results));
    }
    else if (resolveResult instanceof TypeScriptPropertySignature) {
      final TypeScriptPropertySignature propertySignature = (TypeScriptPropertySignature)resolveResult;

      // Matches a property signature typed like "typeof import('m')['x']": an indexed access on a
      // typeof import whose index is a string literal with a literal text reference. That
      // reference resolves 'x' inside the module.
      if (isImportReference(propertySignature.getTypeDeclaration())
          && propertySignature.getTypeDeclaration() instanceof TypeScriptIndexedAccessType
          && ((TypeScriptIndexedAccessType)propertySignature.getTypeDeclaration()).getParameterTypeElement() instanceof TypeScriptStringLiteralType
          && ((TypeScriptStringLiteralType)((TypeScriptIndexedAccessType)propertySignature.getTypeDeclaration()).getParameterTypeElement()).getExpression() instanceof JSLiteralExpression
          && ((JSLiteralExpression)((TypeScriptStringLiteralType)((TypeScriptIndexedAccessType)propertySignature.getTypeDeclaration()).getParameterTypeElement()).getExpression()).getReference() instanceof JSLiteralTextReference
      ) {
        final JSLiteralTextReference literalTextReference = (JSLiteralTextReference)((JSLiteralExpression)((TypeScriptStringLiteralType)((TypeScriptIndexedAccessType)propertySignature.getTypeDeclaration()).getParameterTypeElement()).getExpression()).getReference();

        final ResolveResult[] results = literalTextReference.multiResolve(false);

        // A result flagged as too many candidates is dropped completely rather than followed.
        if (!JSResolveResult.isTooManyCandidatesResult(results)) {
          referencedElements.addAll(JSResolveUtil.getValidResults(results));
        }
      } else {
        // For "typeof x" with an unqualified x, the name x is resolved locally below; a qualified
        // "typeof a.b" is ignored.
        final JSReferenceExpression localReference = getTypeofLocalReference(propertySignature.getTypeDeclaration());
        if (localReference != null) {
          initializerReference = localReference.getReferenceName();
        }
      }
    }

    if (initializerReference != null && referencedElements.isEmpty()) {
      // Resolved from the scope of resolveResult with definitions included, because resolveLocally
      // defaults includeDefinitions to true.
      final PsiElement localResolved = resolveLocally(initializerReference, resolveResult);
      if (localResolved != null &&
          // overloaded functions reached via an export assignment are skipped
          (!referencedViaExportAssignment || !(localResolved instanceof TypeScriptFunction) || TypeScriptPsiUtil.getAllOverloadSignatures((TypeScriptFunction)localResolved).size() == 1)) {
        ContainerUtil.addIfNotNull(referencedElements, localResolved);
      }
    }


    // Nothing to follow, so the element is its own meaningful element.
    if (referencedElements.isEmpty()) return ContainerUtil.createMaybeSingletonList(resolveResult);

    List<PsiElement> result = new SmartList<>();
    for (PsiElement element : referencedElements) {
      // The set is created lazily, so recursion has a cycle guard even when the caller passed
      // null; it is shared by all branches, so an element reached by two paths is expanded only
      // once.
      if (visited == null) visited = new HashSet<>();

      // If any referenced element hits stopBefore, the whole expansion is dropped and the current
      // element is returned, even if earlier branches were already expanded.
      if (stopBefore.test(element)) {
        return ContainerUtil.createMaybeSingletonList(resolveResult);
      }

      // Results of all branches are concatenated; an element met again through a second branch
      // adds itself, not its expansion.
      result.addAll(calculateMeaningfulElements(element, visited, stopAt, stopBefore, lightweightImprecise));
    }

    return result;
  }

  public static boolean isImportReference(@Nullable JSTypeDeclaration type) {
    // True for an indexed access type whose owner is a single type that TypeScriptPsiUtil treats
    // as a typeof import, as in "typeof import('m')['x']".
    return type instanceof TypeScriptIndexedAccessType
           && ((TypeScriptIndexedAccessType)type).getOwnerTypeElement() instanceof TypeScriptSingleType
           && TypeScriptPsiUtil.isTypeofImport((TypeScriptSingleType)((TypeScriptIndexedAccessType)type).getOwnerTypeElement())
           ;
  }

  @Nullable
  private static JSReferenceExpression getTypeofLocalReference(@Nullable JSTypeDeclaration type) {
    // Returns the operand of "typeof x" only when it is a reference with no qualifier; any other
    // type gives null.
    return type instanceof TypeScriptTypeofType
           ? ((TypeScriptTypeofType)type).getExpression() instanceof JSReferenceExpression
             ? ((JSReferenceExpression)((TypeScriptTypeofType)type).getExpression()).getQualifier() == null
               ? (JSReferenceExpression)((TypeScriptTypeofType)type).getExpression()
               : null
             : null
           : null;
  }

  /**
   * Stop predicate for calculateTargetElement: true means stop at this element. Import-like
   * elements and CommonJS exports give false, so the chain continues through them toward the real
   * declaration.
   */
  private final static Predicate<PsiElement> IS_TARGET = element -> {
    boolean isImport = false;
    if (element instanceof JSVariable) {
      JSExpression initializer = JSDestructuringUtil.getNearestInitializerStubSafely((JSVariable)element);
      // Counts as an import when the nearest initializer is a require call, or when a parameter
      // receives a require argument.
      isImport = (initializer instanceof JSCallExpression && ((JSCallExpression)initializer).isRequireCall()) ||
                 (element instanceof JSParameter &&
                  JSSymbolUtil.getParameterInitializationIfRequireArgument((JSParameter)element) != null);
    }
    else if (isImportElement(element)) {
      isImport = true;
    }
    else if (element instanceof TypeScriptPropertySignature) {
      final JSTypeDeclaration type = ((TypeScriptPropertySignature)element).getTypeDeclaration();

      if (isImportReference(type)) {
        isImport = true;
      }
      else {
        final JSReferenceExpression localReference = getTypeofLocalReference(type);
        if (localReference != null) {
          final String referenceName = localReference.getReferenceName();

          // "typeof x" counts as an import reference when x resolves locally, without definitions,
          // to an import element.
          if (referenceName != null && isImportElement(resolveLocally(referenceName, localReference, false))) {
            isImport = true;
          }
        }
      }
    }

    // Imports are never the target, so the chain continues.
    if (isImport) return false;

    boolean isExport = false;
    // Definition expressions and shorthand properties are checked against CommonJS export
    // namespaces, using either the namespace alone or the namespace with the element's name added.
    if (element instanceof JSDefinitionExpression || (element instanceof JSProperty && ((JSProperty)element).isShorthanded())) {
      final String name = ((JSQualifiedNamedElement)element).getName();
      JSQualifiedName ns = ((JSElementBase)element).getJSNamespace().getQualifiedName();
      isExport = CommonJSUtil.isExportNamespace(ns) || (name != null && CommonJSUtil.isExportNamespace(JSQualifiedNameImpl.create(name, ns)));
    }

    return !isExport;
  };

  private static boolean isImportElement(@Nullable PsiElement element) {
    // Export assignments count here too, so they are passed through like imports. A null element
    // gives false.
    return element instanceof TypeScriptImportStatement
           || element instanceof ES6ImportExportSpecifierAlias
           || element instanceof ES6ImportExportSpecifier
           || element instanceof ES6ImportedExportedDefaultBinding
           || element instanceof JSExportAssignment;
  }

  @NotNull
  public static PsiElement calculateTargetElement(@NotNull PsiElement resolveResult) {
    // Follows references until IS_TARGET accepts an element, and falls back to the start when the
    // result is ambiguous or empty.
    return calculateMeaningfulElement(resolveResult, null, IS_TARGET);
  }

  @NotNull
  public static PsiElement calculateTargetElementForHighlighting(@NotNull PsiElement resolveResult) {
    // Stops like calculateTargetElement, with two more rules: properties that just reference
    // another name are followed, and the chain is dropped before reaching a plain parameter.
    return calculateMeaningfulElement(resolveResult, null, SEMANTIC_HIGHLIGHTING_STOP_AT, SEMANTIC_HIGHLIGHTING_STOP_BEFORE);
  }

  private static final Predicate<PsiElement> SEMANTIC_HIGHLIGHTING_STOP_AT = element -> {
    // Elements IS_TARGET would follow are still followed here.
    if (!IS_TARGET.test(element)) {
      return false;
    }
    // A property whose value is a reference to another name is not a stop, so the chain goes on to
    // that name.
    if (element instanceof JSProperty && JSPsiImplUtils.getInitializerReference((JSProperty)element) != null) {
      return false;
    }
    return true;
  };

  private static final Predicate<PsiElement> SEMANTIC_HIGHLIGHTING_STOP_BEFORE = element -> {
    // Any parameter that is not a TypeScript field parameter, so the element that referred to it
    // is what gets highlighted.
    return element instanceof JSParameter && !TypeScriptPsiUtil.isFieldParameter((JSParameter)element);
  };

  @NotNull
  private static Collection<PsiElement> getRequireCallReferencedElement(JSCallExpression initializer) {
    // No single literal argument, or no significant value, gives an empty list.
    JSLiteralExpression argument = findRequireCallArgument(initializer);
    String referencePath = argument != null ? argument.getSignificantValue() : null;
    if (referencePath == null) return ContainerUtil.emptyList();
    // The significant value still has its quotes, so they are removed before module resolution.
    return resolveRequireCallReference(initializer, StringUtil.unquoteString(referencePath));
  }

  @NotNull
  private static Collection<PsiElement> resolveRequireCallReference(@NotNull PsiElement context, @Nullable String unquotedModuleName) {
    // A null module name, for example when a require-call type could not work out its module,
    // gives an empty list.
    if (unquotedModuleName == null) return ContainerUtil.emptyList();
    // Module resolution is relative to the file that contains context, so the same name can point
    // to different files from different places.
    Collection<PsiElement> files = JSFileReferencesUtil.resolveModuleReference(context.getContainingFile(), unquotedModuleName);
    if (files.isEmpty()) return ContainerUtil.emptyList();

    ArrayList<PsiElement> result = new ArrayList<>();
    for (PsiElement element : files) {
      if (element instanceof JSFile) {
        final Collection<PsiElement> candidates = new SmartList<>();
        final JSFile file = (JSFile)element;
        // Inside an AMD module the required file stands for the value its default AMD module
        // returns; otherwise it stands for the file's exported elements.
        if (JSAmdPsiUtil.isWithinAmdModule(context)) {
          final JSFunctionExpression defaultAmdModule = JSAmdModulesIndex.findDefaultAmdModule(file);
          if (defaultAmdModule != null) {
            final JSType returnType = defaultAmdModule.getReturnType();
            // A reference return type is resolved by name from its source element, or from the
            // module function when that is missing; other return types fall back to the returned
            // expressions.
            if (returnType instanceof JSReferenceType) {
              PsiElement sourceElement = returnType.getSourceElement();
              if (sourceElement == null) sourceElement = defaultAmdModule;
              ContainerUtil.addIfNotNull(candidates, resolveLocally(((JSReferenceType)returnType).getReferenceName(), sourceElement));
            } else {
              candidates.addAll(findReturnedExpressions(defaultAmdModule, JSExpression.class));
            }
          }
        } else {
          candidates.addAll(JSResolveUtil.getExportedElements(file));
        }
        // A file that gives no candidates is returned itself, so the chain still ends somewhere.
        if (candidates.isEmpty()) {
          result.add(file);
        } else {
          result.addAll(candidates);
        }
      } else {
        // Results that are not JavaScript files are passed on unchanged.
        result.add(element);
      }
    }
    return result;
  }

  @Nullable
  public static JSLiteralExpression findRequireCallArgument(@NotNull JSCallExpression callExpression) {
    Collection<JSLiteralExpression> expressions = findDescendants(callExpression, JSStubElementTypes.LITERAL_EXPRESSION);
    // Exactly one literal descendant is needed; "require('a' + 'b')" has two and gives null, and a
    // call with no literal gives null too.
    return expressions.size() == 1 ? expressions.iterator().next() : null;
  }

  @Nullable
  public static PsiElement findAssociatedElement(@NotNull JSDocComment psiComment) {
    // Finds the element a doc comment documents. A comment nested in a property, function or
    // variable documents that owner; one in a var statement documents its first variable; any
    // other comment documents the next sibling that is not whitespace.
    PsiElement parent = psiComment.getContext();
    PsiElement next = null;
    if (parent instanceof JSProperty || parent instanceof JSFunction || parent instanceof JSVariable) {
      next = parent;
    }
    else if (parent instanceof JSVarStatement) {
      JSVariable[] variables = ((JSVarStatement)parent).getStubSafeVariables();
      // A var statement with no variables leaves next as null.
      if (variables.length > 0) next = variables[0];
    }
    else {
      // Stub-backed siblings already skip whitespace, so this loop matters only on the PSI path.
      next = getNextSibling(psiComment);
      while (next instanceof PsiWhiteSpace) next = getNextSibling(next);
      if (next != null) {
        JSDocComment nextDoc = JSStubBasedPsiTreeUtil.findDocComment(next);
        // If the next element has its own, different doc comment, this comment does not belong to
        // it and null is returned.
        if (nextDoc != null && nextDoc != psiComment) next = null;
      }
    }
    // An assignment such as "a.b = function () {}" is mapped to its left-hand definition
    // expression, which carries the name.
    if (next instanceof JSAssignmentExpression) {
      JSDefinitionExpression definitionExpression = ((JSAssignmentExpression)next).getDefinitionExpression();
      if (definitionExpression != null) next = definitionExpression;
    }
    return next;
  }

  @Nullable
  public static JSExpression findStubSafeChildExpression(StubBasedPsiElementBase<?> element) {
    final StubElement<?> stub = element.getStub();
    if (stub != null) {
      final StubElement<?> expressionStub =  StubTreeUtil.findChildStubByType(stub, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS, true);
      return expressionStub != null ? (JSExpression)expressionStub.getPsi() : null;
    }
    else {
      final ASTNode exprNode = element.getNode().findChildByType(JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
      return exprNode != null ? (JSExpression)exprNode.getPsi() : null;
    }
  }

  public static Stream<? extends PsiElement> getFileOrModuleChildrenStream(@NotNull PsiElement fileOrModule) {
    // Gives all direct children, with neither filter applied.
    return getFilteredFileOrModuleChildrenStream(fileOrModule, null, null);
  }

  /**
   * Direct children of a file or JavaScript stub element, as a lazy ordered stream. The stub path
   * applies only stubSearchFilter; the AST path applies both filters.
   */
  @NotNull
  public static <T extends PsiElement> Stream<T> getFilteredFileOrModuleChildrenStream(@NotNull PsiElement fileOrModule, @Nullable TokenSet stubSearchFilter, @Nullable Class<T> psiSearchFilter) {
    Pair<StubTree, FileElement> stubOrTree = null;
    StubElement<?> stub = null;

    if (fileOrModule instanceof PsiFileImpl) {
      // A file gives either a stub tree or a loaded file element; only the stub tree's root is
      // used as the stub here.
      stubOrTree = ((PsiFileImpl)fileOrModule).getStubTreeOrFileElement();
      stub = stubOrTree.first != null ? stubOrTree.first.getRoot() : null;
    }
    else if (fileOrModule instanceof JSStubElementImpl) {
      // A JavaScript stub element uses its green stub, which may still be present while the AST is
      // loaded.
      stub = ((JSStubElementImpl<?>)fileOrModule).getGreenStub();
    }

    if (stub != null) {
      return stub.getChildrenStubs().stream()
        .filter((el) -> stubSearchFilter == null || stubSearchFilter.contains(el.getStubType()))
        .map(childStub -> (T)childStub.getPsi());
    }
    else {
      // AST path: direct PSI children, filtered first by class and then by node type; children
      // with no node pass the type filter.
      JBIterable<? extends PsiElement> iterable = SyntaxTraverser.psiTraverser().children(fileOrModule);

      if (psiSearchFilter != null) {
        iterable = iterable.filter(psiSearchFilter);
      }

      if (stubSearchFilter != null) {
        iterable = iterable.filter((el) -> {
          ASTNode node = el.getNode();
          return node == null || stubSearchFilter.contains(node.getElementType());
        });
      }
      if (stubOrTree != null) {
        stubOrTree.getFirst();
      }
      // Wraps the iterable lazily, so filters run only as the stream is consumed, in child order.
      final Spliterator<T> spliterator = Spliterators.spliteratorUnknownSize((java.util.Iterator<T>)iterable.iterator(), Spliterator.ORDERED);

      return StreamSupport.stream(spliterator, false);
    }
  }

  @NotNull
  public static Collection<JSFunctionWithSubstitutor> calculatePossibleFunctions(@NotNull final PsiElement element,
                                                                                 @Nullable PsiElement methodExpression,
                                                                                 boolean includeRawSignatures) {
    // No visited set and exact resolution by default.
    return calculatePossibleFunctions(element, methodExpression, null, includeRawSignatures, false);
  }


  @NotNull
  public static Collection<JSFunctionWithSubstitutor> calculatePossibleFunctions(@NotNull final PsiElement element,
                                                                                 @Nullable PsiElement methodExpression,
                                                                                 @Nullable Set<PsiElement> visited,
                                                                                 boolean includeRawSignatures,
                                                                                 boolean lightweightImprecise) {

    // Proxy elements are unwrapped to their backing element, or to their explicit element when
    // their type comes from the TypeScript compiler, so the signatures come from real
    // declarations.
    final PsiElement originalElement = element instanceof TypeScriptProxyImplicitElementWithBackingItem
                                       ? ((TypeScriptProxyImplicitElementWithBackingItem)element).getBackingElement()
                                       : (element instanceof TypeScriptProxyImplicitElement) &&
                                         ((TypeScriptProxyImplicitElement)element).getJSType() instanceof TypeScriptCompilerType
                                       ? ((TypeScriptProxyImplicitElement)element).getExplicitElement()
                                       : element;
    final boolean isTypeScript = DialectDetector.isTypeScript(originalElement);

    // In TypeScript the chain stops at a TypeScript element with an explicit type annotation,
    // since its type, not its initializer, fixes the signature.
    final Collection<PsiElement> allMeaningful = calculateMeaningfulElements(originalElement, visited, el ->
      isTypeScript && DialectDetector.isTypeScript(el) && el instanceof JSTypeDeclarationOwner && ((JSTypeDeclarationOwner)el).getTypeElement() != null, x -> false, lightweightImprecise
    );
    // The fallback for an ambiguous or empty chain is the element passed in, not its unwrapped
    // original.
    PsiElement meaningful = reduceToOneMeaningful(element, allMeaningful);

    if (meaningful instanceof JSFunctionItem) {
      // For an overload implementation, the overload declarations are the callable signatures, not
      // the implementation.
      if (meaningful instanceof TypeScriptFunction && (((TypeScriptFunction)meaningful)).isOverloadImplementation()) {
        List<TypeScriptFunction> overloads = ((TypeScriptFunction)meaningful).getOverloadDeclarations();
        return ContainerUtil.map(overloads, JSPsiImplUtils.TO_FUNCTION_WITH_SUBSTITUTOR);
      }
      // A getter is a property access, not a call, so null is passed on instead of the function.
      final JSFunctionItem function = ((JSFunctionItem)meaningful).isGetProperty() ? null : (JSFunctionItem)meaningful;
      return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(function);
    }

    // Plain JavaScript owners are callable through a function initializer, or through the
    // constructor when the initializer is a class expression.
    if (meaningful instanceof JSInitializerOwner && !isTypeScript) {
      JSExpression initializer = ((JSInitializerOwner)meaningful).getInitializerOrStub();
      if (initializer instanceof JSFunctionItem) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSFunctionItem)initializer);
      } else if (initializer instanceof ES6Class) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(((ES6Class)initializer).getConstructor());
      }
    }
    if (meaningful instanceof JSVariable) {
      final JSVariable variable = (JSVariable)meaningful;

      // A TypeScript variable with a type annotation skips this, so its declared type decides
      // instead of its value.
      if (!isTypeScript || variable.getTypeElement() == null) {
        final JSExpression initializer = JSPsiImplUtils.getRightmostInitializer(variable);

        if (initializer instanceof JSFunctionItem) {
          return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSFunctionItem)initializer);
        }
      }

      // Otherwise uses the function JSPsiImplUtils.findConstructsFunction reports for the
      // variable, if there is one.
      JSFunctionExpression constructsFunction = JSPsiImplUtils.findConstructsFunction(meaningful);

      if (constructsFunction != null) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(constructsFunction);
      }

      // TypeScript variables and fields fall back to the signature chooser, which uses the method
      // expression; lightweight mode skips this and gives no functions.
      if (isTypeScript && !lightweightImprecise) {
        return TypeScriptSignatureChooser.calculatePossibleFunctionForVariable(variable, methodExpression, visited, includeRawSignatures);
      }
    } else if (meaningful instanceof JSField) {
      if (isTypeScript && !lightweightImprecise) {
        return TypeScriptSignatureChooser.calculatePossibleFunctionForVariable((JSField)meaningful, methodExpression, visited, includeRawSignatures);
      }
    } else if (meaningful instanceof JSProperty) {
      JSFunction value = ((JSProperty)meaningful).tryGetFunctionInitializer();

      if (value != null) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(value);
      }
    } else if (meaningful instanceof JSDefinitionExpression) {
      final JSDefinitionExpression expression = (JSDefinitionExpression)meaningful;
      final JSExpression initializer = expression.getInitializerOrStub();
      if (initializer instanceof JSFunctionItem) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSFunctionItem)initializer);
      }

      JSFunctionExpression constructsFunction = JSPsiImplUtils.findConstructsFunction(meaningful);

      if (constructsFunction != null) {
        return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(constructsFunction);
      }
    } else if (meaningful instanceof JSImplicitElement) {
      PsiElement parent = meaningful.getParent();
      // An implicit element created from a literal argument looks at the following argument; the
      // stub path takes the next stub sibling if it is an object literal.
      if (parent instanceof JSLiteralExpressionImpl) {
        // literal argument followed by an object literal with a "construct" property
        JSObjectLiteralExpression nextArgument = null;
        JSLiteralExpressionStub stub =  (JSLiteralExpressionStub)((JSLiteralExpressionImpl)parent).getStub();

        if (stub != null) {
          StubElement<?> nextSibling = StubTreeUtil.getNextSibling(stub);
          if (nextSibling instanceof JSObjectLiteralExpressionStub) {
            nextArgument = (JSObjectLiteralExpression)((JSObjectLiteralExpressionStub)nextSibling).getPsi();
          }
        }
        else {
          PsiElement grandParent = parent.getParent();
          if (grandParent instanceof JSArgumentList) {
            JSExpression[] arguments = ((JSArgumentList)grandParent).getArguments();
            // The AST path needs exactly two arguments, the literal first and an object literal
            // second, as in f('Name', { construct: function () {} }).
            if (arguments.length == 2 && arguments[0] == parent && arguments[1] instanceof JSObjectLiteralExpression) {
              nextArgument = (JSObjectLiteralExpression)arguments[1];
            }
          }
        }
        if (nextArgument != null) {
          // Only a property named exactly "construct" with a function value counts.
          JSProperty property = nextArgument.findProperty("construct");
          if (property != null) {
            final JSFunction function = property.tryGetFunctionInitializer();
            if (function != null) {
              return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(function);
            }
          }
        }
      } else if (parent instanceof JSDocComment) {
        // An implicit element from a doc comment uses the element the comment documents.
        PsiElement associatedElement = findAssociatedElement((JSDocComment)parent);
        JSFunctionExpression constructsFunction = associatedElement != null ? JSPsiImplUtils.findConstructsFunction(associatedElement): null;
        if (constructsFunction != null) {
          return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(constructsFunction);
        }
      }
    } else if (meaningful instanceof TypeScriptClass) {
      // A TypeScript class gives constructor signatures only when there is a method expression to
      // match or raw signatures are asked for.
      if (methodExpression != null || includeRawSignatures) {
        return TypeScriptUtil.resolveConstructorFunctions(((TypeScriptClass)meaningful), methodExpression);
      }
    } else if (meaningful instanceof ES6Class) {
      // An ES6 class in any other dialect always gives its constructor.
      return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply(((ES6Class)meaningful).getConstructor());
    } else if (meaningful instanceof TypeScriptImportStatement) {
      // An import statement already seen gives nothing, which ends import cycles.
      if (visited != null && visited.contains(meaningful)) return Collections.emptyList();

      final Collection<JSFunctionWithSubstitutor> result = new ArrayList<>();

      final Set<PsiElement> visitedReferenced = visited != null ? visited : new HashSet<>();
      // The import is recorded before its targets are expanded, so a target that leads back to it
      // stops at the check above.
      visitedReferenced.add(meaningful);

      for (PsiElement referenced : ((TypeScriptImportStatement)meaningful).findReferencedElements()) {
        // Signatures from every referenced element are merged, and the one visited set is shared
        // with all of them.
        result.addAll(calculatePossibleFunctions(referenced, methodExpression, visitedReferenced, includeRawSignatures, lightweightImprecise));
      }

      return result;
    }

    // Last resort: the first implicit function in the element's indexing data is used; later ones
    // are ignored.
    if (meaningful instanceof JSImplicitElementProvider) {
      JSElementIndexingData data = ((JSImplicitElementProvider)meaningful).getIndexingData();

      if (data != null) {
        Collection<JSImplicitElement> implicitElements = data.getImplicitElements();

        if (implicitElements != null) {
          for (JSImplicitElement implicitElement : implicitElements) {
            if (implicitElement instanceof JSImplicitFunctionImpl) {
              return JSPsiImplUtils.TO_FUNCTIONS_COLLECTION_WITH_SUBSTITUTOR.apply((JSImplicitFunctionImpl)implicitElement);
            }
          }
        }
      }
    }

    return ContainerUtil.emptyList();
  }

  public static <Key, Psi extends PsiElement> boolean processElementsForFile(@NotNull StubIndexKey<Key, Psi> indexKey,
                                                                      @NotNull Key key,
                                                                      @NotNull Project project,
                                                                      @NotNull PsiFile scope,
                                                                      @NotNull Class<Psi> requiredClass,
                                                                      @NotNull Processor<? super Psi> processor) {
    final StubIndex index = StubIndex.getInstance();
    // Limits the stub index query to the one given file, so only elements declared in it under key
    // reach the processor.
    final GlobalSearchScope fileScope = GlobalSearchScope.fileScope(scope);
    return index.processElements(indexKey, key, project, fileScope, requiredClass, processor);
  }

  @Nullable
  public static <T, E extends Throwable> T forceAllowTreeLoading(@Nullable PsiFile psiFile, @NotNull ThrowableComputable<? extends T, E> computable) throws E {
    // With no file there is nothing to allow, so the computation runs directly under whatever
    // tree-loading rules are already in force.
    return psiFile == null ? computable.compute() : AstLoadingFilter.forceAllowTreeLoading(psiFile, computable);
  }

  @Nullable
  public static PsiElement getParentOrNull(@NotNull final PsiElement element) {
    // Returns the parent from the stub tree where one exists, without touching the AST.
    if (!(element instanceof StubBasedPsiElementBase)) {
      return element.getParent();
    }
    StubBasedPsiElementBase<?> stubBasedElement = (StubBasedPsiElementBase<?>)element;
    StubElement<?> stub = stubBasedElement.getStub();
    if (stub == null) {
      return element.getParent();
    }
    // A non-dangling object stub answers with the element's context; a dangling stub, or one of
    // another kind, gives null.
    if (stub instanceof ObjectStubBase && !((ObjectStubBase<?>)stub).isDangling()) {
      return element.getContext();
    }
    return null;
  }

}
