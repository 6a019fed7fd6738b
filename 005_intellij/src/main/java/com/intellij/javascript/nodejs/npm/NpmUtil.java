/*
 * Works out which package manager (npm, yarn, pnpm or bun) a reference or package stands for,
 * finds its CLI script, and builds the command lines that run it through a Node interpreter.
 * References are first turned from the "Project" reference into a concrete one, then resolved by a
 * shared static resolver. The resolved package is classified by heuristics on its name and path.
 * That classification picks both the relative CLI script path and the command-line spellings.
 * There are two ways to build a command: a GeneralCommandLine where the script path, command
 * option and arguments are added in that order before an interpreter-specific configurator runs,
 * and a NodeTargetRun builder where NpmNodePackage.configureNpmPackage is called before the
 * command and arguments are appended.
 */
package com.intellij.javascript.nodejs.npm;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.wsl.WslPath;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static-only utility; the private constructor keeps it from being instantiated.
 */
public final class NpmUtil {
  @NlsSafe public static final String NPM_PACKAGE_NAME = "npm";
  @NlsSafe public static final String YARN_PACKAGE_NAME = "yarn";
  @NlsSafe public static final String PNPM_PACKAGE_NAME = "pnpm";
  @NlsSafe public static final String BUN_PACKAGE_NAME = "bun";
  @NlsSafe public static final String YARN_LOCK_FILENAME = "yarn.lock";
  public static final String PACKAGE_LOCK_JSON_FILENAME = "package-lock.json";
  public static final String PNPM_LOCK_FILENAME = "pnpm-lock.yaml";
  public static final String BUN_LOCK_FILENAME = "bun.lock";
  public static final String BUN_LOCKB_FILENAME = "bun.lockb";
  /**
   * Reference name for the project-level package manager choice; refs with this name are
   * dereferenced through DESCRIPTOR before they are resolved.
   */
  public static final String PROJECT_PACKAGE_MANAGER_REFERENCE_NAME = "Project";
  /**
   * Shared by RESOLVER and the static resolve methods and built with false, whereas
   * createPackageManagerPackageField passes its own projectField flag.
   */
  public static final NodePackageDescriptor DESCRIPTOR = new NpmPackageDescriptor(false);
  /**
   * These relative paths use File.separator, so they are platform-dependent; the WSL and remote
   * branches convert them with toSystemIndependentName before joining with "/".
   */
  private static final String NPM_CLI_JS_RELATIVE_PATH = "bin" + File.separator + "npm-cli.js";
  private static final String YARN_CLI_JS_RELATIVE_PATH = "bin" + File.separator + "yarn.js";
  private static final String PNPM_CLI_JS_RELATIVE_PATH = "bin" + File.separator + "pnpm.cjs";
  /**
   * Resolver with no project and no interpreter supplier; callers always pass the interpreter
   * explicitly to resolve.
   */
  private static final NpmPackageRefResolver RESOLVER = new NpmPackageRefResolver(null, DESCRIPTOR, null);

  private NpmUtil() {}

  public static @NotNull NodePackageRef createProjectPackageManagerPackageRef() {
    return NodePackageRef.create(PROJECT_PACKAGE_MANAGER_REFERENCE_NAME);
  }

  public static boolean isProjectPackageManagerPackageRef(@NotNull NodePackageRef packageRef) {
    return PROJECT_PACKAGE_MANAGER_REFERENCE_NAME.equals(packageRef.getReferenceName());
  }

  public static @NlsContexts.Label @NotNull String getPackageManagerPackageFieldLabelText() {
    return JavaScriptBundle.message("node.package.manager.label");
  }

  /**
   * Each field gets its own descriptor and resolver; the interpreter is passed as a method
   * reference, so it is read from the field when the resolver calls it rather than captured at
   * creation.
   */
  public static @NotNull NodePackageField createPackageManagerPackageField(
    @NotNull NodeJsInterpreterField interpreterField, boolean projectField) {
    NpmPackageDescriptor descriptor = new NpmPackageDescriptor(projectField);
    NpmPackageRefResolver resolver = new NpmPackageRefResolver(
      interpreterField.getProject(),
      descriptor,
      interpreterField::getInterpreter
    );
    return new NodePackageField(interpreterField, descriptor, null, resolver);
  }

