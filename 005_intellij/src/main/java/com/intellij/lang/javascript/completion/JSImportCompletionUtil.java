/*
 * Offers completion items for names exported by other modules that are not yet visible at the
 * caret, and adds the matching import when one is chosen. addExportedVariants checks the place and
 * the item limit, gathers names already in scope from import declarations and prefix-matching
 * lookup items, and then hands off to processExportedElements. That method asks every import
 * candidates provider for names, filters them, groups all candidates per name in sorted order, and
 * builds one merged lookup item per name that carries an ImportInsertHandler. When an item is
 * accepted, insertLookupItem runs JSImportAction for one candidate or for all variants, and its
 * afterInsert callback finishes the normal insertion. A shared counter, started at the number of
 * items already collected, stops the scan once the completion limit is passed.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.completion.XmlTagInsertHandler;
import com.intellij.codeInsight.editorActions.XmlTagNameSynchronizer;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSHandlersFactory;
import com.intellij.lang.javascript.modules.JSImportPlaceInfo;
import com.intellij.lang.javascript.modules.imports.JSImportAction;
import com.intellij.lang.javascript.modules.imports.JSImportCandidate;
import com.intellij.lang.javascript.modules.imports.JSImportCandidateWithExecutor;
import com.intellij.lang.javascript.modules.imports.providers.JSCandidatesProcessor;
import com.intellij.lang.javascript.modules.imports.providers.JSImportCandidatesProvider;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.lang.typescript.library.TypeScriptLibraryProvider;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PairProcessor;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.Icon;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSImportCompletionUtil {
  /**
   * Every import item is re-wrapped with this priority in fillLookupItemForElements, which ranks
   * it below items that need no import.
   */
  public static final JSLookupPriority IMPORT_PRIORITY = JSLookupPriority.LOWEST_PRIORITY;


  /**
   * The assertion requires an unqualified reference, and it is checked only when assertions are
   * enabled.
   */
  public static void addExportedVariants(@NotNull JSReferenceExpression expression,
                                         @NotNull Collection<LookupElement> sinkResults,
                                         @NotNull CompletionResultSet completionResultSet) {
    assert expression.getQualifier() == null;
    addExportedVariants((PsiElement)expression, sinkResults, completionResultSet);
  }

  public static void addExportedVariants(@NotNull ES6ImportExportDeclarationPart specifier,
                                         @NotNull Collection<LookupElement> sinkResults,
                                         @NotNull CompletionResultSet completionResultSet) {
    addExportedVariants((PsiElement)specifier, sinkResults, completionResultSet);
  }

  /**
   * Shared body of both public entry points; completion may end here without adding anything if
   * the place is excluded or the limit is already exceeded.
   */
  private static void addExportedVariants(@NotNull PsiElement place,
                                          @NotNull Collection<LookupElement> localAndGlobalElements,
                                          @NotNull CompletionResultSet completionResultSet) {
    if (skipPlace(place)) {
      return;
    }

    // The count starts from the items already collected. With limit 500 and 510 existing items,
    // checkLimit calls handleOverflow and no import items are added.
    int count = localAndGlobalElements.size();
    if (!checkLimit(completionResultSet, JSCompletionUtil.getCompletionLimit(), count)) return;
    // Completion runs on a copy of the file, so the original element is used for scope lookups and
    // import placement when one exists.
    PsiElement originalPlace = CompletionUtilCoreImpl.getOriginalElement(place);
    if (originalPlace != null) {
      place = originalPlace;
    }

    PrefixMatcher matcher = completionResultSet.getPrefixMatcher();
    // These names are excluded from import suggestions: names already imported in enclosing scopes
    // plus prefix-matching items from the result sink.
    Set<String> localAndProcessedElements = getLocalElementNames(localAndGlobalElements, place, matcher);
    JSImportPlaceInfo info = JSHandlersFactory.forElement(place).createImportPlaceInfo(place);

    // A mutable holder is needed because the count is incremented inside the processor lambda
    // below.
    AtomicInteger counter = new AtomicInteger(count);
    processExportedElements(place, completionResultSet, counter, localAndProcessedElements, localAndGlobalElements, info);
  }

  private static void processExportedElements(@NotNull PsiElement place,
                                              @NotNull CompletionResultSet completionResultSet,
                                              @NotNull AtomicInteger counter,
                                              @NotNull Set<String> localElements,
                                              @NotNull Collection<LookupElement> localAndGlobalElements,
                                              @NotNull JSImportPlaceInfo info) {
    int limit = JSCompletionUtil.getCompletionLimit();
    PsiFile containingFile = place.getContainingFile().getOriginalFile();
    PrefixMatcher prefixMatcher = completionResultSet.getPrefixMatcher();
    boolean excludeNonLatin = isExcludeWithNonLatinFirstSymbol(completionResultSet);
    // Rejects empty names, names already visible, names not matching the prefix and, when the
    // exclusion is on, names whose first char is not an ASCII letter. With prefix "" or "a", names
    // such as "_x" or "$el" are filtered out.
    Predicate<String> keyFilter = el -> !el.isEmpty() &&
                                        !localElements.contains(el) &&
                                        prefixMatcher.prefixMatches(el) &&
                                        (!excludeNonLatin || isLatin(el.charAt(0)));
    // The merger keeps only elements the import place accepts and is bounded by the same
    // completion limit.
    JSLookupElementMerger merger =
      new JSLookupElementMerger(place, (el, priority) -> info.isAcceptable(el), limit, true);

    List<JSImportCandidatesProvider> candidates = JSImportCandidatesProvider.getProviders(info);

    // Built lazily, so the set of lookup strings is only computed when a well-known predefined
    // name with a module or file candidate comes up.
    NotNullLazyValue<Set<String>> localAndGlobalElementNames =
      NotNullLazyValue.lazy(() -> ContainerUtil.map2Set(localAndGlobalElements, lookupElement -> lookupElement.getLookupString()));
    processExportedElements(place, candidates, keyFilter, (elements, name) -> {
      // Returning true skips this name but lets processing continue with the next one.
      if (JSChangeUtil.isExactWellKnownPredefined(name) && isImportWithSuggestedName(elements) &&
          localAndGlobalElementNames.getValue().contains(name)) {
        // skip imports of well-known predefined names that are already present among local and global elements
        return true;
      }
      localElements.add(name);
      InsertHandler<LookupElement> insertHandler = getImportInsertHandler(containingFile, elements);
      fillLookupItemForElements(place, completionResultSet, insertHandler, name, elements, merger);
      // Each added name counts toward the limit; returning false once the count exceeds it makes
      // the outer loop stop early.
      counter.incrementAndGet();
      return checkLimit(completionResultSet, limit, counter.get());
    });
  }

  /**
   * Only the first candidate is examined: true when its element is a TypeScript module or a whole
   * JS file, and false for an empty collection.
   */
  private static boolean isImportWithSuggestedName(Collection<? extends JSImportCandidate> elements) {
    JSImportCandidate importCandidate = ContainerUtil.getFirstItem(elements);
    if (importCandidate == null) return false;
    PsiElement element = importCandidate.getElement();
    return element instanceof TypeScriptModule || element instanceof JSFile;
  }

  /**
   * Works in two passes: each provider first reports its names through keyFilter, then for each
   * kept name only the providers that reported it are asked for candidates. Names with no
   * candidates are skipped without calling the processor, and the result is false exactly when the
   * processor stopped the loop.
   */
  public static boolean processExportedElements(@NotNull PsiElement place,
                                                @NotNull List<JSImportCandidatesProvider> providers,
                                                @NotNull Predicate<String> keyFilter,
                                                @NotNull PairProcessor<? super Collection<? extends JSImportCandidate>, ? super String> processor) {
    // The checkCanceled calls let a new keystroke cancel this possibly long scan.
    ProgressManager.checkCanceled();

    // A TreeSet deduplicates and sorts names. If providers A and B both report "map", the
    // processor is called once for "map" with candidates from both.
    Set<String> allKeys = new TreeSet<>();
    List<Pair<Set<String>, JSImportCandidatesProvider>> listOfProviders = new ArrayList<>();
    for (JSImportCandidatesProvider candidateProvider : providers) {
      ProgressManager.checkCanceled();
      Set<String> providerKeys = new HashSet<>();
      candidateProvider.collectNames(name -> {
        if (keyFilter.test(name)) {
          providerKeys.add(name);
        }
      });
      allKeys.addAll(providerKeys);
      listOfProviders.add(Pair.create(providerKeys, candidateProvider));
    }

    // Recomputed here because this public method receives no place info from its callers.
    JSImportPlaceInfo info = JSHandlersFactory.forElement(place).createImportPlaceInfo(place);
    for (String name : allKeys) {
      ProgressManager.checkCanceled();
      // A fresh collector per name keeps candidates of one name out of the next.
      JSCandidatesProcessor collector = new JSCandidatesProcessor(info);
      for (Pair<Set<String>, JSImportCandidatesProvider> provider : listOfProviders) {
        if (provider.first.contains(name)) {
          provider.second.processCandidates(name, collector);
        }
      }
      List<? extends JSImportCandidate> elements = collector.getResults();
      if (!elements.isEmpty() && !processor.process(elements, name)) {
        return false;
      }
    }

    return true;
  }

  @NotNull
  private static InsertHandler<LookupElement> getImportInsertHandler(@NotNull PsiFile containingFile,
                                                                     @NotNull Collection<? extends JSImportCandidate> elements) {
    // Expression code fragments get no import, only default insertion.
    if (containingFile instanceof JSExpressionCodeFragment) return JSInsertHandler.DEFAULT;

    JSImportCandidate item = ContainerUtil.getFirstItem(elements);
    if (item == null) return JSInsertHandler.DEFAULT;

    // Overloads are merged into one target only when every candidate has a PSI element. With 3
    // candidates and one null element, the sizes are 2 and 3, so the candidate stays null.
    List<PsiElement> psiElements = StreamEx.of(elements).map(el -> el.getElement()).nonNull().toList();
    PsiElement element = item.getElement();
    PsiElement toImport = element != null && psiElements.size() == elements.size()
                          ? JSLookupElementMerger.mergeOverloads(psiElements, element)
                          : null;
    // Found by identity with the merged element; if none matches, the handler gets null and
    // insertLookupItem chooses among all candidates itself.
    final JSImportCandidate candidate = toImport == null
                                  ? null
                                  : ContainerUtil.find(elements, importCandidate -> toImport == importCandidate.getElement());

    return new ImportInsertHandler(candidate);
  }

  /**
   * With an empty prefix, completion restarts on any prefix change and only names starting with an
   * ASCII letter are offered. A prefix that starts with "_" or a non-ASCII letter turns the
   * exclusion off.
   */
  private static boolean isExcludeWithNonLatinFirstSymbol(@NotNull CompletionResultSet completionResultSet) {
    PrefixMatcher matcher = completionResultSet.getPrefixMatcher();
    String prefix = matcher.getPrefix();
    if (prefix.isEmpty()) {
      completionResultSet.restartCompletionOnAnyPrefixChange();
      return true;
    }

    return isLatin(prefix.charAt(0));
  }

  /**
   * A count equal to the limit still passes: with limit 100, a count of 100 returns true and 101
   * triggers overflow handling.
   */
  private static boolean checkLimit(@NotNull CompletionResultSet completionResultSet, int limit, int count) {
    if (count <= limit) return true;
    JSCompletionUtil.handleOverflow(completionResultSet);
    return false;
  }


  /**
   * No import suggestions inside a TypeScript indexer type or directly within an export
   * assignment.
   */
  private static boolean skipPlace(@NotNull PsiElement place) {
    return TypeScriptPsiUtil.isTsIndexerType(place) ||
           place.getContext() instanceof JSExportAssignment;
  }

  /**
   * Starts from imported names and adds the lookup strings of prefix-matching items. Items
   * declared in another file are not counted when that file is a TypeScript library or their
   * priority is below SMART_MATCHED_PARAMETER_NAME, so such names can still be offered as imports.
   */
  @NotNull
  public static Set<String> getLocalElementNames(@NotNull Collection<LookupElement> sinkResults,
                                                 @NotNull PsiElement place,
                                                 @NotNull PrefixMatcher matcher) {
    Set<String> localElements = getImportedElements(place);
    PsiFile containingFile = place.getContainingFile();
    Set<VirtualFile> libraries = TypeScriptLibraryProvider.getAllLibraries(containingFile.getProject());

    for (LookupElement lookupElement : sinkResults) {
      PsiElement currentElement = lookupElement.getPsiElement();
      if (currentElement != null) {
        PsiFile currentFile = currentElement.getContainingFile();
        if (currentFile != null && currentFile.getOriginalFile() != containingFile) {
          double priority = JSCompletionUtil.getLookupElementPriority(lookupElement);
          if (libraries.contains(currentFile.getVirtualFile()) ||
              JSLookupPriority.SMART_MATCHED_PARAMETER_NAME.getPriorityValue() > priority) {
            continue;
          }
        }
      }

      if (matcher.prefixMatches(lookupElement)) {
        localElements.add(lookupElement.getLookupString());
      }
    }
    return localElements;
  }

  @NotNull
  static Set<String> getImportedElements(@NotNull PsiElement place) {
    Set<String> localElements = new HashSet<>();
    JSElement scope = ES6PsiUtil.getExportScope(place);
    while (scope != null) {
      List<ES6ImportDeclaration> declarations = ES6ImportPsiUtil.getImportDeclarations(scope);
      for (ES6ImportDeclaration declaration : declarations) {
        ES6ImportSpecifier[] specifiers = declaration.getImportSpecifiers();
        ES6ImportedBinding[] bindings = declaration.getImportedBindings();
        for (ES6ImportedBinding binding : bindings) {
          String name = binding.getDeclaredName();
          if (name != null) {
            localElements.add(name);
          }
        }
        for (ES6ImportSpecifier specifier : specifiers) {
          String name = specifier.getDeclaredName();
          if (name != null) {
            localElements.add(name);
          }
        }
      }
      // The walk ends once the file itself has been scanned.
      if (scope instanceof PsiFile) break;
      scope = ES6PsiUtil.getExportScope(scope);
    }
    return localElements;
  }

  private static void fillLookupItemForElements(@NotNull PsiElement place,
                                                @NotNull CompletionResultSet completionResultSet,
                                                @NotNull InsertHandler<LookupElement> insertImportHandler,
                                                @NotNull String name,
                                                @NotNull Collection<? extends JSImportCandidate> candidates,
                                                @NotNull JSLookupElementMerger merger) {
    // Only candidates whose element is a JSElement take part here; the others drop out of this
    // list.
    List<JSElement> elements = StreamEx.of(candidates).map(el -> el.getElement()).select(JSElement.class).nonNull().toList();
    // Duplicates collapse because the result is a set.
    Set<PsiElement> expandedElements = expandElements(elements);
    Collection<JSLookupElementInfo> infos =
      ContainerUtil.map(expandedElements, element -> createInfo(place, name, element, null));
    // Fallback that builds name-only infos from the candidates, so their icons are still used.
    if (!candidates.isEmpty() && infos.isEmpty()) {
      // in case, where all elements is not castable to JSElement
      infos = ContainerUtil.map(candidates, candidate -> createInfo(place, name, null, candidate));
    }
    Collection<LookupElement> merged = merger.merge(name, infos, true);

    // Only the first merged item is added for this name.
    LookupElement item = ContainerUtil.getFirstItem(merged);
    if (item != null) {
      // The prioritized wrapper is removed to reach the builder so the import handler can be
      // attached, and the item is then re-wrapped with IMPORT_PRIORITY. An item that is not a
      // builder keeps its own insert handler.
      if (item instanceof PrioritizedLookupElement) {
        item = ((PrioritizedLookupElement)item).getDelegate();
      }
      if (item instanceof LookupElementBuilder) {
        item = ((LookupElementBuilder)item).withInsertHandler(insertImportHandler);
      }
      item = JSCompletionUtil.withJSLookupPriority(item, IMPORT_PRIORITY);
      completionResultSet.addElement(item);
    }
  }

  @NotNull
  private static Set<PsiElement> expandElements(Collection<JSElement> elements) {
    @NotNull Set<PsiElement> set = elements.stream().flatMap(el -> {
      // Export specifiers, aliases, and default exports that have a stub element or an initializer
      // reference are expanded through ES6PsiUtil; every other element is kept as is.
      if (el instanceof ES6ExportSpecifier || el instanceof ES6ExportSpecifierAlias ||
          el instanceof ES6ExportDefaultAssignment && (((ES6ExportDefaultAssignment)el).getStubSafeElement() != null ||
                                                       ((ES6ExportDefaultAssignment)el).getInitializerReference() != null)) {
        return ES6PsiUtil.expandElements(el, Collections.singleton(el)).stream();
      }
      else {
        return Stream.of(el);
      }
    }).collect(Collectors.toSet());
    return set;
  }

  /**
   * Only ASCII letters count: digits, "_", "$" and non-ASCII letters return false.
   */
  private static boolean isLatin(char symbol) {
    return symbol >= 'A' && symbol <= 'Z' || symbol >= 'a' && symbol <= 'z';
  }

  /**
   * Runs the import first, then performs normal insertion in the callback. If the import is
   * skipped, for example because the setting is off or the caret is not the primary one, the
   * callback never runs.
   */
  private static void importForElement(@NotNull final InsertionContext context, @NotNull final LookupElement item,
                                       @Nullable JSImportCandidate candidate) {
    insertLookupItem(context, item, candidate, importedElement -> {
      if (importedElement == null) return;
      PsiElement elementToHandle = importedElement.getElement();
      if (elementToHandle == null) return;
      {
        // prefer the element that the reference at the completion position resolves to
        PsiElement originalElement = context.getFile().findElementAt(context.getStartOffset());
        if (originalElement != null) {
          // An identifier leaf's parent is the reference expression to resolve.
          PsiElement toProcessPlace = originalElement.getNode().getElementType() == JSTokenTypes.IDENTIFIER
                                      ? originalElement.getParent()
                                      : originalElement;
          if (toProcessPlace instanceof JSReferenceExpression && toProcessPlace.isValid()) {
            context.commitDocument();
            PsiElement resolved = ((JSReferenceExpression)toProcessPlace).resolve();
            if (resolved != null) {
              elementToHandle = resolved;
            }
          }
        }
      }
      // Unblocks the document after the PSI changes made by the import, so the insert handling
      // below can edit it.
      PsiDocumentManager.getInstance(context.getProject()).doPostponedOperationsAndUnblockDocument(context.getDocument());

      LookupElement newItem;
      // An item without a PSI element gets the resolved element only if it is a builder; any other
      // such item gets no further insert handling.
      if (item.getPsiElement() != null) {
        newItem = item;
      }
      else if (item instanceof LookupElementBuilder) {
        newItem = ((LookupElementBuilder)item).withPsiElement(elementToHandle);
      }
      else {
        return;
      }
      JSInsertHandler.handleInsertForAllCarets(context, newItem);
    });
  }

  /**
   * The lookup element is built lazily in toLookupElement. A null element gives a name-only
   * builder, and the candidate's icon is used when it has one.
   */
  private static JSLookupElementInfo createInfo(@NotNull final PsiElement place,
                                                @NotNull final String name,
                                                @Nullable PsiElement element,
                                                @Nullable final JSImportCandidate candidate) {
    final JSLookupContext lookupContext = JSLookupContext.Companion.fromLocation(place);
    return new JSLookupElementInfoImpl(element, name, IMPORT_PRIORITY, BaseJSSymbolProcessor.MatchType.COMPLETE, lookupContext){
      @Override
      public LookupElement toLookupElement() {
        LookupElementBuilder builder = element == null
                                       ? LookupElementBuilder.create(name)
                                       : LookupElementBuilder.create(element, name);

        final JSLookupElementRenderer renderer = new JSLookupElementRenderer(name, IMPORT_PRIORITY, false, myLookupContext);
        Icon icon = candidate != null ? candidate.getIcon(0) : null;
        if (icon != null) {
          return renderer.applyToBuilderWithIcon(builder, icon);
        } else {
          return renderer.applyToBuilder(builder);
        }
      }
    };
  }

  /**
   * Holds the candidate chosen when the list was built; null leaves the choice to
   * insertLookupItem.
   */
  private static final class ImportInsertHandler implements InsertHandler<LookupElement> {
    private final JSImportCandidate myCandidate;

    private ImportInsertHandler(@Nullable JSImportCandidate candidate) {
      myCandidate = candidate;
    }

    @Override
    public void handleInsert(@NotNull final InsertionContext context,
                             @NotNull final LookupElement item) {
      importForElement(context, item, myCandidate);
    }
  }

  /**
   * Lets callers attach an import handler for a candidate they already know.
   */
  public static InsertHandler<LookupElement> createInsertHandler(@NotNull JSImportCandidate element) {
    return new ImportInsertHandler(element);
  }

  @NotNull
  public static final InsertHandler<LookupElement> TAG_IMPORT_INSERT_HANDLER = (context, item) -> {
    final PsiFile originalFile = context.getFile();
    final PsiElement originalElement = originalFile.findElementAt(context.getStartOffset());
    if (originalElement == null) return;

    XmlTagNameSynchronizer.runWithoutCancellingSyncTagsEditing(context.getDocument(), () -> {

      // get import candidate
      final Object object = item.getObject();
      insertLookupItem(context, item, ObjectUtils.tryCast(object, JSImportCandidate.class), (el) -> {
        // A null result skips the tag insertion; otherwise the document is committed and unblocked
        // before the XML handler edits it.
        if (el == null) return;

        PsiDocumentManager.getInstance(context.getProject()).commitDocument(context.getDocument());
        PsiDocumentManager.getInstance(context.getProject()).doPostponedOperationsAndUnblockDocument(context.getDocument());
        XmlTagInsertHandler.INSTANCE.handleInsert(context, item);
      });
    });
  };


  /**
   * @param context insertion context
   * @param item lookup item
   * @param candidate may be null
   */
  public static void insertLookupItem(@NotNull InsertionContext context,
                                      @NotNull LookupElement item,
                                      @Nullable JSImportCandidate candidate,
                                      @Nullable Consumer<JSImportCandidateWithExecutor> afterInsert) {
    // The commit is done first so findElementAt sees the current text.
    context.commitDocument();
    CaretModel model = context.getEditor().getCaretModel();
    // With several carets, only the primary caret runs the import, so it is added once.
    if (model.getCaretCount() > 1 && model.getPrimaryCaret() != model.getCurrentCaret()) return;

    PsiElement originalElement = context.getFile().findElementAt(context.getStartOffset());
    // Respects the TypeScript or JavaScript import-on-completion setting; when it is off, nothing
    // is imported and afterInsert is never called.
    if (originalElement == null || !shouldAddImportFromCompletion(originalElement)) return;
    if (originalElement instanceof LeafElement) originalElement = originalElement.getParent();
    final String name = item.getLookupString();
    JSImportAction action = new JSImportAction(context.getEditor(), originalElement, name);
    List<JSImportCandidateWithExecutor> candidateWithExecutors = JSImportCandidateWithExecutor.
      sortWithExecutors(candidate, originalElement);
    // A single sorted candidate is imported directly; otherwise the action handles all variants
    // itself.
    if (candidateWithExecutors.size() == 1) {
      action.executeFor(candidateWithExecutors.get(0), afterInsert);
    } else {
      action.executeForAllVariants(afterInsert);
    }
  }

  /**
   * The dialect of the element decides whether the TypeScript or the JavaScript setting applies.
   */
  private static boolean shouldAddImportFromCompletion(@NotNull PsiElement element) {
    final JSApplicationSettings settings = JSApplicationSettings.getInstance();

    return DialectDetector.isTypeScript(element)
           ? (settings.hasTSImportCompletionEffective(element.getProject()))
           : (settings.hasJSImportCompletionEffective(element.getProject()));
  }
}
