/*
 * Decides whether the TypeScript language service is used for a project, and supplies the data it
 * needs: the package directory holding tsserver.js or tsserverlibrary.js, the default config file,
 * parsed default options, request offsets, and a completion merge strategy for each caret
 * position. Service checks read the compiler settings, a registry option and the test switch
 * ourUseService. That switch is shared static state, but it counts only when the application runs
 * in unit test mode. getDefaultConfig calls getDefaultOptionsConfig, which reads the map from
 * getDefaultOptions; that map is built by expanding macros, then applying getCompilerOptionName
 * and parseValue to each token. saveChangedConfigs finds unsaved config documents through the
 * service extensions, then saves them and restarts highlighting later on the event thread.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.google.common.collect.ImmutableSet;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.MacroManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeValueImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.lang.javascript.service.DocumentOffsetsManager;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.TypeScriptService;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptInlayHintsRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon;
import com.intellij.lang.typescript.compiler.ui.TypeScriptNodePackageWrapper;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.SmartList;
import com.intellij.util.execution.ParametersListUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public final class TypeScriptLanguageServiceUtil {
  /**
   * Name of the child directory checked by getTypeScriptLibFromNodeModulePackage when the package
   * root itself holds no service files.
   */
  public static final String LIB_DIRECTORY = "lib";

  /**
   * Accepts only non-null files in the local file system; a null file yields false.
   */
  public static final Condition<@NotNull VirtualFile> IS_VALID_FILE_FOR_SERVICE = virtualFile -> isLocalFile(virtualFile);
  /**
   * Accepts local files of a TypeScript file type, except files carrying the generated-file marker
   * of the service queue.
   */
  public static final Condition<@NotNull VirtualFile> ACCEPTABLE_TS_FILE = virtualFile -> isAcceptableTsFile(virtualFile);
  /**
   * hasServiceFiles matches child names against these exactly; one match is enough.
   */
  private static final String[] TYPESCRIPT_SERVICE_FILES = {"tsserver.js", "tsserverlibrary.js"};
  /**
   * Option names, after dashes are stripped and aliases mapped, whose relative values
   * getDefaultOptions resolves against the project base directory.
   */
  private static final Set<String> FILE_BASE_PARAMETERS = ImmutableSet.of("p", "project", "out", "outFile", "outDir");
  /**
   * Each spelling reduces to "project" in getCompilerOptionName: "-p" and "--p" become "p" and
   * then the alias, while "--project" and "-project" lose their dashes.
   */
  public static final String[] CONFIG_PARAMS = {"-p", "--p", "--project", "-project"};
  /**
   * Read only in unit test mode, where DO_NOT_USE turns the service off whatever the settings say.
   * Being volatile, a write made by test setup or by the disposer is seen by other threads.
   */
  @TestOnly
  public static volatile TypeScriptUseServiceState ourUseService = TypeScriptUseServiceState.DO_NOT_USE;

  @TestOnly
  public static void setUseService(boolean useService) {
    // Only the two outer states can be set here; USE_FOR_EVALUATION is reachable only through
    // useService.
    ourUseService = useService ? TypeScriptUseServiceState.USE_FOR_EVERYTHING : TypeScriptUseServiceState.DO_NOT_USE;
  }

  @TestOnly
  public static void useService(boolean forEverything, @NotNull Disposable parentDisposable) {
    ourUseService = forEverything ? TypeScriptUseServiceState.USE_FOR_EVERYTHING : TypeScriptUseServiceState.USE_FOR_EVALUATION;
    // Resets the switch when parentDisposable is disposed, so the chosen state lasts only as long
    // as that disposable.
    Disposer.register(parentDisposable, () -> ourUseService = TypeScriptUseServiceState.DO_NOT_USE);
  }

  public static boolean isTypeScriptFileType(final FileType type) {
    return TypeScriptUtil.TYPESCRIPT_FILE_TYPES.contains(type);
  }

  public static boolean isJavaScriptOrTypeScriptFileType(@NotNull FileType type) {
    return isTypeScriptFileType(type) || type == JavaScriptFileType.INSTANCE;
  }

  public static boolean isServiceEnabled(final Project project) {
    final TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    return isServiceEnabled(settings);
  }

  private static boolean isServiceEnabled(@Nullable final TypeScriptCompilerSettings settings) {
    // && binds tighter than ||, so the test switch disables only in unit test mode and only for
    // DO_NOT_USE; USE_FOR_EVALUATION still falls through to the settings.
    if (settings == null || ApplicationManager.getApplication().isUnitTestMode() && ourUseService == TypeScriptUseServiceState.DO_NOT_USE) {
      return false;
    }
    return settings.useService();
  }

  @ApiStatus.Internal
  public static boolean isServiceCompletionEnabled() {
    // Any option other than "false", including "conservative", counts as enabled.
    return !Objects.equals(Registry.get("typescript.service.completion.enabled").getSelectedOption(), "false");
  }

  @ApiStatus.Internal
  public static boolean isServiceCompletionConservative() {
    // When true, getMergeStrategyForPosition returns NON for every position that none of its
    // earlier cases match.
    return Objects.equals(Registry.get("typescript.service.completion.enabled").getSelectedOption(), "conservative");
  }

  public static boolean useServiceCompletion(@NotNull Project project) {
    if (!checkProject(project)) return false;
    // Needs an open, undisposed project. In tests this needs USE_FOR_EVERYTHING, which is stricter
    // than isServiceEnabled.
    return useNewTypeScriptService(project) && TypeScriptCompilerSettings.getSettings(project).isUseServiceCompletion();
  }

  public static boolean useServiceParameterInfo(@Nullable Project project, @NotNull VirtualFile file) {
    if (!checkProject(project)) return false;
    // Adds a per-file check, so parameter info comes from the service only for local,
    // non-generated TypeScript files.
    return useNewTypeScriptService(project) && ACCEPTABLE_TS_FILE.value(file) && TypeScriptCompilerSettings.getSettings(project).isUseServiceParameterInfo();
  }

  @Contract("null->false")
  public static boolean checkProject(@Nullable Project project) {
    return project != null && !project.isDisposed() && project.isOpen();
  }

  private static boolean useNewTypeScriptService(@Nullable Project project) {
    // Parsed as (unit test mode && not USE_FOR_EVERYTHING) || project == null, so in tests
    // USE_FOR_EVALUATION disables this path.
    if (ApplicationManager.getApplication().isUnitTestMode() && ourUseService != TypeScriptUseServiceState.USE_FOR_EVERYTHING || project == null) {
      return false;
    }
    final TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    return settings.useService();
  }

  public static boolean shouldUseMainFile(@NotNull TypeScriptCompilerSettings settings) {
    return settings.useMainFile();
  }

  /**
   * Returns the directory that holds the tsserver files. Returns null for a missing, default or
   * disposed project, or when the test switch is off.
   */
  public static String getActualLibDirectory(@Nullable Project project, @NotNull TypeScriptCompilerSettings settings) {
    if (project == null || project.isDefault() || project.isDisposed() || ApplicationManager.getApplication().isUnitTestMode() && ourUseService == TypeScriptUseServiceState.DO_NOT_USE) {
      return null;
    }

    NodeJsInterpreter interpreter = getNodeInterpreter(project, settings);
    NodePackageDescriptor descriptor = TypeScriptNodePackageWrapper.createDescriptor(project, settings);
    // The interpreter may be null here; resolving the package is left to the wrapper.
    NodePackage nodePackage = TypeScriptNodePackageWrapper.getPackageFromSettings(project, descriptor, settings, interpreter);

    String path = nodePackage.getSystemIndependentPath();
    // For a Yarn PnP package whose install directory is found, the package path is returned as is,
    // without the tsserver lookup below.
    if (nodePackage instanceof YarnPnpNodePackage) {
      final VirtualFile packageJson = ((YarnPnpNodePackage)nodePackage).getPackageJson(project);
      if (packageJson != null) {
        final VirtualFile dir = YarnPnpManager.getInstance(project).findInstalledPackageDir(packageJson, nodePackage.getName());
        if (dir != null) {
          return nodePackage.getSystemIndependentPath();
        }
      }
    }

    // Otherwise the path must exist locally and hold the service files, directly or under lib; if
    // neither holds them the result is null.
    VirtualFile fileByPath = LocalFileSystem.getInstance().findFileByPath(path);
    VirtualFile modulePackage = getTypeScriptLibFromNodeModulePackage(fileByPath);
    return modulePackage == null ? null : modulePackage.getPath();
  }

  @Nullable
  public static VirtualFile getDefaultConfig(@NotNull Project project) {

    // No config is chosen while indexes are unavailable or after disposal.
    if (project.isDisposed() || DumbService.isDumb(project)) return null;

    // A "project" option in the default service options takes priority over root config discovery.
    final VirtualFile candidate = getDefaultOptionsConfig(project);
    if (candidate != null) return candidate;

    List<VirtualFile> result = TypeScriptConfigUtil.getRootConfigFiles(project);
    if (result.isEmpty()) return null;

    if (result.size() == 1) {
      return result.get(0);
    }
    else {

      // or all in single directory
      final long distinct = StreamEx
        .of(result)
        .map(VirtualFile::getParent)
        .distinct().count();

      // Several root configs in one directory give the first one, for example two configs both
      // under /app; configs in different directories are ambiguous and give null.
      if (distinct == 1) {
        return result.get(0);
      }
    }

    return null;
  }

  @Nullable
  public static VirtualFile getDefaultOptionsConfig(@NotNull Project project) {
    Map<String, Object> parsedOptions = getDefaultOptions(project);

    if (!parsedOptions.isEmpty()) {

      // The key comes from any spelling of the project flag, and a relative value was already
      // joined with the base directory. Only a String is used: a bare "-p" stores Boolean true and
      // "-p null" stores null, so both are ignored.
      final Object projectPathObject = parsedOptions.get("project");

      // tsconfig.json
      if (projectPathObject instanceof String) {
        VirtualFile candidate = LocalFileSystem.getInstance().findFileByPath(projectPathObject.toString());

        if (candidate != null) {
          return candidate;
        }
      }
    }

    return null;
  }

  @Nullable
  public static String getDefaultConfigPath(@NotNull Project project) {
    VirtualFile config = getDefaultConfig(project);
    // The path is normalized through JSLanguageServiceUtil, so it matches the form the service
    // uses.
    return config != null ? JSLanguageServiceUtil.normalizeNameAndPath(config) : null;
  }

  @Nullable
  public static VirtualFile getTypeScriptLibFromNodeModulePackage(@Nullable VirtualFile nodeModulePackage) {
    if (nodeModulePackage == null) return null;

    if (hasServiceFiles(nodeModulePackage)) { // e.g. $nodeModulePackage/tsserver.js
      return nodeModulePackage;
    }
    else { // e.g. $nodeModulePackage/lib/tsserver.js
      // Only one level down is checked, so a package whose service files sit deeper gives null.
      final VirtualFile lib = nodeModulePackage.findChild(LIB_DIRECTORY);
      if (lib == null) return null;
      if (hasServiceFiles(lib)) {
        return lib;
      }
      else {
        return null;
      }
    }
  }

  public static boolean hasServiceFiles(@NotNull VirtualFile lib) {
    // The null check covers a file with no child array. Matching is by name only, so a directory
    // with a matching name also counts.
    final VirtualFile[] children = lib.getChildren();
    if (children != null) {
      for (VirtualFile file : children) {
        if (ArrayUtil.contains(file.getName(), TYPESCRIPT_SERVICE_FILES)) {
          return true;
        }
      }
    }

    return false;
  }

  @Nullable
  @NlsSafe
  public static String getNormalizedVersionString(@Nullable String version) {
    if (version == null) return null;
    // Returns null when the string cannot be parsed, and otherwise the parsed version's own string
    // form, so equal versions written differently compare equal as strings.
    Version parsedVersion = Version.parseVersion(version);
    if (parsedVersion == null) return null;
    return parsedVersion.toString();
  }

  /**
   * Both range ends are mapped separately through DocumentOffsetsManager, each inside a read
   * action. Example: a range 10..25 mapped to 12..27 gives start 12 and length 15.
   */
  public static void fillFileStartLength(@NotNull Project project, @NotNull TypeScriptInlayHintsRequestArgs args, @NotNull VirtualFile virtualFile, @NotNull Document document, @NotNull TextRange textRange) {
    DocumentOffsetsManager offsetsManager = project.getService(DocumentOffsetsManager.class);
    int startOriginal = ReadAction.compute(() -> offsetsManager.getOriginalOffset(document, textRange.getStartOffset()));
    int endOriginal = ReadAction.compute(() -> offsetsManager.getOriginalOffset(document, textRange.getEndOffset()));
    // The service protocol uses zero-based offsets, like document offsets; length
    // is measured on original offsets, so it matches the unmapped text.
    args.start = startOriginal; // zero-based start position
    args.length = endOriginal - startOriginal;
    // Uses the compiler config's path normalization, so the file matches the paths the service
    // already knows.
    args.file = LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(virtualFile));
  }

  @Nullable
  public static NodeJsInterpreter getNodeInterpreter(@NotNull Project project, @NotNull TypeScriptCompilerSettings settings) {
    // The reference is resolved but not validated, so the result may be null or an interpreter
    // that cannot run.
    return NodeJsInterpreterRef.create(settings.getNodeInterpreterRefName()).resolve(project);
  }

  @Nullable
  public static NodeJsInterpreter getNodeInterpreter(@NotNull Project project) {
    final TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    // Unlike the two-argument form, this one passes the result through getInterpreterIfValid.
    return JSLanguageServiceUtil.getInterpreterIfValid(getNodeInterpreter(project, settings));
  }

  @NotNull
  public static String getRelativePath(@NotNull Project project, @Nullable String path) {
    // null becomes "" and "" stays "", with no file system lookup.
    if (StringUtil.isEmpty(path)) return StringUtil.notNullize(path);

    return ReadAction.compute(() -> {
      final VirtualFile fileByPath = LocalFileSystem.getInstance().findFileByPath(path);
      if (fileByPath == null) return path;

      // The original path is returned when the file is missing, indexes are unavailable, or the
      // project is closed or disposed.
      if (DumbService.isDumb(project) || project.isDisposed() || !project.isOpen()) return path;

      final VirtualFile root = ProjectFileIndex.getInstance(project).getContentRootForFile(fileByPath);
      if (root != null) {
        // Gives a path relative to the content root with a leading slash; with root /home/p, the
        // file /home/p/src/a.ts becomes "/src/a.ts". Files outside every content root keep their
        // original path.
        return "/" + VfsUtilCore.getRelativePath(fileByPath, root);
      }
      else {
        return path;
      }
    });
  }

  @Nullable
  public static JSLanguageServiceUtil.PsiElementInfo getPsiElementInfo(@Nullable PsiFile file,
                                                                       @NotNull Document document,
                                                                       @Nullable TypeScriptResponseCommon.Location start,
                                                                       @Nullable TypeScriptResponseCommon.Location end) {
    // A missing bound gives no element info.
    if (start == null || end == null) return null;

    int startLine = start.line - 1;
    int startColumn = start.offset - 1;
    int endLine = end.line - 1;
    int endColumn = end.offset - 1;

    return JSLanguageServiceUtil.getElementInfo(file, document, startLine, startColumn, endLine, endColumn);
  }

  public static TypeScriptService.CompletionMergeStrategy getCompletionMergeStrategy(@NotNull CompletionParameters parameters, @NotNull PsiFile file, @NotNull PsiElement context) {
    boolean isJavaScript = DialectDetector.isJavaScript(context);
    // NON when the context is in neither dialect, or is JavaScript whose config does not allow JS
    // (&& binds before ||).
    if (!isJavaScript && !DialectDetector.isTypeScript(context) || isJavaScript && !TypeScriptConfigUtil.allowJS(file)) return TypeScriptService.CompletionMergeStrategy.NON;

    return getMergeStrategyForPosition(context, isJavaScript);
  }

  public static TypeScriptService.CompletionMergeStrategy getMergeStrategyForPosition(@NotNull final PsiElement position, boolean isJavaScript) {
    PsiElement parent = position.getParent();

    // A position with no parent gets no service merge.
    if (parent == null) {
      return TypeScriptService.CompletionMergeStrategy.NON;
    }

    // Quoted string literals merge in both dialects.
    if (parent instanceof JSLiteralExpression && ((JSLiteralExpression)parent).isQuotedLiteral()) {
      return TypeScriptService.CompletionMergeStrategy.MERGE;
    }

    // js / jsx
    TypeScriptService.CompletionMergeStrategy mergeStrategy =
      isJavaScript ? TypeScriptService.CompletionMergeStrategy.MERGE : TypeScriptService.CompletionMergeStrategy.REPLACE;

    //tsx
    if (parent instanceof JSXXmlLiteralExpressionImpl) {
      // A dotted JSX tag name whose token ends with the completion dummy identifier (the caret
      // inside a dotted tag such as a.b) takes the dialect default.
      ASTNode node = position.getNode();
      if (node.getElementType() == JSTokenTypes.XML_TAG_NAME &&
          position.textContains('.') &&
          node.getText().endsWith("IntellijIdeaRulezzz")) {
        return mergeStrategy;
      }
    }

    if (parent instanceof ES6ImportSpecifier) {
      ES6ImportDeclaration declaration = ((ES6ImportSpecifier)parent).getDeclaration();
      if (declaration != null) {
        ES6FromClause clause = declaration.getFromClause();
        if (clause != null) {
          // An import whose module resolves to nothing takes the dialect default; a module that
          // resolves gives NON.
          return clause.resolveReferencedElements().isEmpty()
                 ? mergeStrategy : TypeScriptService.CompletionMergeStrategy.NON;
        }
      }
    }

    // JSX attributes and attribute values take the dialect default: MERGE in JavaScript, REPLACE
    // in TypeScript.
    if (parent instanceof JSXmlAttributeImpl || parent instanceof JSXmlAttributeValueImpl) {
      return mergeStrategy;
    }

    // Qualified references after "this." always merge; other qualifiers take the dialect default,
    // so foo.bar in TypeScript gives REPLACE.
    if (parent instanceof JSReferenceExpression && ((JSReferenceExpression)parent).getQualifier() != null) {
      return ((JSReferenceExpression)parent).getQualifier() instanceof JSThisExpression ? TypeScriptService.CompletionMergeStrategy.MERGE : mergeStrategy;
    }
    else if (parent instanceof JSReferenceExpression && isShorthandedProperty(parent)) {
      return mergeStrategy;
    }
    else if (parent instanceof JSVariable && parent.getParent() instanceof JSDestructuringProperty) {
      return mergeStrategy;
    }

    // Conservative mode stops at the listed cases and gives NON for everything else.
    if (isServiceCompletionConservative()) {
      return TypeScriptService.CompletionMergeStrategy.NON;
    }

    // The fallback merges in TypeScript but gives NON in JavaScript.
    return isJavaScript ? TypeScriptService.CompletionMergeStrategy.NON : TypeScriptService.CompletionMergeStrategy.MERGE;
  }

  @NotNull
  public static Map<String, Object> getDefaultOptions(@NotNull Project project) {
    TypeScriptCompilerSettings settings = TypeScriptCompilerSettings.getSettings(project);
    String parameters = settings.getDefaultServiceOptions();

    HashMap<String, Object> result = new HashMap<>();
    // With no base directory, relative paths are stored as written.
    VirtualFile projectDir = project.getBaseDir();

    if (settings.useDeprecatedSettings() && settings.isHasOutDirectory()) {
      String value = parseMacroOrSelf(project, settings.getOutDirectory());
      if (value != null) {
        if (!FileUtil.isAbsolute(value) && projectDir != null) {
          // Joins a relative output path to the base directory and converts it to system
          // separators.
          value = FileUtil.toSystemDependentName(projectDir.getPath() + "/" +  value);
        }
        // A value naming a JavaScript file, such as "build/app.js", is stored as outFile; a
        // directory such as "build" is stored as outDir.
        final String name = TypeScriptUtil.isJavaScriptFile(value) ? "outFile" : "outDir";
        result.put(name,  value);
      }
    }

    boolean isGenerateSourceMap = settings.isGenerateSourceMap();

    if (settings.useDeprecatedSettings()) result.put("sourceMap", isGenerateSourceMap);

    // user parameters win in concurrency
    final String expanded = parseMacroOrSelf(project, parameters);
    if (!StringUtil.isEmpty(expanded)) {
      // Splits the expanded string into tokens, as on a command line.
      final List<String> strings = ParametersListUtil.parse(expanded);
      for (int i = 0; i < strings.size(); i++) {
        final String string = strings.get(i);
        // Tokens without a leading dash that were not used as values are skipped.
        if (string.startsWith("-")) {
          String name = getCompilerOptionName(string);
          final int nextIndex = i + 1;
          if (nextIndex < strings.size()) {
            final String valueAsString = strings.get(nextIndex);
            // A following token that starts with a dash is read as the next option, so the current
            // one becomes a flag.
            if (!valueAsString.startsWith("-")) {
              Object value = parseValue(valueAsString);

              // The absolute check uses the raw token. With base /work, "-p tsconfig.json" stores
              // /work/tsconfig.json in system form.
              if (isFilePathCommand(name) && !FileUtil.isAbsolute(valueAsString) && projectDir != null) {
                value = FileUtil.toSystemDependentName(projectDir.getPath() + "/" + value);
              }

              result.put(name, value);
              // Skips the value token that was just used, so it is not read as an option.
              i++;
              continue;
            }
          }
          // A flag with no value becomes true; "--strict --noEmit" gives strict=true and
          // noEmit=true, and so does a trailing flag.
          result.put(name, true);
        }
      }
    }

    return result;
  }

  @NotNull
  private static String getCompilerOptionName(String string) {
    // At most two leading dashes are removed: "--target" becomes "target", and "---x" becomes
    // "-x".
    string = StringUtil.trimStart(string, "-");
    string = StringUtil.trimStart(string, "-");

    // alias for compatibility with tsc
    if (string.equals("t")) return "target";
    if (string.equals("p")) return "project";
    if (string.equals("m")) return "module";
    if (string.equals("d")) return "declaration";

    return string;
  }


  private static boolean isFilePathCommand(@NotNull String shortName) {
    return FILE_BASE_PARAMETERS.contains(shortName);
  }

  @Nullable
  private static String parseMacroOrSelf(@NotNull Project project, @Nullable String parameters) {
    // null passes through so getDefaultOptions can test the result for emptiness.
    if (parameters == null) return parameters;

    DataContext context = SimpleDataContext.getProjectContext(project);
    String expanded = parameters;

    // If macro expansion is cancelled, the unexpanded string is kept.
    try {
      expanded = MacroManager.getInstance().expandMacrosInString(parameters, true, context);
    }
    catch (Macro.ExecutionCancelledException ignore) {
    }
    return expanded;
  }

  @Nullable
  private static Object parseValue(@NotNull String value) {
    // Only the exact lowercase words become Booleans. "null" becomes a null value whose key is
    // still stored, and other tokens such as "5" stay strings.
    if (Boolean.TRUE.toString().equals(value)) return true;
    if (Boolean.FALSE.toString().equals(value)) return false;
    if ("null".equals(value)) return null;
    return value;
  }

  private static boolean isShorthandedProperty(@NotNull PsiElement parent) {
    PsiElement grandParent = parent.getParent();
    // True only when the reference sits directly in a shorthand property, as in {a}.
    return grandParent instanceof JSProperty && ((JSProperty)grandParent).isShorthanded();
  }

  /**
   * Returns true as soon as unsaved configs are found; the save itself happens later.
   */
  public static boolean saveChangedConfigs(@NotNull final PsiFile file) {
    Collection<VirtualFile> changedConfigs = getChangedConfigs(file);
    if (!changedConfigs.isEmpty()) {
      saveChangedFilesAndRestartHighlighting(file, changedConfigs);
      return true;
    }
    return false;
  }

  private static void saveChangedFilesAndRestartHighlighting(@NotNull final PsiFile file, @NotNull final Collection<VirtualFile> changedFiles) {
    final Project project = file.getProject();

    // Runs later on the event thread and is skipped once the project is disposed. Documents are
    // saved before highlighting restarts, so the new pass sees the saved configs.
    ApplicationManager.getApplication().invokeLater(
      () -> {

        for (VirtualFile config : changedFiles) {
          Document document = FileDocumentManager.getInstance().getDocument(config);
          if (document != null) {
            FileDocumentManager.getInstance().saveDocument(document);
          }
        }

        DaemonCodeAnalyzer.getInstance(project).restart(file);
      },
      project.getDisposed());
  }

  @NotNull
  public static Collection<VirtualFile> getChangedConfigs(@NotNull PsiElement context) {
    // Callers must hold read access; the check fails otherwise.
    ApplicationManager.getApplication().assertReadAccessAllowed();
    FileDocumentManager manager = FileDocumentManager.getInstance();
    final Document[] unsavedDocuments = manager.getUnsavedDocuments();

    Collection<VirtualFile> changedConfigs = null;

    for (Document document : unsavedDocuments) {
      PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(context.getProject());
      // Only documents whose PSI is already cached are checked; other unsaved documents are
      // ignored.
      PsiFile psiFile = psiDocumentManager.getCachedPsiFile(document);
      if (psiFile != null) {
        // A file is added once for each extension that accepts it as a config for the given
        // context.
        for (TypeScriptServiceExtension extension : TypeScriptServiceExtension.EP_NAME.getExtensionList()) {
          if (extension.isConfigFile(psiFile, context)) {
            // The list is created only on the first match, so the common no-change case returns
            // the shared empty list, which is immutable.
            if (changedConfigs == null) {
              changedConfigs = new SmartList<>();
            }
            VirtualFile vFile = psiFile.getVirtualFile();
            if (vFile != null) {
              changedConfigs.add(vFile);
            }
          }
        }
      }
    }

    return changedConfigs == null
           ? Collections.emptyList()
           : changedConfigs;
  }

  private static boolean isAcceptableTsFile(VirtualFile virtualFile) {
    // null or non-local files are rejected before the file type is read.
    if (!IS_VALID_FILE_FOR_SERVICE.value(virtualFile)) return false;
    final FileType type = virtualFile.getFileType();
    return isTypeScriptFileType(type) && virtualFile.getUserData(JSLanguageServiceQueue.Holder.GENERATED_FILE_MARKER) == null;
  }

  private static boolean isLocalFile(VirtualFile virtualFile) {
    return virtualFile != null && virtualFile.isInLocalFileSystem();
  }

  /**
   * In unit test mode: DO_NOT_USE turns off every check that reads the switch, USE_FOR_EVALUATION
   * leaves isServiceEnabled and getActualLibDirectory to the settings, and only USE_FOR_EVERYTHING
   * also allows service completion and parameter info.
   */
  @TestOnly
  public enum TypeScriptUseServiceState {
    DO_NOT_USE,
    USE_FOR_EVALUATION,
    USE_FOR_EVERYTHING
  }
}