  /**
   * @deprecated use {@link #getValidNpmCliJsFilePath(NodePackage, NodeJsInterpreter)}
   */
  @Deprecated
  public static @NotNull String getValidNpmCliJsFilePath(@NotNull NodePackage packageManagerPkg) throws ExecutionException {
    return getValidNpmCliJsFilePath(packageManagerPkg, null);
  }

  /**
   * An empty path fails first. WSL and remote interpreters skip the validity and bin-file checks
   * and get a path built from the static relative CLI path, e.g. a remote npm package at
   * /usr/lib/node_modules/npm gives /usr/lib/node_modules/npm/bin/npm-cli.js. Only other
   * interpreters are validated and searched through findBinCliFile.
   */
  public static @NotNull String getValidNpmCliJsFilePath(@NotNull NodePackage packageManagerPkg,
                                                         @Nullable NodeJsInterpreter interpreter) throws ExecutionException {
    if (packageManagerPkg.isEmptyPath()) {
      throw new ExecutionException(JavaScriptBundle.message("node.npm.specify_npm_or_yarn_package.dialog.message"));
    }
    if (interpreter instanceof WslNodeInterpreter) {
      String cliJsPath = getWslLinuxPath((WslNodeInterpreter)interpreter, packageManagerPkg) + "/" +
                         FileUtil.toSystemIndependentName(getStaticMainJsRelativePath(packageManagerPkg));
      return cliJsPath;
    }
    if (interpreter instanceof NodeJsRemoteInterpreter) {
      String cliJsPath = packageManagerPkg.getSystemIndependentPath() + "/" +
                         FileUtil.toSystemIndependentName(getStaticMainJsRelativePath(packageManagerPkg));
      return cliJsPath;
    }
    if (!packageManagerPkg.isValid(null, interpreter)) {
      throw new ExecutionException(JavaScriptBundle.message("node.npm.correct_path_to_npm_or_yarn_package.dialog.message",
                                                            packageManagerPkg.getSystemDependentPath()));
    }
    return findBinCliFile(packageManagerPkg, interpreter);
  }

  /**
   * Maps a Windows UNC path to its Linux path only when it names the same distribution as the
   * interpreter, e.g. //wsl$/Ubuntu/usr/lib/node_modules/yarn with an Ubuntu interpreter becomes
   * /usr/lib/node_modules/yarn; any other path is returned unchanged.
   */
  public static @NotNull String getWslLinuxPath(@NotNull WslNodeInterpreter interpreter, @NotNull NodePackage pkg) {
    String linuxPath = pkg.getSystemIndependentPath();
    WslPath wslPath = WslPath.parseWindowsUncPath(linuxPath);
    if (wslPath != null && wslPath.getDistribution().equals(interpreter.getDistribution())) {
      linuxPath = wslPath.getLinuxPath();
    }
    return linuxPath;
  }

  /**
   * Yarn is checked before pnpm, so a package that matches both gets bin/yarn.js; anything else,
   * bun included, falls back to bin/npm-cli.js.
   */
  private static @NotNull String getStaticMainJsRelativePath(@NotNull NodePackage npmPkg) {
    if (isYarnAlikePackage(npmPkg)) {
      return YARN_CLI_JS_RELATIVE_PATH;
    }
    if (isPnpmPackage(npmPkg)) {
      return PNPM_CLI_JS_RELATIVE_PATH;
    }
    return NPM_CLI_JS_RELATIVE_PATH;
  }

  /**
   * For a constant ref the package itself is classified; otherwise the reference name is matched
   * case-insensitively, so any name containing "Yarn" counts. requireNonNull throws
   * NullPointerException when a non-constant ref has no reference name.
   */
  public static boolean isYarnAlikePackageRef(@NotNull NodePackageRef packageManagerPkgRef) {
    NodePackage pkg = packageManagerPkgRef.getConstantPackage();
    if (pkg != null) {
      return isYarnAlikePackage(pkg);
    }
    return StringUtil.containsIgnoreCase(Objects.requireNonNull(packageManagerPkgRef.getReferenceName()), YARN_PACKAGE_NAME);
  }

