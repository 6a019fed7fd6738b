package com.intellij.react;

import com.intellij.javascript.library.JSLibraryVersions;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.config.JSXNamespaceInfo;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.frameworks.jsx.JSXComponent;
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation;
import com.intellij.lang.javascript.frameworks.jsx.JSXXmlExtension;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXNamespaceReference;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXComponentUtil;
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXTagUtil;
import com.intellij.lang.javascript.frameworks.react.ReactUtil;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.types.JSImportType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType;
import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.imports.JSXNamespaceProvider;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValueProvider.Result;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JSXImplementation for React and React-like libraries; isApplicable accepts every element, so
 * this implementation is never skipped for a file.
 */
public class ReactJSXImplementation implements JSXImplementation {
  /**
   * Checked in list order against each package.json, so a package depending on both preact and
   * solid-js is treated as preact. The fields are dependency name, module path used for
   * import("...").JSX, and namespace; solid-js has no namespace, so calcNamespaceInfo falls
   * through to a null namespace for it.
   */
  private static final @NotNull List<JSXFramework> FRAMEWORKS = List.of(
    new JSXFramework("preact", "preact", "h"),
    new JSXFramework("solid-js", "solid-js", null)
  );

  @Override
  public ResolveResult @NotNull [] resolveTagOrComponent(@NotNull XmlTag context) {
    // A qualified tag such as <Foo.Bar> is resolved through its qualifier reference; any other tag
    // is resolved by its top-level name or as an intrinsic tag.
    if (JSXXmlExtension.hasQualifiedName(context)) {
      return resolveQualifiedComponent(context);
    }
    else {
      return resolveTopLevelTagOrComponent(context);
    }
  }

  @Override
  public @NotNull JSXComponent resolveComponent(@NotNull XmlTag context) {
    // Cached on the tag itself and invalidated by the type invalidation dependency, so
    // getComponentNoCache runs once per tag until types change.
    return CachedValuesManager.getCachedValue(context, () -> {
      ReactComponent componentNoCache = getComponentNoCache(context);
      return CachedValueProvider.Result
        .create(componentNoCache, JSTypeUtils.getTypeInvalidationDependency());
    });
  }

  @Override
  public @NotNull PsiElement getContext(@NotNull PsiElement localOrImported) {
    // An implicit element whose context is a React component factory call stands for the thing
    // that holds the call's result, so the call's own context is returned; coalesce keeps the
    // element if the call has no context.
    if (localOrImported instanceof JSImplicitElementImpl) {
      PsiElement context = localOrImported.getContext();
      if (context instanceof JSCallExpression && ReactUtil.isReactComponentCall(((JSCallExpression)context))) {
        return ObjectUtils.coalesce(context.getContext(), localOrImported);
      }
    }
    return localOrImported;
  }

    @Override
    public @NotNull Set<VirtualFile> getLibraries() {
        // These files form the search scope in createLibrarySourceType, the last fallback for the
        // JSX type.
        return JSCorePredefinedLibrariesProvider.getReactPredefinedLibraryFiles();
    }

  @Override
  public @NotNull Collection<PsiElement> resolveCall(@NotNull JSCallExpression result) {
    // The component name comes from the factory call's arguments; resolveCallExpressionForName
    // then finds it or, for an unnamed call, checks whether it is the default export.
    String componentName = ReactFilterProvider.resolveCallComponentName(result);
    return resolveCallExpressionForName(result, componentName);
  }

  @Override
  public boolean isApplicable(@NotNull PsiElement psiElement) {
    return true;
  }

  @Override
  public @NotNull JSType getJsxChildInstance(@NotNull PsiElement scopeElement, @NotNull String name) {
    // Example: with a JSX source type import('react/jsx-runtime').JSX and name
    // "IntrinsicElements", withQualifier yields import('react/jsx-runtime').JSX.IntrinsicElements
    // as an instance type.
    return withQualifier(createJsxSourceType(scopeElement), name);
  }

