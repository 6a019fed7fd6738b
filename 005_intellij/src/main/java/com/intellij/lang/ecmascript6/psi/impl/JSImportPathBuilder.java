/*
 * Enumerates candidate module specifiers under which one element or file can be imported into a
 * given place, handing each as a JSImportDescriptor to a processor whose false return stops the
 * whole search. processDescriptors sets the order: specifiers already used by the place's imports,
 * config path mappings, node_modules package paths, linked sibling projects, parent directories,
 * and finally the plain relative path. Most candidates first pass through module reference
 * contributors and typings-version mappings. checkSymbolIn decides whether a file or package
 * directory really exposes the element, and the constructor fixes the shared state every stage
 * reads.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.javascript.nodejs.PackageJsonData;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager;
import com.intellij.javascript.nodejs.monorepo.JSMonorepoManager;
import com.intellij.lang.ecmascript6.actions.JSImportDescriptorBuilder;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.config.JSFileImports;
import com.intellij.lang.javascript.config.graph.JSImportGraph;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.modules.JSExactFileReference;
import com.intellij.lang.javascript.frameworks.modules.JSModuleMapping;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathMappings;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitutionImpl;
import com.intellij.lang.javascript.frameworks.modules.JSModulePattern;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.modules.JSModuleDescriptorFactory;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.modules.JSNodeModuleStructure;
import com.intellij.lang.javascript.modules.NodeModuleUtil;
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor;
import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor;
import com.intellij.lang.javascript.modules.imports.JSSimpleImportDescriptor;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.lang.typescript.modules.TypeScriptNodeSearchProcessor;
import com.intellij.lang.typescript.modules.TypeScriptTypingsMapper;
import com.intellij.lang.typescript.tsconfig.JSFileImportsFactory;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.resourceRoots.WebResourcesPathsConfiguration;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.NonExtendable
public abstract class JSImportPathBuilder {
  /**
   * Reports a search processor that keeps receiving descriptors after it asked to stop, and
   * exclusion patterns that cannot be turned into paths.
   */
  private static final Logger LOGGER = Logger.getInstance(JSImportPathBuilder.class);
  /**
   * Read only by adjustFileToImport, which looks for declaration output files only when the
   * workspace is a monorepo.
   */
  @NotNull
  private final JSMonorepoManager monorepoManager;
  /**
   * Resolves a directory as an npm package in resolveAsNpmPackage; the TypeScript variant is
   * chosen when the place module is TypeScript, and both receive the longest-first extension list.
   */
  @NotNull
  private final NodeModuleDirectorySearchProcessor mySearchProcessor;
  /**
   * The element whose import paths are searched; when it is an external TypeScript module,
   * processDescriptors yields nothing at all.
   */
  @NotNull
  protected final PsiElement myElementToImport;
  /**
   * The external module around the place, or the original containing file; relative paths,
   * contributor applicability, code style settings and existing import declarations are all taken
   * from it.
   */
  @NotNull
  protected final PsiElement myPlaceModule;
  /**
   * Virtual file of the place module: the origin of relative specifiers, and the file whose
   * position limits parent-directory walks and same-path checks.
   */
  @NotNull
  protected final VirtualFile myPlaceModuleFile;
  /**
   * The file holding the element; hierarchy walks start from it, and checkSymbolIn treats it as a
   * direct hit without resolving exports.
   */
  @NotNull
  protected final VirtualFile myFileToImport;
  @NotNull
  protected final Project myProject;
  /**
   * Config whose path mappings feed processModuleNameUsingPathMappings; when it is null that stage
   * is skipped entirely.
   */
  @Nullable
  protected final JSConfig myConfigFile;
  /**
   * Extensions ordered longest first, so suffix checks and file probing try a compound extension
   * before a shorter one it ends with.
   */
  private final String @NotNull [] myExtensions;
  /**
   * Carries the options consulted by every stage, such as whether path mappings, existing imports
   * and root paths are used, plus the place and imported-file roots.
   */
  @NotNull
  protected final JSImportPathConfiguration myConfiguration;
  /**
   * Never null: falls back to BARE, which makes getInfoElementToImport return BARE_INFO and makes
   * checkSymbolIn pass false as the last resolveSymbolInFile argument.
   */
  @NotNull
  private final JSImportExportType myImportType;
  /**
   * When set, normalizeNameForImportDescriptor rewrites every found descriptor to use this local
   * name instead of the one it resolved with.
   */
  @Nullable
  private final String myImportedName;
  /**
   * Prefix kind detected for the element at the place, copied into the descriptors that
   * getInfoElementToImport creates.
   */
  @NotNull
  private final ES6ImportExportDeclaration.ImportExportPrefixKind myImportPrefix;

  /**
   * Fixes all shared state once; the place module is resolved before the import type and the
   * search processor, which are both computed against it.
   */
  protected JSImportPathBuilder(@NotNull JSImportPathConfiguration configuration) {
    monorepoManager = JSMonorepoManager.getInstance(configuration.getProject());
    myConfiguration = configuration;

    PsiElement place = myConfiguration.getPlace();
    myProject = place.getProject();
    String[] extensions = ArrayUtil.copyOf(configuration.extensions());
    // Negated length gives longest first, so ".d.ts" would be placed before ".ts"; Arrays.sort on
    // objects is stable, so extensions of equal length keep their given order.
    Arrays.sort(extensions, Comparator.comparing(el -> -el.length()));
    myExtensions = extensions;
    PsiFile originalFile = place.getContainingFile().getOriginalFile();
    // Completion may run on a copy of the file; the original element is preferred, with the
    // original file standing in when the place has no original counterpart.
    PsiElement originalElement = CompletionUtil.getOriginalElement(place);
    if (originalElement == null) {
      originalElement = originalFile;
    }
    // If the original element is itself an external module it is used; otherwise the nearest
    // external module around the place, mapped back to its original, and failing that the original
    // file.
    myPlaceModule = ES6PsiUtil.isExternalModule(originalElement)
                    ? originalElement :
                    ObjectUtils.coalesce(
                      ObjectUtils.doIfNotNull(ES6PsiUtil.findExternalModule(place), CompletionUtil::getOriginalElement),
                      originalFile);
    myPlaceModuleFile = myPlaceModule.getContainingFile().getVirtualFile();
    myFileToImport = configuration.getFileToImport();
    myElementToImport = configuration.getElementToImport();
    JSImportExportType candidateType = JSImportDescriptorBuilder.getImportType(myElementToImport, myPlaceModule);
    // A null type from getImportType becomes BARE, so later code never has to handle a missing
    // import type.
    myImportType = ObjectUtils.coalesce(candidateType, ES6ImportPsiUtil.ImportExportType.BARE);
    myImportedName = configuration.getImportedName();
    // The dialect of the place module, not of the element, picks the search processor, so a
    // TypeScript place resolves packages the TypeScript way even for JavaScript targets.
    mySearchProcessor = DialectDetector.isTypeScript(myPlaceModule)
                        ? new TypeScriptNodeSearchProcessor(extensions)
                        : new NodeModuleDirectorySearchProcessor(extensions);
    myConfigFile = configuration.getConfig();
    myImportPrefix = JSImportDescriptorBuilder.detectPrefixKind(myElementToImport, place);
  }

  /**
   * The plain JavaScript builder is returned only when neither the place nor the element is
   * TypeScript; if either one is, the TypeScript builder is used.
   */
  @NotNull
  public static JSImportPathBuilder createBuilder(@NotNull JSImportPathConfiguration configuration) {
    PsiElement place = configuration.getPlace();
    PsiElement toImport = configuration.getElementToImport();
    if ((!DialectDetector.isTypeScript(place) && !DialectDetector.isTypeScript(toImport))) {
      return new JSDefaultImportPathBuilder(configuration);
    }
    return new TypeScriptImportPathBuilder(configuration);
  }

  /**
   * Tries to name the module by a path relative to a configured or project root; with no such path
   * it returns true so the search simply continues, otherwise the descriptor goes through
   * contributors and then the processor.
   */
  protected boolean processRootPaths(@NotNull JSImportedElementDescriptor importedDescriptor, @NotNull JSImportDescriptorProcessor processor,
                                        @NotNull VirtualFile moduleFileOrDirectory, @NotNull VirtualFile resolvedModuleFile) {
    String rootPath = getPathRelativeToRoots(moduleFileOrDirectory);
    if (rootPath != null) {
      JSModuleDescriptor info = createModuleDescriptor(rootPath, moduleFileOrDirectory, resolvedModuleFile);
      return processDescriptorAndContributors(processor, new JSSimpleImportDescriptor(info, importedDescriptor));
    }
    return true;
  }

  /**
   * Uses the path settings from the configuration; the overload below lets callers such as
   * processExistingImports and the path mapping code force EXACT instead.
   */
  @NotNull
  protected final JSModuleDescriptor createModuleDescriptor(@NotNull String rootPath, @NotNull VirtualFile moduleFileOrDirectory,
                                                            @NotNull VirtualFile resolvedModuleFile) {
    return createModuleDescriptor(rootPath, moduleFileOrDirectory, resolvedModuleFile, myConfiguration.getPathSettings());
  }

  /**
   * Every module descriptor in this builder is made here, always against the place module and the
   * longest-first extension list.
   */
  @NotNull
  protected final JSModuleDescriptor createModuleDescriptor(@NotNull String rootPath,
                                                            @NotNull VirtualFile moduleFileOrDirectory,
                                                            @NotNull VirtualFile resolvedModuleFile,
                                                            @NotNull JSModuleNameInfo.ExtensionSettings settings) {
    return JSModuleDescriptorFactory
      .createModuleDescriptor(rootPath, moduleFileOrDirectory, resolvedModuleFile, myPlaceModule, myExtensions, settings);
  }

  /**
   * Wraps the processor so it sees module info for this import type; the boolean stop result of
   * the search is discarded.
   */
  public final void processDirectModuleNames(boolean checkDirectoryImports, @NotNull JSImportDescriptorProcessor processor) {
    processDirectImportDescriptors(checkDirectoryImports, JSImportDescriptorProcessor.createModuleInfoProcessor(processor, myImportType));
  }

  /**
   * With directory imports enabled, linked projects and then parent directories are offered before
   * the file's own relative path; any false from a stage returns false at once without running the
   * rest.
   */
  protected final boolean processDirectImportDescriptors(boolean checkDirectoryImports, @NotNull JSImportDescriptorProcessor processor) {
    if (checkDirectoryImports) {
      if (!processForRelatedProjects(processor)) {
        return false;
      }
      if (!processModuleFileUsingParentDirectories(processor)) {
        return false;
      }
    }

    return processForModuleFile(processor, getInfoElementToImport(), myFileToImport, myFileToImport);
  }

  /**
   * Handles a file in a different package root than the place, reached through a link or installed
   * package. Every early return of true means "nothing to offer here, keep searching", not
   * success.
   */
  protected boolean processForRelatedProjects(@NotNull JSImportDescriptorProcessor processor) {
    // Directories and files under a node_modules directory inside the guessed project directory
    // are left to the node_modules stage.
    if (myFileToImport.isDirectory() || NodeModuleUtil.hasNodeModulesDirInPath(myFileToImport, ProjectUtil.guessProjectDir(myProject))) {
      return true;
    }
    VirtualFile placeRoot = myConfiguration.getPlaceRoot();
    if (placeRoot == null) {
      return true;
    }
    VirtualFile importRoot = myConfiguration.getImportedFileRoot();
    // Without an imported root, or with both files in the same root, there is no second project to
    // link to.
    if (importRoot == null || placeRoot.equals(importRoot)) {
      return true;
    }
    VirtualFile importPackageJson = PackageJsonUtil.findChildPackageJsonFile(importRoot);
    if (importPackageJson == null) {
      return true;
    }
    VirtualFile commonParent = VfsUtilCore.getCommonAncestor(placeRoot, importRoot);
    // When the import root is the common ancestor, the place lies inside the imported project, so
    // a plain relative path covers it.
    if (commonParent == null || importRoot.equals(commonParent)) {
      return true;
    }
    PackageJsonData importData = PackageJsonData.getOrCreate(importPackageJson);
    String importPackageName = importData.getName();
    if (importPackageName == null) {
      // A package.json without a name falls back to the directory name, e.g. a root named "shared"
      // is looked up as package "shared".
      importPackageName = importRoot.getName();
    }
    String pathFromImportRoot = VfsUtilCore.getRelativePath(myFileToImport, importRoot);
    // A null relative path means the file is not under the import root, so no linked path can be
    // built for it.
    if (pathFromImportRoot == null) {
      return true;
    }
    // The place root may lack a package.json; getLinkedProject then returns null and
    // processLinkedProject returns true.
    VirtualFile placeRootPackageJson = placeRoot.findChild("package.json");
    JSLinkedProject project = getLinkedProject(importRoot, placeRootPackageJson, importPackageName);
    return processLinkedProject(processor, project);
  }

  /**
   * Offers the package entry point first, then each directory and file from the import root down
   * to the file, named through the linked project; candidates it cannot map are skipped.
   */
  private boolean processLinkedProject(@NotNull JSImportDescriptorProcessor processor, @Nullable JSLinkedProject linkedProject) {
    if (linkedProject == null) {
      return true;
    }
    VirtualFile importRoot = linkedProject.getSourceRoot();
    if (!processLinkedProjectRoot(processor, linkedProject, importRoot)) return false;
    return processHierarchy(importRoot, (candidate, resolvedFile, descriptor) -> {
      String path = linkedProject.getLinkedPath(candidate);
      if (path == null) {
        return true;
      }
      return processDescriptorAndContributors(processor, new JSSimpleImportDescriptor(createModuleDescriptor(path, candidate, resolvedFile),
                                                                                      descriptor));
    });
  }

  /**
   * Resolves the linked package root as an npm package, maps each resolved file back to its source
   * file, and, if that file exposes the element, offers the bare package name for every matching
   * descriptor.
   */
  private boolean processLinkedProjectRoot(@NotNull JSImportDescriptorProcessor processor,
                                           @NotNull JSLinkedProject linkedProject,
                                           @NotNull VirtualFile importRoot) {
    for (VirtualFile packageResolveFile : resolveFileAsNpmPackage(linkedProject.getLinkedPackageRoot())) {
      if (packageResolveFile != null) {
        VirtualFile sourceFile = linkedProject.getSourceFileByLinkedFile(packageResolveFile);
        if (sourceFile != null) {
          ResolvedElement resolved = checkSymbolIn(sourceFile);
          if (resolved != null) {
            JSModuleDescriptor info = createModuleDescriptor(linkedProject.getPackageName(), importRoot, sourceFile);
            for (JSImportedElementDescriptor descriptor : resolved.importedDescriptors) {
              if (!processDescriptorAndContributors(processor, new JSSimpleImportDescriptor(info, descriptor))) {
                return false;
              }
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Offers paths through the imported file's parent directories; when the place file lies strictly
   * inside the import directory, nothing is offered here and the relative path stage handles it.
   */
  private boolean processModuleFileUsingParentDirectories(@NotNull JSImportDescriptorProcessor processor) {
    VirtualFile importDirectory = myFileToImport.getParent();
    // May be null when the directory has no content root; the walk then stops only at a shared
    // ancestor or the file system root.
    VirtualFile sourceRoot = ProjectFileIndex.getInstance(myProject).getContentRootForFile(importDirectory);
    if (VfsUtilCore.isAncestor(importDirectory, myPlaceModuleFile, true)) {
      return true;
    }
    VirtualFile placeDirectory = myPlaceModuleFile.getParent();
    if (placeDirectory == null) {
      return true;
    }
    if (!iterateParentDirectories(processor, importDirectory, placeDirectory, sourceRoot)) {
      return false;
    }
    return true;
  }

  /**
   * The collected directories are built bottom up, so reversing them visits the outermost
   * directory first; each one that exposes the element is named relative to the place.
   */
  private boolean iterateParentDirectories(@NotNull JSImportDescriptorProcessor processor,
                                           @NotNull VirtualFile toIterateDirectory,
                                           @NotNull VirtualFile placeDirectory,
                                           @Nullable VirtualFile stopDir) {
    List<VirtualFile> parent = getParentsNoOverlapInHierarchy(toIterateDirectory, placeDirectory, stopDir);
    return processElements(ContainerUtil.reverse(parent), (candidate, resolved, descriptor) -> {
      return processForModuleFile(processor, descriptor, candidate, resolved);
    });
  }

  /**
   * Walks up from toIterateDirectory until stopDir, the top, or a directory that is or contains
   * placeDirectory. Example: import dir /p/src/a/b, place dir /p/src/c, stopDir /p gives
   * [/p/src/a/b, /p/src/a], since /p/src contains the place.
   */
  @NotNull
  private static List<VirtualFile> getParentsNoOverlapInHierarchy(VirtualFile toIterateDirectory,
                                                                  @NotNull VirtualFile placeDirectory,
                                                                  @Nullable VirtualFile stopDir) {
    // iterate over all parent directories which are not part of partially hierarchy
    List<VirtualFile> parent = new SmartList<>();
    while (toIterateDirectory != null &&
           (stopDir == null || !stopDir.equals(toIterateDirectory)) &&
           !VfsUtilCore.isAncestor(toIterateDirectory, placeDirectory, false)) {
      parent.add(toIterateDirectory);
      toIterateDirectory = toIterateDirectory.getParent();
    }
    return parent;
  }

  /**
   * Offers a relative specifier for one candidate; contributor results and root paths are offered
   * first, then the relative descriptor itself unless the two roots are unrelated siblings.
   */
  private boolean processForModuleFile(@NotNull JSImportDescriptorProcessor processor,
                                       @NotNull JSImportedElementDescriptor importedDescriptor,
                                       @NotNull VirtualFile moduleFileOrDirectory,
                                       @NotNull VirtualFile resolvedModuleFile) {
    JSModuleDescriptor info = buildInfoForModuleFile(moduleFileOrDirectory, resolvedModuleFile);
    JSImportDescriptor descriptor = new JSSimpleImportDescriptor(info, importedDescriptor);
    if (!processWithContributors(processor, descriptor)) return false;
    if (myConfiguration.isProcessRootPaths() &&
      !processRootPaths(importedDescriptor, processor, moduleFileOrDirectory, resolvedModuleFile)) return false;
    VirtualFile importedRoot = myConfiguration.getImportedFileRoot();
    VirtualFile placeRoot = myConfiguration.getPlaceRoot();
    // When neither root contains the other, the relative descriptor is withheld unless the
    // imported root is among those detected as related to the place root; contributor and
    // root-path candidates were already offered above.
    if (importedRoot != null && placeRoot != null) {
      VirtualFile commonParent = VfsUtilCore.getCommonAncestor(importedRoot, placeRoot);
      if (!placeRoot.equals(commonParent) && !importedRoot.equals(commonParent)) {
        Set<VirtualFile> roots = JSCrossLocalPackageImports.Companion.detectRelatedRoots(myProject, placeRoot);
        if (!roots.contains(importedRoot)) {
          return true;
        }
      }
    }
    return processor.processDescriptor(descriptor);
  }

  /**
   * Builds a relative specifier from the place file to the candidate; if none exists, falls back
   * to the file to import itself, or to its bare name, and names that file as module and resolved
   * file.
   */
  @NotNull
  private JSModuleDescriptor buildInfoForModuleFile(VirtualFile moduleFileOrDirectory, VirtualFile resolvedModuleFile) {
    String externalModuleName = VfsUtilCore.findRelativePath(myPlaceModuleFile, moduleFileOrDirectory, '/');
    if (externalModuleName == null) {
      // try to find path relative to place module
      externalModuleName = VfsUtilCore.findRelativePath(myPlaceModuleFile, myFileToImport, '/');
      if (externalModuleName == null) {
        externalModuleName = myFileToImport.getName();
      }
      moduleFileOrDirectory = myFileToImport;
      resolvedModuleFile = myFileToImport;
    }
    // Specifiers not starting with "." or the platform separator get "./", e.g. "utils/a" becomes
    // "./utils/a" while "../x" stays as it is.
    if (!externalModuleName.startsWith(".") && !externalModuleName.startsWith(File.separator)) {
      externalModuleName = "./" + externalModuleName;
    }
    return createModuleDescriptor(externalModuleName, moduleFileOrDirectory, resolvedModuleFile);
  }

  /**
   * Lets every applicable contributor, in sorted order, derive extra descriptors from this one; a
   * candidate equal to the input is skipped because callers offer the input themselves. Ends with
   * typings-version mappings, but never passes the input descriptor on.
   */
  protected final boolean processWithContributors(@NotNull JSImportDescriptorProcessor processor, @NotNull JSImportDescriptor descriptor) {
    for (JSModuleReferenceContributor contributor : JSModuleReferenceContributor.getSortedExtensions()) {
      ProgressManager.checkCanceled();
      if (contributor.isApplicable(myPlaceModule)) {
        List<JSImportDescriptor> candidates = contributor.getAdditionalDescriptors(myConfiguration, descriptor);
        for (JSImportDescriptor candidate : candidates) {
          // The loop continues past skipped or accepted candidates; reaching the return below
          // means the processor asked to stop.
          if (candidate.equals(descriptor) || processor.processDescriptor(candidate)) {
            continue;
          }
          return false;
        }
      }
    }

    return processTypingsVersion(processor, descriptor);
  }

  @SuppressWarnings("deprecation")
  protected final boolean processTypingsVersion(@NotNull JSImportDescriptorProcessor processor, @NotNull JSImportDescriptor descriptor) {
    if (JSFileReferencesUtil.isRelative(descriptor.getModuleName()) || !TypeScriptUtil.isDefinitionFile(myFileToImport)) {
      return true;
    }
    VirtualFile importedRoot = myConfiguration.getImportedFileRoot();
    if (importedRoot == null || importedRoot.equals(myConfiguration.getPlaceRoot())) return true;

    VirtualFile packageJsonFile = PackageJsonUtil.findChildPackageJsonFile(importedRoot);
    if (packageJsonFile == null) return true;
    PackageJsonData data = PackageJsonData.getOrCreate(packageJsonFile);
    if (!data.hasTypings()) return true;

    Map<String, JSModulePathMappings<JSModulePathSubstitution>> typingsMappings = data.getTypingsVersionMappings();
    if (typingsMappings.isEmpty()) return true;
    String currentName = data.getName();
    if (currentName == null) return true;
    // Derived names are built on this package name rather than the raw package.json name.
    String name = ES6CreateImportUtil.convertAtTypesToOriginalName(currentName);

    // May be null; then no range is matched, every mapped candidate gets priority 0, and the
    // default typings entry later gets priority 1.
    SemVer tsVersion = TypeScriptTypingsMapper.detectTypeScriptVersion(importedRoot, true);
    boolean hasMatched = false;
    for (Map.Entry<String, JSModulePathMappings<JSModulePathSubstitution>> entry : typingsMappings.entrySet()) {
      String key = entry.getKey();
      JSModulePathMappings<JSModulePathSubstitution> pathsMappings = entry.getValue();

      boolean lowPriority = true;
      // Only the first range matching the detected version keeps normal priority; later matching
      // ranges are treated like non-matching ones because hasMatched is already set.
      if (!hasMatched && tsVersion != null && new TypeScriptTypingsMapper.TypeScriptRange(key).isMatched(tsVersion)) {
        hasMatched = true;
        lowPriority = false;
      }

      List<JSModulePathSubstitution> newSubstitutions = ContainerUtil.flatMap(pathsMappings.getSubstitutions(), (sub) -> {
        String pattern = sub.getPattern();
        Collection<JSModuleMapping> mappings = sub.getMappings();
        ArrayList<JSModulePathSubstitution> result = new ArrayList<>();
        if (pattern.equals("*")) {
          List<JSModuleMapping> newMappings =
            ContainerUtil.map(mappings, el -> el.copyWithNewValue(el.getMapping().replace("*", "")));
          result.add(new JSModulePathSubstitutionImpl(name, newMappings));
        }
        if (!sub.isExact()) {
          result.add(new JSModulePathSubstitutionImpl(name + "/" + pattern, mappings));
        }
        return result;
      });

      // The rewritten mappings are resolved against the imported root with the same logic as
      // config path mappings, so candidates arrive already sorted by compareMappings.
      for (JSImportDescriptor candidate : getMappingsForBaseUrl(importedRoot, JSModulePathMappings.build(newSubstitutions))) {
        if (candidate.equals(descriptor)) {
          // do not process descriptor twice
          continue;
        }
        // Candidates from non-matching ranges are re-wrapped with priority 0 while keeping their
        // module descriptor and imported names.
        candidate =
          !lowPriority ? candidate : new JSSimpleImportDescriptor(candidate.getModuleDescriptor(), candidate) {
            @Override
            public int getPriority() {
              return 0;
            }
          };
        if (!processor.processDescriptor(candidate)) {
          return false;
        }
      }
    }

    return processDefaultTypingsField(processor, descriptor, importedRoot, data, name, hasMatched);
  }

  /**
   * If the package's typings field points at the very file the descriptor resolved to, offers the
   * package name itself; its priority is 0 when a version range matched and 1 otherwise, and a
   * descriptor that is not a JSModuleNameInfo gets nothing.
   */
  private static boolean processDefaultTypingsField(@NotNull JSImportDescriptorProcessor processor,
                                                    @NotNull JSImportDescriptor descriptor, VirtualFile importedRoot, PackageJsonData data,
                                                    String name, boolean hasMatched) {
    String defaultTypings = data.getTypings();
    if (defaultTypings != null) {
      VirtualFile candidate = importedRoot.findFileByRelativePath(defaultTypings);
      JSModuleDescriptor moduleDescriptor = descriptor.getModuleDescriptor();
      if (moduleDescriptor instanceof JSModuleNameInfo &&
          candidate != null &&
          candidate.equals(((JSModuleNameInfo)moduleDescriptor).getResolvedFile())) {
        return processor.processDescriptor(new JSSimpleImportDescriptor(moduleDescriptor.getModule(), name, descriptor) {
          @Override
          public int getPriority() {
            return hasMatched ? 0 : 1;
          }
        });
      }
    }
    return true;
  }

  /**
   * Contributor-derived and typings candidates are offered before the descriptor itself, and a
   * stop from them means the descriptor is never offered.
   */
  protected final boolean processDescriptorAndContributors(@NotNull JSImportDescriptorProcessor processor, @NotNull JSImportDescriptor descriptor) {
    if (!processWithContributors(processor, descriptor)) {
      return false;
    }
    return processor.processDescriptor(descriptor);
  }

  /**
   * Same search as processDescriptors, with the processor wrapped to receive module info for this
   * builder's import type.
   */
  public final void processDescriptorsWithModuleName(@NotNull JSImportDescriptorProcessor processor) {
    processDescriptors(JSImportDescriptorProcessor.createModuleInfoProcessor(processor, myImportType));
  }

  /**
   * Adapts a plain JSModuleNameInfo processor to the descriptor search.
   */
  public final void processModuleNames(@NotNull Processor<? super JSModuleNameInfo> processor) {
    processDescriptors(JSImportDescriptorProcessor.moduleInfoWrapper(processor, myImportType));
  }

  /**
   * Runs the stages in order and stops at the first that returns false; nothing is searched when
   * the element is an external TypeScript module.
   */
  public final void processDescriptors(@NotNull JSImportDescriptorProcessor processor) {
    if (!(myElementToImport instanceof TypeScriptModule) || !((TypeScriptModule)myElementToImport).isExternal()) {

      if (!processExistingImports(processor)) return;
      if (!processModuleNameUsingPathMappings(processor)) return;
      processModuleNamesWithoutExistingImports(processor);
    }
  }

  /**
   * The node_modules stage runs first; when it returns false, the direct and directory stages are
   * skipped.
   */
  protected boolean processModuleNamesWithoutExistingImports(@NotNull JSImportDescriptorProcessor processor) {
    if (!processModuleNameUsingNodeModules(processor)) return false;
    return processDirectImportDescriptors(true, processor);
  }

  /**
   * Reuses specifiers already written in the place module's import declarations, provided the
   * resolved target exposes the element; only runs when configured and when the element is a
   * JSElement.
   */
  protected boolean processExistingImports(@NotNull JSImportDescriptorProcessor processor) {
    if (myConfiguration.useExistingImports() && myElementToImport instanceof JSElement) {
      VirtualFile elementToExportFile = myElementToImport.getContainingFile().getVirtualFile();
      boolean isLibraryFile = JSLibraryUtil.isProbableLibraryFile(elementToExportFile, myProject);

      List<ES6ImportDeclaration> declarations = ES6ImportPsiUtil.getImportDeclarations(myPlaceModule);
      Set<PsiElement> visitedModules = new HashSet<>();
      for (ES6ImportDeclaration declaration : declarations) {
        ES6FromClause clause = declaration.getFromClause();
        Collection<PsiElement> objects = clause == null ? Collections.emptyList() : clause.resolveReferencedElements();
        for (PsiElement object : objects) {
          // A target seen before, through an earlier declaration or another reference, ends the
          // scan of this declaration's remaining targets.
          if (!visitedModules.add(object)) {
            break;
          }
          if (object instanceof JSFile jsFile) {
            VirtualFile virtualFile = jsFile.getVirtualFile();
            if (virtualFile == null) {
              continue;
            }
            // Targets on the other side of the library boundary from the element's file end this
            // declaration's scan too, so library and project files are not mixed.
            if (JSLibraryUtil.isProbableLibraryFile(virtualFile, myProject) != isLibraryFile) {
              break;
            }
            Collection<JSImportedElementDescriptor> results =
              ES6CreateImportUtil.resolveSymbolInModule(myElementToImport, myPlaceModule, jsFile);
            // The specifier text is reused verbatim, unquoted, with EXACT extension settings, so
            // the new import matches what the file already writes.
            String path = JSStringUtil.unquoteStringLiteralValue(StringUtil.notNullize(clause.getReferenceText()));
            for (JSImportedElementDescriptor descriptor : results) {
              descriptor = normalizeNameForImportDescriptor(descriptor);
              JSModuleDescriptor info = createModuleDescriptor(path, virtualFile, virtualFile, JSModuleNameInfo.ExtensionSettings.EXACT);
              JSSimpleImportDescriptor fixedDescriptor = new JSSimpleImportDescriptor(info, descriptor);
              if (!processor.processDescriptor(fixedDescriptor)) {
                return false;
              }
            }
          }
        }
      }
    }
    return true;
  }

  @NotNull
  public static JSImportDescriptorProcessor createSearchProcessor(@NotNull Ref<? super JSImportDescriptor> ref, String @NotNull [] excludedNames) {
    boolean hasExcludedNames = excludedNames.length > 0;
    Set<String> excludedNamesSet = hasExcludedNames ? new HashSet<>() : Collections.emptySet();
    Collection<String> excludePatterns = hasExcludedNames ? new SmartList<>() : Collections.emptyList();
    for (String name : excludedNames) {
      excludedNamesSet.add(name);
      if (name.contains("*")) {
        excludePatterns.add(name);
      }
    }

    PathMatcher matcher = TypeScriptConfigUtil.getPathMatcher(excludePatterns);
    return info -> {
      JSModuleDescriptor descriptor = info.getModuleDescriptor();
      if (hasExcludedNames && isExcludedName(excludedNamesSet, matcher, descriptor)) {
        return true;
      }
      // A call after ref is filled means some stage ignored the earlier false; that misuse is
      // logged as an error and false is returned again.
      if (ref.get() != null) {
        LOGGER.error("Processor wasn't stop properly. Please make sure that all places use the returned value for stop");
        return false;
      }
      ref.set(info);
      return false;
    };
  }

  /**
   * Exclusions come from the import blacklist in the place module's JavaScript code style
   * settings.
   */
  @NotNull
  public static JSImportDescriptorProcessor createDefaultSearchProcessor(@NotNull Ref<JSImportDescriptor> ref,
                                                                         @NotNull JSImportPathBuilder builder) {
    JSCodeStyleSettings settings = JSCodeStyleSettings.getSettings(builder.myPlaceModule);
    String[] excludedNames = settings.getBlacklistImports();
    return createSearchProcessor(ref, excludedNames);
  }

  /**
   * Exact names are checked first; with no matcher, or for names containing "*" or ":", only the
   * exact set applies. A name that cannot become a path is logged and treated as not excluded.
   */
  public static boolean isExcludedName(@NotNull Set<String> excludedNames,
                                        @Nullable PathMatcher matcher,
                                        @NotNull JSModuleDescriptor info) {
    String path = info.getModuleName();
    if (excludedNames.contains(path)) {
      return true;
    }
    if (matcher == null || path.contains("*") || path.contains(":")) {
      return false;
    }
    try {
      return matcher.matches(Paths.get(path));
    }
    catch (InvalidPathException e) {
      LOGGER.warn(e);
      return false;
    }
  }

  /**
   * Decides whether the element is reachable through a file or package directory, returning the
   * specifier target, the file that exposes it and its descriptors, or null when nothing does.
   */
  @Nullable
  protected final ResolvedElement checkSymbolIn(@NotNull VirtualFile moduleFileOrDirectory) {
    Collection<VirtualFile> resolvedFiles;
    // The file to import itself needs no export resolution; its own element descriptor is used.
    if (moduleFileOrDirectory.equals(myFileToImport)) {
      return new ResolvedElement(moduleFileOrDirectory, moduleFileOrDirectory, Collections.singleton(getInfoElementToImport()));
    }
    resolvedFiles = Collections.singleton(moduleFileOrDirectory);
    if (moduleFileOrDirectory.isDirectory()) {
      // A directory counts only through its npm package entry; an empty result means it cannot be
      // imported by name.
      resolvedFiles = resolveFileAsNpmPackage(moduleFileOrDirectory);
    }
    if (resolvedFiles.isEmpty()) {
      return null;
    }
    VirtualFile candidate = ContainerUtil.find(resolvedFiles, el -> el.equals(myFileToImport));
    if (candidate != null) {
      // When the file's extension does not allow a directory import, the specifier must name the
      // file, so the directory is replaced by it.
      if (!isDirectoryImportAvailable(candidate)) {
        moduleFileOrDirectory = candidate;
      }
      return new ResolvedElement(moduleFileOrDirectory, candidate, Collections.singleton(getInfoElementToImport()));
    }
    // Otherwise each resolved file is asked whether it re-exports the element; the first with
    // descriptors wins, with names normalized to the requested local name.
    for (VirtualFile resolvedFile : resolvedFiles) {
      //noinspection deprecation
      Collection<JSImportedElementDescriptor> descriptors =
        ES6CreateImportUtil.resolveSymbolInFile(myProject, resolvedFile, myElementToImport, myPlaceModule,
                                                myImportType != ES6ImportPsiUtil.ImportExportType.BARE);
      if (!descriptors.isEmpty()) {
        if (!isDirectoryImportAvailable(resolvedFile)) {
          moduleFileOrDirectory = resolvedFile;
        }
        return new ResolvedElement(moduleFileOrDirectory, resolvedFile,
                                   ContainerUtil.map(descriptors, this::normalizeNameForImportDescriptor));
      }
    }
    return null;
  }

  /**
   * Same as checkSymbolIn, but the adjusted file, such as a declaration output found for a
   * monorepo, also counts as a direct hit.
   */
  @Nullable
  private ResolvedElement checkSymbolIn(@NotNull VirtualFile moduleFileOrDirectory, @NotNull VirtualFile adjustedFileToImport) {
    if (adjustedFileToImport.equals(moduleFileOrDirectory)) {
      return new ResolvedElement(moduleFileOrDirectory, moduleFileOrDirectory, Collections.singleton(getInfoElementToImport()));
    }
    return checkSymbolIn(moduleFileOrDirectory);
  }

  /**
   * False when the name has none of the configured extensions; otherwise the descriptor factory
   * decides for this place module and extension.
   */
  private boolean isDirectoryImportAvailable(@NotNull VirtualFile resolveCandidate) {
    String extension = JSFileReferencesUtil.findExtension(resolveCandidate.getName(), myConfiguration.extensions());
    if (extension == null) {
      return false;
    }
    return JSModuleDescriptorFactory.isDirectoryImportAvailable(myPlaceModule, extension);
  }

  /**
   * Leaves the descriptor as it is when no name was requested or the names already agree;
   * otherwise keeps its exported name, type and prefix and swaps in the requested local name.
   */
  @SuppressWarnings("deprecation")
  @NotNull
  protected JSImportedElementDescriptor normalizeNameForImportDescriptor(@NotNull JSImportedElementDescriptor descriptor) {
    String name = descriptor.getImportedName();
    if (myImportedName == null || Objects.equals(name, myImportedName)) {
      return descriptor;
    }
    return new ES6ImportPsiUtil.CreateImportExportInfo(descriptor.getExportedName(), myImportedName, descriptor.getImportType(),
                                                       descriptor.getImportExportPrefixKind());
  }

  /**
   * Yields an empty list or one entry, depending on whether the directory resolves as an npm
   * package.
   */
  @NotNull
  protected Collection<VirtualFile> resolveFileAsNpmPackage(@NotNull VirtualFile moduleFileOrDirectory) {
    return ContainerUtil.createMaybeSingletonList(resolveAsNpmPackage(moduleFileOrDirectory));
  }

  @Nullable
  private VirtualFile resolveAsNpmPackage(@NotNull VirtualFile pathFile) {
    return JSExactFileReference.resolveForNpmPackages(pathFile, mySearchProcessor);
  }

  /**
   * Finds the first root-relative path, trying in turn the config mapping root, web resource
   * directories, the place module's source roots and finally the content root of the place file.
   */
  @Nullable
  private String getPathRelativeToRoots(@NotNull VirtualFile moduleFile) {
    JSConfig config = myConfiguration.getConfig();
    if (config != null) {
      VirtualFile url = getRootFromConfig(config);
      if (url != null) {
        String path = JSFileReferencesUtil.getShortestPathInContexts(moduleFile, Collections.singleton(url), false);
        if (path != null) return path;
      }
    }

    WebResourcesPathsConfiguration pathsConfiguration = WebResourcesPathsConfiguration.getInstance(myProject);
    if (pathsConfiguration != null) {
      String path = JSFileReferencesUtil.getShortestPathInContexts(moduleFile, pathsConfiguration.getResourceDirectories(), false);
      if (path != null) return path;
    }

    com.intellij.openapi.module.Module module = ModuleUtilCore.findModuleForPsiElement(myPlaceModule);
    if (module != null) {
      ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
      VirtualFile[] sourceRoots = rootManager.getSourceRoots();
      if (sourceRoots.length > 0) {
        String path = JSFileReferencesUtil.getShortestPathInContexts(moduleFile, List.of(sourceRoots), false);
        if (path != null) {
          return path;
        }
      }
    }

    VirtualFile contentRoot = ProjectRootManager.getInstance(myProject).getFileIndex().getContentRootForFile(myPlaceModuleFile);
    return contentRoot != null ? VfsUtilCore.findRelativePath(contentRoot, moduleFile, '/') : null;
  }

  /**
   * Overridable hook; here the root is simply the config's mapping root, or null without a config.
   */
  @Nullable
  protected VirtualFile getRootFromConfig(@Nullable JSConfig config) {
    if (config == null) return null;
    return config.getMappingRoot();
  }

  @Nullable
  protected final JSNodeModuleStructure getNodeModuleStructureForImportedFile() {
    return JSNodeModuleStructure.getStructure(myProject, myFileToImport);
  }

  /**
   * The name comes from the package layout of node_modules rather than from a relative path.
   */
  @NotNull
  protected JSModuleDescriptor createNodeModuleDescriptor(@NotNull JSNodeModuleStructure structure,
                                                          @NotNull VirtualFile moduleOrFileToImport,
                                                          @NotNull VirtualFile resolvedFile) {
    String path = structure.getNodeModulePath(moduleOrFileToImport);
    return createModuleDescriptor(path, moduleOrFileToImport, resolvedFile);
  }

  /**
   * Turns one path mapping into descriptors. An exact or exact-including mapping is first resolved
   * as a file and named by the pattern verbatim; otherwise the wildcard path walks from the target
   * up to the mapping's start directory and substitutes the matched part into the pattern.
   */
  @NotNull
  protected Collection<JSImportDescriptor> getImportDescriptorsForMapping(@NotNull VirtualFile baseUrl,
                                                                          @NotNull JSModulePathSubstitution substitution,
                                                                          @NotNull String mapping) {
    String pattern = substitution.getPattern();
    if (StringUtil.isEmpty(pattern)) return Collections.emptyList();
    if ("*".equals(pattern) &&
        ("*".equals(mapping) || "./*".equals(mapping))) {
      return Collections.emptyList();
    }
    mapping = FileUtil.toSystemIndependentName(mapping);
    if (mapping.isEmpty()) return Collections.emptyList();
    VirtualFile adjustedFileToImport = adjustFileToImport(mapping);
    VirtualFile placeDirectory = myPlaceModuleFile.getParent();
    if (substitution.isExact() || substitution.includeExactMapping()) {
      // Resolves the mapping to a file, probing extensions if it has none, e.g. "src/util" is
      // tried with each extension before being taken as a directory.
      VirtualFile pathFile = getPossibleFileWithExtension(baseUrl, mapping);
      if (pathFile != null) {
        if (!isFromNestedDirectory(pathFile, adjustedFileToImport)) return Collections.emptyList();
        // An index file whose directory contains the place is dropped when relative imports are
        // preferred within the same mapped paths.
        if (!pathFile.isDirectory() && isIndexFile(pathFile)) {
          VirtualFile parent = pathFile.getParent();
          if (myConfiguration.relativeForSamePathMappings() && isPlaceFromSamePaths(parent)) return Collections.emptyList();
        }
        ResolvedElement resolved = checkSymbolIn(pathFile, adjustedFileToImport);
        VirtualFile file = resolved != null ? resolved.resolvedFile : null;
        if (file != null) {
          // An index file in the place's own directory, or a target that already imports the place
          // file, yields no mapping.
          if (Objects.equals(placeDirectory, file.getParent()) && isIndexFile(file)) {
            return Collections.emptyList();
          }
          if (checkCircularDependency(file)) {
            return Collections.emptyList();
          }
          JSModuleDescriptor info = createModuleDescriptor(pattern, pathFile, file, JSModuleNameInfo.ExtensionSettings.EXACT);
          return ContainerUtil.map(resolved.importedDescriptors, el -> new JSSimpleImportDescriptor(info, el));
        }
      }
      // An exact mapping that did not resolve to the target cannot match by wildcard, so it ends
      // here.
      if (substitution.isExact()) {
        return Collections.emptyList();
      }
    }
    VirtualFile startDirectory = baseUrl;
    String pathPrefix = substitution.getPathPrefix(mapping);
    if (pathPrefix != null) {
      startDirectory = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(startDirectory, pathPrefix);
    }
    if (startDirectory == null) return Collections.emptyList();
    // Example: file /p/src/lib/a.ts and start /p/src give [a.ts, lib]; reversed, lib is tried
    // first. A target outside the start directory gives an empty list.
    List<VirtualFile> parents = collectParents(adjustedFileToImport, startDirectory);
    if (parents.isEmpty()) return Collections.emptyList();
    if (myConfiguration.relativeForSamePathMappings() && isPlaceFromSamePaths(startDirectory)) {
      return Collections.emptyList();
    }
    String partOfString = substitution.getMappedString(mapping);
    for (VirtualFile pathFile : ContainerUtil.reverse(parents)) {
      // The place's own directory is skipped for file targets, so the file itself is tried
      // instead.
      if (pathFile.equals(placeDirectory) && !adjustedFileToImport.isDirectory()) continue;
      // An @types directory directly under node_modules is reachable only through a pattern that
      // mentions "@types/"; meeting it otherwise ends the whole mapping.
      if (NodeModuleUtil.isTypesDir(pathFile) && NodeModuleUtil.isNodeModules(pathFile.getParent()) && !pattern.contains("@types/")) {
        return Collections.emptyList();
      }
      ResolvedElement resolved = checkSymbolIn(pathFile, adjustedFileToImport);
      if (resolved == null) continue;
      VirtualFile module = resolved.moduleFileOrDirectory;
      String stringToCheckPattern = VfsUtilCore.findRelativePath(startDirectory, module, '/');
      if (StringUtil.isEmpty(stringToCheckPattern)) continue;

      JSModulePattern pathSubstitution = JSPathMappingsUtil.createPatternForString(partOfString, substitution.canStartWith());
      // The path from the start directory is matched against the pattern built from the mapped
      // string, with a leading "/" when a path prefix was applied; the first directory or file
      // that matches is the only result.
      Pair<JSModulePattern, String> matchedStar =
        JSPathMappingsUtil.findMaxElementByPaths((pathPrefix != null ? "/" : "") + stringToCheckPattern,
                                                 ContainerUtil.createMaybeSingletonList(pathSubstitution));
      if (matchedStar == null) continue;

      JSModuleDescriptor info = createModuleDescriptor(substitution.applyPattern(matchedStar.second), module, resolved.resolvedFile,
                                                       myConfiguration.getPathSettings());
      return ContainerUtil.map(resolved.importedDescriptors, el -> new JSSimpleImportDescriptor(info, el));
    }
    return ContainerUtil.emptyList();
  }

  /**
   * In a workspace monorepo, when the mapping mentions the declaration output directory name,
   * swaps the source file for its emitted declaration. Example: root /p/src, file /p/src/a/b.ts,
   * output /p/dist gives /p/dist/a/b plus each declaration extension, first found wins.
   */
  @NotNull
  private VirtualFile adjustFileToImport(String mapping) {
    if (!monorepoManager.isWorkspaceMonorepo()) return myFileToImport;
    // check common relative directories if it's monorepo
    TypeScriptConfig tsConfig = TypeScriptConfigUtil.getPreferableConfig(myElementToImport.getContainingFile(), false);
    if (tsConfig == null) return myFileToImport;
    VirtualFile declarationDir = tsConfig.getEffectiveDeclarationDirectory();
    if (!mapping.contains(declarationDir.getName())) return myFileToImport;
    VirtualFile sourceRootDir = TypeScriptImportPathBuilder.detectRootDir(myProject, tsConfig);
    VirtualFile canonicalFile = myFileToImport.getCanonicalFile();
    if (canonicalFile == null) return myFileToImport;
    String relativeOutPath = VfsUtilCore.getRelativePath(canonicalFile.getParent(), sourceRootDir);
    VirtualFile directory = relativeOutPath == null ? null : declarationDir.findFileByRelativePath(relativeOutPath);
    if (directory == null) return myFileToImport;
    String fileName = myFileToImport.getName();
    String fileNameWithoutExtension = JSFileReferencesUtil.getFileNameWithoutExtension(fileName, TypeScriptUtil.TYPESCRIPT_AND_JS_EXTENSIONS);
    if (StringUtil.isEmpty(fileNameWithoutExtension)) return myFileToImport;
    for (String extension : TypeScriptUtil.TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS) {
      VirtualFile child = directory.findChild(fileNameWithoutExtension + extension);
      if (child != null) return child;
    }
    return myFileToImport;
  }

  /**
   * True when the import graph built from the target's exports already contains the place file, so
   * such mapping targets are dropped.
   */
  private boolean checkCircularDependency(@NotNull VirtualFile resolvedModuleFile) {
    JSFileImports exports = JSFileImportsFactory.createFileExports(myProject, myConfiguration.getConfig(), resolvedModuleFile);
    return new JSImportGraph(exports).containsFile(myPlaceModuleFile);
  }

  /**
   * Matches names starting with "index.", e.g. "index.ts" or "index.d.ts", but neither
   * "indexer.ts" nor a bare "index".
   */
  private static boolean isIndexFile(@NotNull VirtualFile file) {
    return file.getName().startsWith("index.");
  }

  /**
   * Strict check: the place file must lie below startDirectory, not be it.
   */
  private boolean isPlaceFromSamePaths(@NotNull VirtualFile startDirectory) {
    return VfsUtilCore.isAncestor(startDirectory, myPlaceModuleFile, true);
  }

  /**
   * A mapping that already ends in a known extension is resolved as written; otherwise each
   * extension is appended longest first, and as a last resort the bare mapping is resolved,
   * possibly to a directory.
   */
  @Nullable
  private VirtualFile getPossibleFileWithExtension(@NotNull VirtualFile baseUrl, @NotNull String mapping) {
    if (JSFileReferencesUtil.findExtension(mapping, myExtensions) != null) {
      return JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, mapping);
    }
    for (String extension : myExtensions) {
      VirtualFile possibleFile = JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, mapping + extension);
      if (possibleFile != null) return possibleFile;
    }
    return JSPathMappingsUtil.getPathRelativeBaseUrlOrSelfIfAbsolute(baseUrl, mapping);
  }

  /**
   * A file is replaced by its directory before the non-strict ancestor test, so a mapping to a.ts
   * also covers siblings of a.ts.
   */
  private static boolean isFromNestedDirectory(VirtualFile parentFile, VirtualFile dstFile) {
    if (parentFile.equals(dstFile)) {
      return true;
    }
    if (!parentFile.isDirectory()) {
      parentFile = parentFile.getParent();
    }
    return VfsUtilCore.isAncestor(parentFile, dstFile, false);
  }

  /**
   * Offers node_modules package names; without a package structure for the file it returns true.
   * After offering, it returns true only when the place itself lies under node_modules, so
   * otherwise the direct relative stage in processModuleNamesWithoutExistingImports is skipped.
   */
  protected final boolean processModuleNameUsingNodeModules(@NotNull JSImportDescriptorProcessor processor) {
    JSNodeModuleStructure nodeModuleStructure = getNodeModuleStructureForImportedFile();
    if (nodeModuleStructure == null) {
      return true;
    }
    if (!processModuleUsingNodeModules(processor, nodeModuleStructure)) {
      return false;
    }
    return NodeModuleUtil.hasNodeModulesDirInPath(myPlaceModuleFile, null);
  }

  /**
   * Tries the package directory, then, unless the file sits directly in it, its directories and
   * definition files, then the path from the package down to the file; the visited set keeps each
   * resolved file from being offered twice.
   */
  protected boolean processModuleUsingNodeModules(@NotNull JSImportDescriptorProcessor processor,
                                                  @NotNull JSNodeModuleStructure nodeModuleStructure) {
    VirtualFile moduleDirectory = nodeModuleStructure.moduleDirectory;
    Set<VirtualFile> visited = new HashSet<>();
    if (!processForNodeModuleCandidate(processor, nodeModuleStructure, moduleDirectory, visited)) {
      return false;
    }
    // try to find package.json modules
    if (!moduleDirectory.equals(myFileToImport.getParent())) {
      VirtualFile[] files = moduleDirectory.getChildren();
      // Boolean ordering puts plain files before directories, and ties are ordered by name, so the
      // candidate order is stable.
      ContainerUtil.sort(files, Comparator.comparing(VirtualFile::isDirectory).thenComparing(VirtualFile::getName));
      for (VirtualFile candidate : files) {
        if (!candidate.isDirectory() && !TypeScriptUtil.isDefinitionFile(candidate)) {
          continue;
        }
        if (!processForNodeModuleCandidate(processor, nodeModuleStructure, candidate, visited)) {
          return false;
        }
      }
    }

    return processHierarchy(moduleDirectory, (candidate, resolved, descriptor) -> {
      if (!visited.add(resolved)) {
        return true;
      }
      return processForResolvedNodeModuleCandidate(processor, nodeModuleStructure, descriptor, candidate, resolved);
    });
  }

  /**
   * The file to import is skipped here because processHierarchy offers it with the rest of its
   * path.
   */
  protected boolean processForNodeModuleCandidate(@NotNull JSImportDescriptorProcessor processor,
                                                  @NotNull JSNodeModuleStructure structure,
                                                  @NotNull VirtualFile moduleCandidate,
                                                  @NotNull Set<? super VirtualFile> visited) {
    if (moduleCandidate.equals(myFileToImport)) {
      return true;
    }
    ResolvedElement resolved = checkSymbolIn(moduleCandidate);
    if (resolved == null || !visited.add(resolved.resolvedFile)) {
      return true;
    }
    for (JSImportedElementDescriptor descriptor : resolved.importedDescriptors) {
      if (!processForResolvedNodeModuleCandidate(processor, structure, descriptor, moduleCandidate, resolved.resolvedFile)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Names the candidate by its node_modules path and offers it with contributors first.
   */
  protected boolean processForResolvedNodeModuleCandidate(@NotNull JSImportDescriptorProcessor processor,
                                                          @NotNull JSNodeModuleStructure structure,
                                                          @NotNull JSImportedElementDescriptor elementDescriptor,
                                                          @NotNull VirtualFile moduleCandidate,
                                                          @NotNull VirtualFile resolvedCandidate) {
    JSModuleDescriptor info = createNodeModuleDescriptor(structure, moduleCandidate, resolvedCandidate);
    if (!processDescriptorAndContributors(processor, new JSSimpleImportDescriptor(info, elementDescriptor))) {
      return false;
    }
    return true;
  }

  /**
   * Resolves each item between parentToStop and the file, outermost first; a file not under
   * parentToStop yields nothing.
   */
  protected final boolean processHierarchy(@NotNull VirtualFile parentToStop, @NotNull HierarchyProcessor parentFileProcessor) {
    List<VirtualFile> parents = collectParents(myFileToImport, parentToStop);
    return processElements(ContainerUtil.reverse(parents), parentFileProcessor);
  }

  /**
   * Items that expose nothing are skipped; each descriptor of the others is passed with the
   * possibly adjusted module file, and a false from the callback stops the loop.
   */
  protected final boolean processElements(@NotNull List<VirtualFile> elementsToProcess,
                                            @NotNull HierarchyProcessor fileProcessor) {
    for (VirtualFile moduleFileOrDirectory : elementsToProcess) {
      ProgressManager.checkCanceled();
      ResolvedElement resolved = checkSymbolIn(moduleFileOrDirectory);
      if (resolved != null) {
        for (JSImportedElementDescriptor descriptor : resolved.importedDescriptors) {
          if (!fileProcessor.process(resolved.moduleFileOrDirectory, resolved.resolvedFile, descriptor)) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Starts with dstFile and adds parents up to but not including parentToStop; if parentToStop is
   * never reached the result is empty, even though dstFile was added.
   */
  @NotNull
  protected static List<VirtualFile> collectParents(@NotNull VirtualFile dstFile,
                                                            @NotNull VirtualFile parentToStop) {
    List<VirtualFile> parents = new SmartList<>(dstFile);
    VirtualFile potentialModuleDirectory = dstFile.getParent();
    boolean hasParent = false;
    while (potentialModuleDirectory != null) {
      ProgressManager.checkCanceled();

      if (parentToStop.equals(potentialModuleDirectory)) {
        hasParent = true;
        break;
      }
      parents.add(potentialModuleDirectory);
      potentialModuleDirectory = potentialModuleDirectory.getParent();
    }
    if (!hasParent) {
      return ContainerUtil.emptyList();
    }
    return parents;
  }

  /**
   * Finds how the place's project reaches the imported root: a node_modules link beside the
   * place's package.json, then one beside the main module root of their common ancestor, then a
   * Yarn PnP installed package directory equal to the root.
   */
  @Nullable
  protected JSLinkedProject getLinkedProject(@NotNull VirtualFile referencedRoot,
                                             @Nullable VirtualFile placePackageJson,
                                             @Nullable String importPackageName) {
    if (importPackageName == null || placePackageJson == null) {
      return null;
    }
    VirtualFile linkedPackage = getNodeModulesLinkedPackage(referencedRoot, placePackageJson, importPackageName);
    if (linkedPackage != null) {
      return new JSSymlinkLinkedProject(referencedRoot, linkedPackage, importPackageName);
    }

    VirtualFile commonParent = VfsUtilCore.getCommonAncestor(referencedRoot, placePackageJson.getParent());
    VirtualFile rootProject = NodeModuleUtil.findMainModuleRoot(myProject, commonParent);
    if (rootProject != null) {
      VirtualFile commonPackageJson = rootProject.findChild("package.json");
      // commonPackageJson may be null, which getNodeModulesLinkedPackage answers with null.
      VirtualFile rootLinkedPackage = getNodeModulesLinkedPackage(referencedRoot, commonPackageJson, importPackageName);
      if (rootLinkedPackage != null) {
        return new JSSymlinkLinkedProject(referencedRoot, rootLinkedPackage, importPackageName);
      }
    }

    YarnPnpManager pnpManager = YarnPnpManager.getInstance(myProject);
    VirtualFile dir = pnpManager.findInstalledPackageDir(placePackageJson, importPackageName);
    return referencedRoot.equals(dir) ? new JSReferenceProject(referencedRoot, importPackageName) : null;
  }

  /**
   * Returns a list of resolved {@link JSImportDescriptor} for paths mappings
   */
  @NotNull
  public final List<JSImportDescriptor> getMappingsForBaseUrl(@NotNull VirtualFile baseUrl,
                                                              @NotNull JSModulePathMappings<? extends JSModulePathSubstitution> mappings) {
    // A single base URL is handled as a one-element collection.
    return getMappingsForBaseUrl(Collections.singleton(baseUrl), mappings);
  }

  /**
   * Returns a list of resolved {@link JSImportDescriptor} for paths mappings
   */
  @NotNull
  public final List<JSImportDescriptor> getMappingsForBaseUrl(@NotNull Collection<VirtualFile> baseUrls,
                                                              @NotNull JSModulePathMappings<? extends JSModulePathSubstitution> mappings) {
    // With path mappings disabled in the configuration, no candidates are built at all.
    if (!myConfiguration.usePathMappings()) {
      return Collections.emptyList();
    }
    // Each candidate keeps the raw mapping it came from, because the ordering below compares
    // mappings as well as names.
    List<Pair<@NotNull JSImportDescriptor, @NotNull String>> candidates = new SmartList<>();
    for (JSModulePathSubstitution substitution : mappings.getSubstitutions()) {
      ProgressManager.checkCanceled();

      for (JSModuleMapping moduleMapping : substitution.getMappings()) {
        String mapping = moduleMapping.getMapping();
        if (StringUtil.isEmpty(mapping)) continue;

        for (VirtualFile baseUrl : baseUrls) {
          Collection<JSImportDescriptor> currentCandidates = getImportDescriptorsForMapping(baseUrl, substitution, mapping);
          for (JSImportDescriptor candidate : currentCandidates) {
            candidates.add(Pair.create(candidate, mapping));
          }
        }
      }
    }
    // Example: different mappings giving "@app/x" and "@app/x/y" sort "@app/x" first; otherwise a
    // mapping extending another goes first, and finally shorter names win, so "@a/b" precedes
    // "@app/b".
    Collections.sort(candidates, (el, el2) -> compareMappings(el.first.getModuleDescriptor(), el.second,
                                                             el2.first.getModuleDescriptor(), el2.second));
    return ContainerUtil.map(candidates, el -> el.first);
  }

  private static int compareMappings(@Nullable JSModuleDescriptor oldInfo,
                                     @Nullable String oldMapping,
                                     @NotNull JSModuleDescriptor newInfo,
                                     @NotNull String newMapping) {
    if (oldInfo == null || oldMapping == null) return 1;
    String oldInfoPath = oldInfo.getModuleName();
    String newInfoPath = newInfo.getModuleName();
    if (!oldMapping.equals(newMapping)) {
      if (newInfoPath.startsWith(oldInfoPath + "/")) return -1;
      if (oldInfoPath.startsWith(newInfoPath + "/")) return 1;
      if (oldMapping.startsWith(newMapping)) return -1;
      if (newMapping.startsWith(oldMapping)) return 1;
    }
    return oldInfoPath.length() - newInfoPath.length();
  }

  /**
   * Wraps the module descriptor with the default element descriptor and offers it through
   * contributors.
   */
  protected final boolean processWithModuleDescriptor(@NotNull JSImportDescriptorProcessor processor, @NotNull JSModuleDescriptor info) {
    return processDescriptorAndContributors(processor, createSimpleDescriptor(info));
  }

  @NotNull
  protected JSImportDescriptor createSimpleDescriptor(@NotNull JSModuleDescriptor info) {
    return new JSSimpleImportDescriptor(info, getInfoElementToImport());
  }

  /**
   * BARE imports, and elements with neither an exported name nor a requested local name, get
   * BARE_INFO; otherwise the names travel with the import type and prefix kind.
   */
  @SuppressWarnings("deprecation")
  @NotNull
  protected JSImportedElementDescriptor getInfoElementToImport() {
    if (myImportType == ES6ImportPsiUtil.ImportExportType.BARE) {
      return ES6ImportPsiUtil.BARE_INFO;
    }
    String elementName = myElementToImport instanceof JSElement ? ES6ImportPsiUtil.getExportedElementName(myElementToImport) : null;
    if (elementName == null && myImportedName == null) {
      return ES6ImportPsiUtil.BARE_INFO;
    }
    return new ES6ImportPsiUtil.CreateImportExportInfo(elementName, myImportedName, myImportType, myImportPrefix);
  }

  /**
   * Looks up the package in the node_modules directory next to placePackageJson
   * and returns it if it is a link to the referenced root.
   */
  @Nullable
  protected static VirtualFile getNodeModulesLinkedPackage(@NotNull VirtualFile referencedRoot,
                                                           @Nullable VirtualFile placePackageJson,
                                                           @Nullable String packageName) {
    if (packageName == null || placePackageJson == null) {
      return null;
    }
    VirtualFile parent = placePackageJson.getParent();
    VirtualFile nodeModules = parent.findChild("node_modules");
    if (nodeModules == null) {
      return null;
    }
    VirtualFile linkedPackage = nodeModules.findFileByRelativePath(packageName);
    // A package found under node_modules counts only if it is a different entry whose canonical
    // file is the referenced root; a scoped name such as "@scope/pkg" is looked up as a nested
    // path.
    if (linkedPackage == null || referencedRoot.equals(linkedPackage)) {
      return null;
    }
    if (!Objects.equals(linkedPackage.getCanonicalFile(), referencedRoot)) {
      return null;
    }
    return linkedPackage;
  }

  /**
   * Offers candidates from the config's own path mappings against its mapping root; a missing
   * config or root skips the stage.
   */
  private boolean processModuleNameUsingPathMappings(@NotNull JSImportDescriptorProcessor processor) {
    if (myConfigFile == null) return true;

    VirtualFile baseUrl = getRootFromConfig(myConfigFile);
    if (baseUrl == null) return true;

    @NotNull JSModulePathMappings<JSModulePathSubstitution> mappings = myConfigFile.getPathMappings();
    for (JSImportDescriptor descriptor : getMappingsForBaseUrl(baseUrl, mappings)) {
      if (!processor.processDescriptor(descriptor)) return false;
    }
    return true;
  }

  /**
   * Result of checkSymbolIn: the file or directory a specifier should name, the file that actually
   * exposes the element, and the descriptors found there.
   */
  public static final class ResolvedElement {
    final VirtualFile moduleFileOrDirectory;
    final VirtualFile resolvedFile;
    final Collection<JSImportedElementDescriptor> importedDescriptors;

    public ResolvedElement(@Nullable VirtualFile moduleFileOrDirectory,
                           @NotNull VirtualFile resolvedFile,
                           @NotNull Collection<JSImportedElementDescriptor> descriptors) {
      this.moduleFileOrDirectory = moduleFileOrDirectory;
      this.resolvedFile = resolvedFile;
      importedDescriptors = descriptors;
    }
  }

  /**
   * Callback for hierarchy and parent-directory walks; returning false stops the walk and makes
   * the walking method return false.
   */
  protected interface HierarchyProcessor {
    boolean process(@NotNull VirtualFile moduleFileOrDirectory,
                    @NotNull VirtualFile resolvedFile,
                    @NotNull JSImportedElementDescriptor descriptor);
  }
}