  /**
   * Unlike isPnpmPackage, this is an exact, case-sensitive name comparison with no path check, so
   * a package named "pnpm-foo" is not pnpm here.
   */
  public static boolean isPnpmPackageRef(@NotNull NodePackageRef packageManagerPkgRef) {
    NodePackage pkg = packageManagerPkgRef.getConstantPackage();
    if (pkg != null) {
      return PNPM_PACKAGE_NAME.equals(pkg.getName());
    }
    return PNPM_PACKAGE_NAME.equals(packageManagerPkgRef.getReferenceName());
  }

  /**
   * Exact match against "bun", on the package name for constant refs and otherwise on the
   * reference name.
   */
  public static boolean isBunPackageRef(@NotNull NodePackageRef packageManagerPkgRef) {
    NodePackage pkg = packageManagerPkgRef.getConstantPackage();
    if (pkg != null) {
      return BUN_PACKAGE_NAME.equals(pkg.getName());
    }
    return BUN_PACKAGE_NAME.equals(packageManagerPkgRef.getReferenceName());
  }

  public static boolean isBunPackage(@NotNull NodePackage packageManagerPkg) {
    return BUN_PACKAGE_NAME.equals(packageManagerPkg.getName());
  }

  /**
   * A name containing "yarn" in any case wins outright. Otherwise a /yarn/, /.yvm/ or /yvm/ path
   * segment makes it yarn-like unless the name contains "npm" (case-sensitive). Example: name
   * "npm" under /home/u/.yvm/ gives false, while name "node" under /opt/yarn/lib gives true.
   */
  public static boolean isYarnAlikePackage(@NotNull NodePackage packageManagerPkg) {
    String packageName = packageManagerPkg.getName();
    if (StringUtil.containsIgnoreCase(packageName, "yarn")) {
      return true;
    }
    String path = packageManagerPkg.getSystemIndependentPath();
    if (!packageName.contains(NPM_PACKAGE_NAME) && path.contains("/yarn/")) {
      return true;
    }
    if ((path.contains("/.yvm/") || path.contains("/yvm/")) && !packageName.contains(NPM_PACKAGE_NAME)) {
      return true;
    }
    return false;
  }

  /**
   * True when the name contains "pnpm" in any case, or the path has a /pnpm/ segment; the path
   * check has no npm-name guard, so npm installed under a /pnpm/ directory counts as pnpm.
   */
  public static boolean isPnpmPackage(@NotNull NodePackage pkg) {
    String packageName = pkg.getName();
    if (StringUtil.containsIgnoreCase(packageName, PNPM_PACKAGE_NAME)) {
      return true;
    }
    String path = pkg.getSystemIndependentPath();
    if (path.contains("/pnpm/")) {
      return true;
    }

    return false;
  }

  /**
   * Looks up the bin file by package name and the statically chosen relative path; a null result
   * becomes an ExecutionException naming the package directory.
   */
  private static @NotNull String findBinCliFile(@NotNull NodePackage pkg, @Nullable NodeJsInterpreter interpreter) throws ExecutionException {
    Path binFile = pkg.findBinFilePath(pkg.getName(), getStaticMainJsRelativePath(pkg), interpreter);
    if (binFile == null) {
      throw new ExecutionException(JavaScriptBundle.message("node.npm.invalid_package_manager.binary_file_not_found.dialog.message",
                                                            pkg.getSystemDependentPath()));
    }

    return binFile.toString();
  }

  /**
   * Project refs are dereferenced first; an unresolvable ref yields null instead of an exception.
   */
  public static @Nullable NodePackage resolveRef(@NotNull NodePackageRef ref, @NotNull Project project, @Nullable NodeJsInterpreter interpreter) {
    return RESOLVER.resolve(DESCRIPTOR.dereferenceIfProjectRef(project, ref), interpreter);
  }