  /**
   * Each source is accepted only if isResolvedType finds declarations or members in it; otherwise
   * the next source is tried. createLibrarySourceType always returns a type, so the result is
   * never null.
   */
  protected @NotNull JSType createJsxSourceType(@NotNull PsiElement scope) {
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(scope.getContainingFile());

    JSType type = createTypeForImportSource(scope, config);
    if (isResolvedType(type)) {
      return type;
    }

    type = createTypeForJSXNamespace(scope);
    if (isResolvedType(type)) {
      return type;
    }

    type = createTypeForFrameworks(scope, config);
    if (isResolvedType(type)) {
      return type;
    }

    // The plain name JSX as seen from this scope, which covers a globally declared JSX namespace.
    type = JSNamedTypeFactory.createType("JSX", JSTypeSourceFactory.createTypeSource(scope, true), JSTypeContext.STATIC);
    if (isResolvedType(type)) {
      return type;
    }

    return createLibrarySourceType(scope);
  }

  @Override
  public @NotNull JSXNamespaceInfo calcNamespaceInfo(@NotNull PsiElement context) {
    PsiFile file = context.getContainingFile();
    // A context with no containing file gets empty info, which is not cached.
    if (file == null) return new JSXNamespaceInfo(null, null);

    // Cached per file; the deps list below is built before any early return, so every result
    // carries the same invalidation set.
    return CachedValuesManager.getCachedValue(file, () -> {
      ArrayList<Object> deps = new ArrayList<>();
      deps.add(VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
      deps.add(file);
      deps.add(PackageJsonFileManager.getInstance(file.getProject()).getModificationTracker());
      String pragmaJsx = file instanceof JSFile ? ((JSFile)file).getPragmaFlags().get("@jsx") : null;
      String pragmaJsxFrag = file instanceof JSFile ? ((JSFile)file).getPragmaFlags().get("@jsxFrag") : null;

      if (!StringUtil.isEmpty(pragmaJsx)) {
        return Result.create(new JSXNamespaceInfo(pragmaJsx, pragmaJsxFrag), deps);
      }

      TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(file, true);

      if (config != null) {
        // The tsconfig file becomes a dependency so that editing it recomputes the namespace.
        deps.add(config.getConfigFile());
        pragmaJsxFrag = pragmaJsxFrag != null ? pragmaJsxFrag : config.jsxFragmentFactory();
        String jsxFactory = config.jsxFactory();

        if (jsxFactory != null) {
          // The configured jsxFactory is reduced to its qualifier by
          // TypeScriptUtil.extractQualifierForJsxFactory, and that qualifier is reported as the
          // namespace.
          String namespace = TypeScriptUtil.extractQualifierForJsxFactory(jsxFactory);
          return Result.create(new JSXNamespaceInfo(namespace, pragmaJsxFrag), deps);
        }

        // reactNamespace is consulted only when the config has no jsxFactory.
        String compilerOption = config.getRawCompilerOption("reactNamespace");
        if (!StringUtil.isEmpty(compilerOption)) {
          return Result.create(new JSXNamespaceInfo(compilerOption, pragmaJsxFrag), deps);
        }
      }

      JSXFramework info = findFrameworkPackage(file.getProject(), PsiUtilCore.getVirtualFile(file));
      if (info != null && info.namespaceName() != null) {
        return Result.create(new JSXNamespaceInfo(info.namespaceName(), pragmaJsxFrag), deps);
      }

      return Result.create(new JSXNamespaceInfo(null, pragmaJsxFrag), deps);
    });
  }

  @Override
  public boolean isNamespaceImportRequired(@NotNull PsiElement context) {
    // An unknown React version counts as requiring the import. Example: 16.14.0 gives true, 17.0.2
    // gives false.
    SemVer reactVersion = JSLibraryVersions.getLibraryVersion(context, "react");
    return reactVersion == null || reactVersion.getMajor() <= 16;
  }

  private static @Nullable JSType createTypeForFrameworks(@NotNull PsiElement scope, @Nullable TypeScriptConfig config) {
    // TypeScript files never use package.json framework detection and rely on config and imports
    // instead.
    if (DialectDetector.isTypeScript(scope)) {
      return null;
    }
    Project project = scope.getProject();

    // getOriginalFile makes a non-physical copy of the file look up package.json from the location
    // of the file it was made from.
    VirtualFile file = PsiUtilCore.getVirtualFile(scope.getContainingFile().getOriginalFile());
    // When the config sets jsxImportSource, framework detection is skipped, even if
    // createTypeForImportSource produced a type that did not resolve.
    if (file != null && (config == null || config.jsxImportSource() == null)) {
      JSXFramework info = findFrameworkPackage(project, file);
      // factoryPath is quoted here because buildImportTypeForSource inserts the text unchanged.
      // Example: preact gives import("preact").JSX.
      return info != null ? buildImportTypeForSource("\"" + info.factoryPath() + "\"", scope) : null;
    }
    return null;
  }

  private static @Nullable JSXFramework findFrameworkPackage(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null) return null;

    // For each package.json visited, the lambda returns the first FRAMEWORKS entry listed as a
    // dependency of any type, or null when none is listed.
    return PackageJsonUtil.processUpPackageJsonFilesAndFindFirst(project, file, (packageJson) -> {
      PackageJsonData data = PackageJsonData.getOrCreate(packageJson);
      for (JSXFramework info : FRAMEWORKS) {
        if (data.isDependencyOfAnyType(info.dependency())) {
          return info;
        }
      }
      return null;
    });
  }

  private static @Nullable JSType createTypeForImportSource(@NotNull PsiElement scope, @Nullable TypeScriptConfig config) {
    PsiFile file = scope.getContainingFile();
    String source = file instanceof JSFile ? ((JSFile)file).getPragmaFlags().get("@jsxImportSource") : null;
    if (source == null) {
      if (config != null) {
        source = config.jsxImportSource();
      }
      if (source == null) {
        return null;
      }
    }
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(scope, true);
    // Example: source "preact" with jsx "react-jsx" yields import('preact/jsx-runtime').JSX; the
    // quotes are added here, unlike the already-quoted text passed to buildImportTypeForSource.
    return new JSImportType("import('" + getJSXRuntimeImport(source, config) + "').JSX", typeSource, JSTypeContext.STATIC);
  }

  /**
   * A non-empty name is looked up locally in the call's module and yields at most one element. An
   * empty name yields the call itself only when it is the value of an export default. Every other
   * case yields an empty list.
   */
  public static @NotNull Collection<PsiElement> resolveCallExpressionForName(@NotNull JSCallExpression result, String componentName) {
    if (!StringUtil.isEmpty(componentName)) {
      final PsiElement module = ES6PsiUtil.findExternalModule(result);
      if (module != null) {
        final PsiElement componentCandidate = JSStubBasedPsiTreeUtil.resolveLocally(componentName, module);
        if (componentCandidate != null) {
          return ContainerUtil.createMaybeSingletonList(componentCandidate);
        }
      }
    }
    else {
      if (result.getContext() instanceof ES6ExportDefaultAssignment) {
        return ContainerUtil.createMaybeSingletonList(result);
      }
    }
    return ContainerUtil.emptyList();
  }

  /**
   * Expands what the tag's reference resolves to, replaces factory calls with the component they
   * name, and collects definitions. It also works out the props namespace name and two flags.
   * isWeakResolve marks a component reached indirectly (through a call, a require, or only by tag
   * name). isResolvedComponent is cleared when no definition was followed.
   */
  private @NotNull ReactComponent getComponentNoCache(@NotNull XmlTag context) {
    PsiReference reference = context.getReference();

    Collection<JSElement> components = new SmartList<>();
    boolean isWeakResolve = false;
    boolean isResolvedComponent = true;
    JSElement firstComponent = null;
    if (reference != null) {
      PsiElement resolve = reference.resolve();
      Collection<PsiElement> elements = JSXXmlExtension.expandElements(resolve, false);
      for (PsiElement item : elements) {
        // A factory call stands in for its component; only the first element that resolveCall
        // returns is used.
        if (item instanceof JSCallExpression) {
          isWeakResolve = true;
          item = ContainerUtil.getFirstItem(resolveCall(((JSCallExpression)item)));
          if (item == null) {
            // The factory call names no component that resolves: the tag stays weakly resolved by its own name.
            continue;
          }
        }
        // A variable initialised by require(...) is not followed into the required module, so the
        // component counts as unresolved and weak.
        if (isRequireCall(item)) {
          isResolvedComponent = false;
          isWeakResolve = true;
        }
        // A default-exported item is collected even when it is not a named or implicit element.
        if (item.getContext() instanceof ES6ExportDefaultAssignment) {
          components.add((JSElement)item);
        }
        // Only qualified named elements and implicit elements can supply the component name.
        if (!(item instanceof JSQualifiedNamedElement) && !(item instanceof JSImplicitElement)) {
          continue;
        }
        // The first such element decides the name; later ones are only added to components.
        firstComponent = firstComponent == null ? (JSElement)item : firstComponent;
        components.add((JSElement)item);
      }
    }

    String name;
    // Without a named definition the tag's own name is used, and the component is marked weak and
    // unresolved.
    if (firstComponent != null && firstComponent.getName() != null) {
      name = firstComponent.getName();
    }
    else {
      name = context.getName();
      isResolvedComponent = false;
      isWeakResolve = true;
    }

    // Example: a first component named Button gives the namespace "Button.props".
    final String namespace = name + ".props";
    return new ReactComponent(context, components, namespace, isWeakResolve, isResolvedComponent);
  }