  /**
   * Without a project the "Project" ref cannot be dereferenced, so it is rejected. A blank
   * identifier fails before resolution, and a null from the resolver is turned into an exception
   * naming the identifier.
   */
  public static @NotNull NodePackage resolvePackageRefOrThrow(@NotNull NodePackageRef packageRef,
                                                              @Nullable Project project,
                                                              @Nullable NodeJsInterpreter interpreter) throws ExecutionException {
    if (project != null) {
      packageRef = DESCRIPTOR.dereferenceIfProjectRef(project, packageRef);
    }
    else if (isProjectPackageManagerPackageRef(packageRef)) {
      throw new ExecutionException(JavaScriptBundle.message("node.npm.project_package_manager_disallowed_here.dialog.message"));
    }
    if (StringUtil.isEmptyOrSpaces(packageRef.getIdentifier())) {
      throw new ExecutionException(JavaScriptBundle.message("node.npm.unspecified_package_manager.dialog.message"));
    }
    NodePackage npmPkg = RESOLVER.resolve(packageRef, interpreter);
    if (npmPkg == null) {
      throw new ExecutionException(
        JavaScriptBundle.message("node.npm.cannot_resolve_package_manager.dialog.message", packageRef.getIdentifier()));
    }
    return npmPkg;
  }

  public static @NotNull GeneralCommandLine createNpmCommandLine(@NotNull Project project,
                                                                 @Nullable File workingDir,
                                                                 @NotNull NodeJsInterpreter interpreter,
                                                                 @NotNull NpmCommand command,
                                                                 @NotNull List<String> arguments)
    throws ExecutionException {
    // The package comes from the project's NpmManager for this interpreter; getPackageOrThrow
    // throws when none is configured.
    NodePackage pkg = NpmManager.getInstance(project).getPackageOrThrow(interpreter);
    return createNpmCommandLine(workingDir, interpreter, pkg, command, arguments);
  }

  public static @NotNull GeneralCommandLine createNpmCommandLine(@Nullable File workingDir,
                                                                 @NotNull NodeJsInterpreter interpreter,
                                                                 @NotNull NodePackage npmPackage,
                                                                 @Nullable NpmCommand command,
                                                                 @NotNull List<String> arguments) throws ExecutionException {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    configureNpmCommandLine(commandLine, workingDir, interpreter, npmPackage, command, arguments);
    return commandLine;
  }

  public static void configureNpmCommandLine(@NotNull GeneralCommandLine commandLine,
                                             @Nullable File workingDir,
                                             @NotNull NodeJsInterpreter interpreter,
                                             @NotNull NodePackage npmPackage,
                                             @Nullable NpmCommand command,
                                             @NotNull List<String> arguments) throws ExecutionException {
    commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
    NodeCommandLineUtil.configureUsefulEnvironment(commandLine);
    // Output of the package manager is decoded as UTF-8 regardless of the platform charset.
    commandLine.withCharset(StandardCharsets.UTF_8);
    if (workingDir != null) {
      commandLine.withWorkDirectory(workingDir);
    }

    // Throws for an empty, invalid or missing package; the script path is added before the command
    // and arguments so they follow it on the command line.
    String cliJsFilePath = getValidNpmCliJsFilePath(npmPackage, interpreter);
    commandLine.addParameter(cliJsFilePath);

    if (command != null) {
      // The option text depends on whether the package is yarn-like, since getCliOption takes that
      // flag.
      boolean yarn = isYarnAlikePackage(npmPackage);
      commandLine.addParameter(command.getCliOption(yarn));
      // Only a package named exactly "npm" gets npm's --scripts-prepend-node-path=auto, and only
      // for these four commands; yarn, pnpm and bun never receive it.
      if ((command == NpmCommand.RUN_SCRIPT ||
           command == NpmCommand.TEST ||
           command == NpmCommand.INSTALL ||
           command == NpmCommand.UPDATE) && npmPackage.getName().equals(NpmUtil.NPM_PACKAGE_NAME)) {
        commandLine.addParameter("--scripts-prepend-node-path=auto");
      }
      // The interpreter's directory is put on PATH only when a command is given; raw argument runs
      // leave PATH alone.
      NodeCommandLineUtil.prependNodeDirToPATH(commandLine, interpreter);
    }

    commandLine.addParameters(arguments);
    // The interpreter-specific configurator runs last, after every parameter is in place.
    NodeCommandLineConfigurator.find(interpreter).configure(commandLine);
  }

  public static @Nullable @NlsSafe String getInstallSaveOption(@NotNull NodePackageRef packageRef,
                                                               boolean asDevDependency) {
    // Yarn-like refs use "--dev" for dev dependencies and no flag at all for regular ones, so
    // callers must handle a null result; other managers get "--save-dev" or "--save".
    boolean yarn = isYarnAlikePackageRef(packageRef);
    if (asDevDependency) {
      return yarn ? "--dev" : "--save-dev";
    }
    else {
      return yarn ? null : "--save";
    }
  }

  /**
   * When resolution fails, a "Project" ref raises InvalidNpmPackageException carrying the project
   * and the callback, with the identifier configured in the project's NpmManager; any other ref
   * raises a plain ExecutionException with the ref's own identifier.
   */
  public static void configureNpmCommand(@NotNull NodeTargetRun targetRun,
                                         @NotNull NodePackageRef npmPackageRef,
                                         @Nullable Path workingDirectory,
                                         @Nullable NpmCommand command,
                                         @NotNull List<String> arguments,
                                         @Nullable Runnable onNpmPackageRefResolved) throws ExecutionException {
    NodePackage npmPkg = resolveRef(npmPackageRef, targetRun.getProject(), targetRun.getInterpreter());
    if (npmPkg == null) {
      if (isProjectPackageManagerPackageRef(npmPackageRef)) {
        String message =
          JavaScriptBundle.message("npm.dialog.message.cannot.resolve.package.manager",
                                   NpmManager.getInstance(targetRun.getProject()).getPackageRef().getIdentifier());
        // The first message is appended as escaped text and the second as raw HTML, separated by a
        // line break.
        throw new NpmManager.InvalidNpmPackageException(targetRun.getProject(),
                                                        new HtmlBuilder()
                                                          .append(message).append(HtmlChunk.br())
                                                          .appendRaw(
                                                            JavaScriptBundle.message("please.specify.package.manager"))
                                                          .toString(),
                                                        onNpmPackageRefResolved
        );
      }
      throw new ExecutionException(
        JavaScriptBundle.message("npm.dialog.message.cannot.resolve.package.manager", npmPackageRef.getIdentifier()));
    }

    configureNpmCommand(targetRun, npmPkg, workingDirectory, command, arguments);
  }

  public static void configureNpmCommand(@NotNull NodeTargetRun targetRun,
                                         @NotNull NodePackage npmPackage,
                                         @Nullable Path workingDirectory,
                                         @Nullable NpmCommand command,
                                         @NotNull List<String> arguments) throws ExecutionException {
    TargetedCommandLineBuilder commandLineBuilder = targetRun.getCommandLineBuilder();
    // The local working directory is mapped through targetRun.path into the target's path form.
    if (workingDirectory != null) {
      commandLineBuilder.setWorkingDirectory(
        targetRun.path(workingDirectory.toString()));
    }
    // Yarn-node wrapping is switched off before the package is configured on the run.
    targetRun.setEnableWrappingWithYarnNode(false);
    NpmNodePackage.configureNpmPackage(targetRun, npmPackage);
    if (command != null) {
      boolean yarn = isYarnAlikePackage(npmPackage);
      // For a yarn-like package, PUBLISH becomes the two parameters "npm" and "publish" instead of
      // the command's own option; every other command uses getCliOption(yarn).
      if (command == NpmCommand.PUBLISH && yarn) {
        commandLineBuilder.addParameters("npm", "publish");
      }
      else {
        commandLineBuilder.addParameter(command.getCliOption(yarn));
      }
    }

    // Arguments always come last, after any command option.
    commandLineBuilder.addParameters(arguments);
  }

  /**
   * Sets both Corepack variables to "0" on the target command line, which turns off Corepack's
   * automatic packageManager pinning and its strict package-manager check.
   */
  public static void silenceCorepack(@NotNull NodeTargetRun targetRun) {
    targetRun.getCommandLineBuilder().addEnvironmentVariable("COREPACK_ENABLE_AUTO_PIN", "0");
    targetRun.getCommandLineBuilder().addEnvironmentVariable("COREPACK_ENABLE_STRICT", "0");
  }
}