  /**
   * Resolves the JSX factory qualifier from the default namespace in this scope, or else the
   * fragment factory's qualifier. Only if that name is bound by an import specifier does the
   * import's module text become the JSX source. Example: import { h } from "preact" with factory h
   * gives import("preact").JSX.
   */
  private static @Nullable JSType createTypeForJSXNamespace(@NotNull PsiElement scope) {
    JSXNamespaceInfo info = JSXNamespaceProvider.getDefaultNamespace(scope);
    String namespace = info.jsxFactory;
    String fragment = info.fragmentFactory;
    PsiElement element = null;
    if (namespace != null) {
      element = JSStubBasedPsiTreeUtil.resolveLocally(TypeScriptUtil.extractQualifierForJsxFactory(namespace), scope);
    }
    if (element == null && fragment != null) {
      element = JSStubBasedPsiTreeUtil.resolveLocally(TypeScriptUtil.extractQualifierForJsxFactory(fragment), scope);
    }
    if (!(element instanceof ES6ImportExportDeclarationPart)) {
      return null;
    }
    ES6ImportExportDeclaration declaration = ((ES6ImportExportDeclarationPart)element).getDeclaration();
    if (declaration == null) return null;
    ES6FromClause clause = declaration.getFromClause();
    if (clause == null) return null;
    // The from-clause reference text is passed as is to buildImportTypeForSource.
    return buildImportTypeForSource(clause.getReferenceText(), scope);
  }

  private static @Nullable JSImportType buildImportTypeForSource(@Nullable String text, @NotNull PsiElement scope) {
    if (text == null) {
      return null;
    }
    JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(scope, true);
    // The text is placed inside import(...) unchanged, so callers must pass it already quoted.
    return new JSImportType("import(" + text + ").JSX", typeSource, JSTypeContext.STATIC);
  }

  private static String getJSXRuntimeImport(@NotNull String source, @Nullable TypeScriptConfig config) {
    // Only jsx set to "react-jsxdev" selects the dev runtime. Example: "react" becomes
    // react/jsx-dev-runtime, otherwise react/jsx-runtime. unquoteString strips surrounding quotes
    // from the configured value.
    boolean isDev = config != null && Objects.equals(config.jsx(), "react-jsxdev");
    return StringUtil.unquoteString(source) + "/" + (isDev ? "jsx-dev-runtime" : "jsx-runtime");
  }

  private static boolean isRequireCall(@Nullable PsiElement item) {
    if (!(item instanceof JSVariable)) {
      return false;
    }
    // getInitializerOrStub lets the check work from stubs without loading the full tree.
    JSExpression initializer = ((JSVariable)item).getInitializerOrStub();
    return (initializer instanceof JSCallExpression) && ((JSCallExpression)initializer).isRequireCall();
  }

  private @NotNull JSType createLibrarySourceType(@NotNull PsiElement scopeElement) {
    Project project = scopeElement.getProject();

    // The search for the qualified name JSX is limited to the predefined React library files from
    // getLibraries.
    List<PsiElement> psiElements = new ArrayList<>(JSClassResolver.getInstance()
      .findElementsByQName("JSX", GlobalSearchScope.filesScope(project, getLibraries()), project));

    for (PsiElement element : psiElements) {
      // The first TypeScript module named JSX wins, and the type is sourced from its file.
      if (element instanceof TypeScriptModule) {
        return JSNamedTypeFactory.createType("JSX",
                                             JSTypeSourceFactory.createTypeSource(element.getContainingFile(), true),
                                             JSTypeContext.STATIC);
      }
    }

    // An empty record type has no members, so isResolvedType reports it as unresolved, but callers
    // still receive a non-null type.
    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(scopeElement, true), Collections.emptyList());
  }

  /**
   * An import type keeps its import(...) text, and a plain named type extends its type text. Any
   * other qualifier is wrapped as a qualified reference. Each branch keeps the qualifier's source
   * and yields an instance-context type.
   */
  public static @NotNull JSType withQualifier(@NotNull JSType qualifier, @NotNull String referenceName) {
    if (qualifier instanceof JSImportType) {
      return new JSImportType(((JSImportType)qualifier).getSimpleText() + "." + referenceName, qualifier.getSource(),
                              JSTypeContext.INSTANCE);
    }
    if (qualifier instanceof JSTypeImpl) {
      return JSNamedTypeFactory.createType(qualifier.getTypeText() + "." + referenceName, qualifier.getSource(), JSTypeContext.INSTANCE);
    }
    return new JSQualifiedReferenceType(referenceName, qualifier, qualifier.getSource());
  }

  private static boolean isResolvedType(@Nullable JSType type) {
    if (type == null) return false;

    // A type with declarations counts only if at least one declaration exists; any other type
    // counts only if its record form has members.
    if (type instanceof JSTypeWithDeclarations) {
      Collection<PsiElement> declarations = ((JSTypeWithDeclarations)type).getDeclarations();
      return !declarations.isEmpty();
    }

    JSRecordType recordType = type.asRecordType();
    return recordType.hasMembers();
  }

    /**
     * The qualifier's elements are expanded and searched for the local name. Only in
     * non-TypeScript files does an empty result fall back to an index search by the full qualified
     * tag name. Results go through the same overload filtering as top-level tags.
     */
    public static ResolveResult @NotNull [] resolveQualifiedComponent(@NotNull XmlTag tag) {
        JSXNamespaceReference parentRef = JSXXmlExtension.getQualifierReference(tag);
        if (parentRef == null) {
            return ResolveResult.EMPTY_ARRAY;
        }

        String localName = tag.getLocalName();

        Collection<PsiElement> elements = JSXResolveUtil.expandReferenceElements(tag, parentRef);
        // A qualifier that expands to nothing ends resolution without an index search.
        if (elements.isEmpty()) return ResolveResult.EMPTY_ARRAY;

        ResolveResult[] results = JSXResolveUtil.resolveNestedName(tag, localName, elements, parentRef);

        if (results.length == 0 && !DialectDetector.isTypeScript(tag)) {
            results = resolveComponentForIndexes(tag, tag.getName());
        }

        return resolveComponentNameForCandidates(tag, results);
    }

    public static ResolveResult @NotNull [] resolveTopLevelTagOrComponent(@NotNull XmlTag tag) {
        String tagName = tag.getName();
        boolean isComponentName = JSXResolveUtil.isComponentName(tagName);

        // Names rejected by isComponentName are treated as intrinsic tags and resolved to the
        // single element declaring the matching property, or to no result.
        if (!isComponentName) {
            JSRecordType.PropertySignature element = TypeScriptJSXTagUtil.resolveTag(tag);
            return JSResolveResult.toResolveResults(
                    ContainerUtil.createMaybeSingletonList(element != null ? element.getMemberSource().getSingleElement() : null));
        }

        ResolveResult[] results = JSXResolveUtil.resolveTopLevelName(tag, tagName);
        return resolveComponentNameForCandidates(tag, results);
    }

    private static ResolveResult @NotNull [] resolveComponentForIndexes(@NotNull XmlTag tag, @NotNull String qualifiedName) {
        // A null scope means no index search is possible, so no results are returned.
        GlobalSearchScope scope = JSXXmlExtension.getResolveScopeForIndexProcessing(tag, JSXXmlExtension.hasQualifiedName(tag));
        if (scope == null) {
            return ResolveResult.EMPTY_ARRAY;
        }

        final CommonProcessors.CollectProcessor<JSPsiElementBase> processor = new CommonProcessors.CollectProcessor<>();
        // Collects every element with this qualified name, including implicit elements and all
        // local members, across the computed scope.
        JSClassResolver.getInstance()
                .processElementsByQNameIncludingImplicit(qualifiedName, scope, JSClassResolver.IncludeLocalMembersOptions.ALL, processor);

        return JSResolveResult.toResolveResults(processor.getResults());
    }

    /**
     * Drops compile-time types and null elements and maps each candidate to its context element.
     * Overloads collapse onto their implementation. Example: declarations f(a) and f(b) plus the
     * implementation give one result: the first declaration maps to the implementation, and the
     * second declaration and the implementation itself are skipped as already visited. A
     * declaration without an implementation stays as is.
     */
    private static ResolveResult @NotNull [] resolveComponentNameForCandidates(@NotNull XmlTag tag, ResolveResult @NotNull [] candidates) {
        if (candidates.length == 0) {

            return ResolveResult.EMPTY_ARRAY;
        }
        Collection<PsiElement> visitedOverloadImplementations = new HashSet<>();

        ArrayList<ResolveResult> elements = new ArrayList<>();
        for (ResolveResult resolveResult : candidates) {
            PsiElement localOrImported = resolveResult.getElement();

            if (localOrImported instanceof TypeScriptCompileTimeType || localOrImported == null) {
                continue;
            }
            localOrImported = JSXImplementation.getContextElement(localOrImported);
            if (localOrImported instanceof TypeScriptFunction) {
                if (((TypeScriptFunction)localOrImported).isOverloadDeclaration()) {
                    final TypeScriptFunction implementation = TypeScriptPsiUtil.getOverloadImplementation(((TypeScriptFunction)localOrImported));
                    localOrImported = implementation == null ? localOrImported : implementation;
                    if (implementation != null && !visitedOverloadImplementations.add(implementation)) {
                        continue;
                    }
                }
                else if (((TypeScriptFunction)localOrImported).isOverloadImplementation()) {
                    if (!visitedOverloadImplementations.add(localOrImported)) {
                        continue;
                    }
                }
            }

            // localOrImported is reassigned above, so it is copied to a final local for the lambda
            // to capture.
            PsiElement finalElement = localOrImported;

            // Each kept result's element is replaced by what resolveOverload returns for this tag.
            elements.add(JSResolveResult.transformElement((el) -> resolveOverload(finalElement, tag), resolveResult));
        }

        return elements.toArray(ResolveResult.EMPTY_ARRAY);
    }

    private static @NotNull PsiElement resolveOverload(@NotNull PsiElement localOrImported, @NotNull XmlTag tag) {
        //provide type resolution info to TS Resolver for JSX Component

        if (localOrImported instanceof TypeScriptFunction && ((TypeScriptFunction)localOrImported).isOverloadImplementation()) {
            // The tag's attributes form a record type that serves as the single argument when
            // choosing among the overload signatures.
            JSRecordTypeImpl recordType = TypeScriptJSXComponentUtil.createRecordTypeFromTag(tag, localOrImported);

            // Type evaluation is anchored at the tag so that signature choice sees the tag's
            // location.
            final JSResolveResult signature =
                    JSTypeEvaluationLocationProvider
                            .withTypeEvaluationLocation(tag,
                                                        () -> TypeScriptSignatureChooser.getOverloadSignatureForImplementation(
                                                                localOrImported,
                                                                ContainerUtil.createMaybeSingletonList(recordType)));
            // An invalid result or a null element keeps the implementation as the resolved
            // element.
            if (signature.isValidResult()) {
                PsiElement signatureElement = signature.getElement();
                if (signatureElement != null) {
                    return signatureElement;
                }
            }
        }

        return localOrImported;
    }

  /**
   * A framework matched by package.json dependency; factoryPath feeds import("...").JSX, and a
   * null namespaceName leaves the namespace unset.
   */
  record JSXFramework(@NotNull String dependency, @NotNull String factoryPath, @Nullable String namespaceName) {
  }
}
