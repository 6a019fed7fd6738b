/*
 * Runs the project's Node package manager as a child process to read registry settings from its
 * config, to search packages and to list a package's published versions. Each command goes through
 * `run`, which prepares a `NodeTargetRun` in the context directory and lets a
 * `TargetRunConfigurer` callback add the actual command. It waits up to ten seconds and turns
 * cancellation, timeout or a nonzero exit into an `ExecutionException`. Registry results are
 * cached per directory and are dropped together when the external-changes count, the interpreter
 * ref or the package manager ref changes. Version lookups run one at a time on a background
 * executor and are cached per directory and package for under a minute.
 */
package com.intellij.javascript.nodejs.npm.registry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.SaveAndSyncHandler;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions;
import com.intellij.javascript.nodejs.execution.ProcessWithCmdLine;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.npm.AvailablePackageVersions;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.npm.WorkingDirectoryDependentNpmPackageVersionManager;
import com.intellij.javascript.nodejs.packageJson.NodePackageBasicInfo;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.buildTools.npm.rc.NpmCommand;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SystemProperties;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.concurrency.SequentialTaskExecutor;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.util.JsonUtil;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

/**
 * One instance per project. The three `myLast` fields record the state under which every entry now
 * in `myCache` was computed.
 */
class CustomNpmRegistryService {

    private final static Logger LOG = Logger.getInstance(CustomNpmRegistryService.class);

    private final static String SCOPED_REGISTRY_KEY_SUFFIX = ":registry";

    /**
     * Config key of the default registry, which has no scope.
     */
    private final static String REGISTRY_KEY = "registry";

    /**
     * URLs are compared as exact strings, so the forms with and without a trailing slash are both
     * listed. Any other spelling of a URL counts as a custom registry in `findBestRegistry`.
     */
    private final static Set<String> PUBLIC_REGISTRY_URLS = Set.of(
            "https://registry.npmjs.org",
            "https://registry.npmjs.org/",
            "https://registry.yarnpkg.com",
            "https://registry.yarnpkg.com/"
    );
    /**
     * Milliseconds given to `CapturingProcessRunner.runProcess`. A run that lasts longer is
     * reported as a timeout, and `run` turns that into an `ExecutionException`.
     */
    private final static int TIMEOUT = 10_000;

    /**
     * Sequential executor, so at most one `calcPackageVersions` runs at a time and further
     * requests queue behind it.
     */
    private final static ExecutorService EXECUTOR =
            SequentialTaskExecutor.createSequentialApplicationPoolExecutor(CustomNpmRegistryService.class.getSimpleName());

    private final Project myProject;
    /**
     * External-changes modification count read when `myCache` was last written. A different
     * current value makes every cached entry stale.
     */
    private long myLastExternalChangesCount;
    private NodeJsInterpreterRef myLastInterpreterRef;
    private NodePackageRef myLastNpmPackageRef;

    /// Found registries, keyed by the directory of the context file for which
    /// [#findRegistry] was called.
    private final Map<VirtualFile, Registries> myCache;
    /**
     * @see #calcPackageVersions
     */
    private final Map<PackageKey, TimestampedVersions> myVersionsCache;

    CustomNpmRegistryService(@NotNull Project project) {
        // Concurrent map, so lookups and writes for different directories can happen from
        // different threads.
        myCache = new ConcurrentHashMap<>();
        // Soft values let the garbage collector drop version entries under memory pressure. A
        // dropped entry just means the versions are computed again.
        myVersionsCache = CollectionFactory.createConcurrentSoftMap();
        myProject = project;
    }

    /**
     * @param contextFileOrDir for which to find the closest available NPM registry URL
     * @return known registry or null if not found
     */
    @Nullable
    Registry findRegistry(@NotNull VirtualFile contextFileOrDir, @NotNull String packageNamePrefix) {
        // Uses the caller's progress indicator when there is one, so cancelling it also stops the
        // child process in `run`.
        ProgressIndicator indicator = getGlobalIndicator();
        VirtualFile directory = getDirectory(contextFileOrDir);
        if (directory == null) {
            LOG.warn("No directory for " + contextFileOrDir + ", npm registries won't be found");
            return null;
        }
        Registries registries = findRegistries(indicator, directory);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Found registries: " + registries);
        }
        // Example: for the prefix `@acme/ui` with registries `(@acme, U)` and `(null, P)`, only
        // `(@acme, U)` passes the scope filter, and it is returned unless `U` is a public URL.
        return registries.findBestRegistry(packageNamePrefix);
    }

    @NotNull
    List<NodePackageBasicInfo> findPackages(
            @Nullable Registry registry,
            @NotNull VirtualFile contextFileOrDir,
            @NotNull String packageNamePrefix,
            int limit,
            @NotNull Condition<NodePackageBasicInfo> filter) {
        ProgressIndicator indicator = getGlobalIndicator();
        VirtualFile directory = getDirectory(contextFileOrDir);
        if (directory == null) {
            return List.of();
        }
        // Start time for the elapsed milliseconds printed by `getContextDebugInfo`.
        long startNano = System.nanoTime();
        String commandInfo = "npm search '" + packageNamePrefix + "', registry=" + registry;
        try {
            List<NodePackageBasicInfo> result = npmSearch(indicator, directory, packageNamePrefix);
            LOG.info(commandInfo + " " + getContextDebugInfo(startNano, directory)
                    + ": " + ContainerUtil.map(result, NodePackageBasicInfo::getName));
            // The search output is narrowed to names that start with the prefix and pass `filter`,
            // and only then cut to `limit`. Example: with prefix `a`, limit 2 and raw results `[b,
            // a, ab, abc]`, the result is `[a, ab]`.
            return result.stream().filter(p -> {
                return filter.value(p) && p.getName().startsWith(packageNamePrefix);
            }).limit(limit).collect(Collectors.toList());
        }
        catch (ExecutionException e) {
            // A failed or unparsable search is logged and gives an empty list instead of an error.
            LOG.info("Failed to run (" + commandInfo + ") " + getContextDebugInfo(startNano, directory), e);
            return List.of();
        }
    }

    private static @NotNull ProgressIndicator getGlobalIndicator() {
        // Falls back to an empty indicator when the current thread has no global one, so callers
        // always get a non-null value.
        return EmptyProgressIndicator.notNullize(ProgressIndicatorProvider.getGlobalProgressIndicator());
    }

    private @NotNull List<NodePackageBasicInfo> npmSearch(
            @NotNull ProgressIndicator indicator,
            @NotNull VirtualFile directory,
            @NotNull String packageNamePrefix) throws ExecutionException {
        // The package ref is created from the name `npm` and not taken from the project's
        // configured ref.
        ProcessOutput output = run(indicator, directory, NodePackageRef.create("npm"), new TargetRunConfigurer() {
            @Override
            public void configure(@NotNull NodeTargetRun targetRun, @NotNull NodePackage npmPkg) throws ExecutionException {
                NpmUtil.configureNpmCommand(
                        targetRun, npmPkg, directory.toNioPath(), NpmCommand.SEARCH, List.of("--json", packageNamePrefix)
                );
            }
        });
        // A null result means the output did not have the expected shape, and that is reported as
        // a failure.
        List<NodePackageBasicInfo> result = parsePackageInfos(output.getStdout());
        if (result != null) {
            return result;
        }
        throw new ExecutionException("Failed to parse packages from " + output.getStdout());
    }

    /**
     * Reads a JSON array of objects that carry `name` and optionally `description`. It returns
     * null when stdout is not valid JSON, is not an array, or is a non-empty array with no usable
     * entry. Examples: `[]` gives an empty list, `[{"description":"x"}]` gives null, and
     * `[{"name":"a"}, 5]` gives one package named `a`.
     */
    private static @Nullable List<NodePackageBasicInfo> parsePackageInfos(@NotNull String stdout) {
        JsonArray array;
        try {
            // `tryCast` yields null when the root is an object or a primitive, and the check below
            // handles that case.
            array = ObjectUtils.tryCast(JsonParser.parseString(stdout), JsonArray.class);
        }
        catch (JsonSyntaxException e) {
            return null;
        }
        if (array == null) {
            return null;
        }
        List<NodePackageBasicInfo> result = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject obj = ObjectUtils.tryCast(element, JsonObject.class);
            if (obj != null) {
                String name = JsonUtil.getChildAsString(obj, "name");
                String description = JsonUtil.getChildAsString(obj, "description");
                // Entries without a name are skipped. The description may be null.
                if (name != null) {
                    result.add(new NodePackageBasicInfo(name, description));
                }
            }
        }
        // Separates an honest empty search from output whose elements are all unrecognised.
        return !array.isEmpty() && result.isEmpty() ? null : result;
    }

    /**
     * Never returns null: a failed lookup falls back to the cached entry or to `EMPTY`.
     */
    private @NotNull Registries findRegistries(@NotNull ProgressIndicator indicator, @NotNull VirtualFile directory) {
        // In unit-test mode no process is started and no registries are reported.
        if (ApplicationManager.getApplication().isUnitTestMode()) {
            return Registries.EMPTY;
        }
        Registries cachedRegistries = myCache.get(directory);
        // A cached entry is used only if the change count, interpreter ref and package manager ref
        // all still equal the values recorded at the last write.
        if (cachedRegistries != null && SaveAndSyncHandler.getInstance().getExternalChangesTracker().getModificationCount() == myLastExternalChangesCount
            && NodeJsInterpreterManager.getInstance(myProject).getInterpreterRef().equals(myLastInterpreterRef)
            && NpmManager.getInstance(myProject).getPackageRef().equals(myLastNpmPackageRef)) {
            return cachedRegistries;
        }
        // Null here means the package manager could not be resolved, run or parsed.
        Registries registries = doFindRegistries(indicator, directory);
        if (registries != null) {
            long externalChangesCount = getExternalChangesCount();
            NodeJsInterpreterRef interpreterRef = NodeJsInterpreterManager.getInstance(myProject).getInterpreterRef();
            NodePackageRef npmPackageRef = NpmManager.getInstance(myProject).getPackageRef();
            // If any recorded value changed, entries for other directories were computed under the
            // old state. Clearing them all keeps every entry consistent with the `myLast` fields
            // stored below.
            if (externalChangesCount != myLastExternalChangesCount || !interpreterRef.equals(myLastInterpreterRef)
                || !npmPackageRef.equals(myLastNpmPackageRef)) {
                myCache.clear();
            }
            myCache.put(directory, registries);
            myLastExternalChangesCount = externalChangesCount;
            myLastInterpreterRef = interpreterRef;
            myLastNpmPackageRef = npmPackageRef;
            return registries;
        }
        // On failure, a stale cached entry is still preferred over reporting no registries.
        return Objects.requireNonNullElse(cachedRegistries, Registries.EMPTY);
    }

    /**
     * Runs `config list --json` with the configured package manager. For Yarn-like managers whose
     * command fails, it tries the `npmScopes` query instead. It returns null when nothing usable
     * was obtained.
     */
    private @Nullable Registries doFindRegistries(@NotNull ProgressIndicator indicator, @NotNull VirtualFile directory) {
        long startNano = System.nanoTime();
        NodePackageRef npmPkgRef = NpmManager.getInstance(myProject).getPackageRef();
        // Bun gets no registry lookup at all. `EMPTY` is non-null, so the caller caches it like a
        // real result.
        if (NpmUtil.isBunPackageRef(npmPkgRef)) {
            return Registries.EMPTY;
        }
        // Decides both how the config output is parsed and whether the `npmScopes` fallback is
        // tried.
        boolean isYarn = NpmUtil.isYarnAlikePackageRef(npmPkgRef);
        final NodeJsInterpreter interpreter;
        final NodePackage npmPkg;
        try {
            interpreter = NodeJsInterpreterManager.getInstance(myProject).getInterpreterOrThrow();
            npmPkg = NpmManager.getInstance(myProject).getPackageOrThrow(npmPkgRef, interpreter);
        }
        catch (ExecutionException e) {
            // Without an interpreter or package manager there is nothing to run. Null lets the
            // caller keep its cached entry.
            LOG.info("Cannot find registries", e);
            return null;
        }
        try {
            ProcessOutput output = run(indicator, directory, interpreter, npmPkg, new TargetRunConfigurer() {
                @Override
                public void configure(@NotNull NodeTargetRun targetRun, @NotNull NodePackage npmPkg) throws ExecutionException {
                    NpmUtil.configureNpmCommand(
                            targetRun, npmPkg, directory.toNioPath(), NpmCommand.CONFIG, List.of("list", "--json")
                    );
                }
            });
            // Output that cannot be parsed is logged with the raw stdout and gives null. Only a
            // failed command, not a parse failure, reaches the fallback below.
            Registries registries = parseRegistriesForNpmOrYarn1(output.getStdout(), isYarn);
            if (registries != null) {
                LOG.info("Found registries (" + npmPkg.getName() + " config list --json)"
                        + " " + getContextDebugInfo(startNano, directory) + ": " + registries);
                return registries;
            }
            LOG.info("Failed to parse registries " + getContextDebugInfo(startNano, directory)
                    + " from " + output.getStdout());
            return null;
        }
        catch (ExecutionException e) {
            // For Yarn-like managers, a failed `config list` leads to the `npmScopes` query. A
            // success there returns its registries.
            if (isYarn) {
                try {
                    Registries registries = findRegistriesForYarn2(indicator, directory, interpreter, npmPkg);
                    LOG.info("Found registries (" + npmPkg.getName() + " get npmScopes --json)"
                            + " " + getContextDebugInfo(startNano, directory) + ": " + registries);
                    return registries;
                }
                catch (ExecutionException e2) {
                    LOG.info("Failed to get registries for Yarn2", e2);
                }
            }
            // Reached only when no fallback produced a result.
            LOG.info("Failed to get registries using npm/Yarn1", e);
            return null;
        }
    }

    /**
     * npm prints one JSON object. For Yarn, when the whole output is not one object, each line is
     * parsed on its own and the registries from the `data` of every line are merged in line order.
     * Output from a non-Yarn manager that is not an object gives null.
     */
    private static @Nullable Registries parseRegistriesForNpmOrYarn1(@NotNull String stdout, boolean isYarn) {
        JsonObject rootObj = parseAsJsonObject(stdout);
        if (isYarn && rootObj == null) {
            List<JsonObject> jsonLines = parseOutputAsJsonLinesFromYarn1(stdout);
            if (jsonLines == null) {
                return null;
            }
            return new Registries(jsonLines.stream().flatMap(json -> toRegistries(json).stream()).collect(Collectors.toList()));
        }
        return rootObj == null ? null : new Registries(toRegistries(rootObj));
    }

    private @NotNull Registries findRegistriesForYarn2(
            @NotNull ProgressIndicator indicator,
            @NotNull VirtualFile directory,
            @NotNull NodeJsInterpreter interpreter,
            @NotNull NodePackage npmPkg) throws ExecutionException {
        ProcessOutput output = run(indicator, directory, interpreter, npmPkg, new TargetRunConfigurer() {
            @Override
            public void configure(@NotNull NodeTargetRun targetRun, @NotNull NodePackage npmPkg) throws ExecutionException {
                NpmUtil.configureNpmCommand(targetRun, npmPkg, directory.toNioPath(), NpmCommand.CONFIG, List.of("get", "npmScopes", "--json"));
            }
        });
        JsonObject rootObj = parseAsJsonObject(output.getStdout());
        if (rootObj == null) {
            // Thrown rather than returned as null, so the caller's catch block logs the raw
            // output.
            throw new ExecutionException("Failed to parse output of `yarn config get npmScopes`; " + output.getStdout());
        }
        List<Registry> registries = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : rootObj.entrySet()) {
            String scope = entry.getKey();
            JsonObject scopeObj = ObjectUtils.tryCast(entry.getValue(), JsonObject.class);
            if (scopeObj != null) {
                String registryUrl = JsonUtil.getChildAsString(scopeObj, "npmRegistryServer");
                if (registryUrl != null) {
                    registries.add(new Registry(scope, registryUrl));
                }
            }
        }
        return new Registries(registries);
    }

    /**
     * Example: with home `/home/u` and directory `/home/u/proj`, the result is `(12 ms, ~/proj)`.
     * A sibling such as `/home/u2` is not shortened, because the check needs the `/` after the
     * home path.
     */
    private static @NotNull String getContextDebugInfo(long startNano, @NotNull VirtualFile directory) {
        String path = directory.getPath();
        String userHome = SystemProperties.getUserHome();
        if (StringUtil.isNotEmpty(userHome) && path.startsWith(userHome + "/")) {
            path = "~" + path.substring(userHome.length());
        }
        return "(" + TimeoutUtil.getDurationMillis(startNano) + " ms, " + path + ")";
    }

    /**
     * Splits the output into lines and drops empty ones. Every remaining line must be a JSON
     * object, or the whole result is null. Lines that are valid objects but not `inspect` wrappers
     * are skipped instead of failing.
     */
    private static @Nullable List<JsonObject> parseOutputAsJsonLinesFromYarn1(@NotNull String stdout) {
        List<JsonObject> result = new ArrayList<>();
        for (String line : StringUtil.splitByLines(stdout, true)) {
            JsonObject rootObj = parseAsJsonObject(line);
            if (rootObj == null) {
                return null;
            }
            JsonObject dataObj = unwrapYarn1JsonData(rootObj);
            if (dataObj != null) {
                result.add(dataObj);
            }
        }
        return result;
    }

    /**
     * Yarn1 wraps its output of structured JSON in the following structure:
     * {"type": "inspect", "data": { "key": "value" }}
     * This method unwraps the value under the "data" key for Yarn JSON data.
     * For other cases, when it's about non-Yarn-wrapped output, it returns null.
     */
    private static @Nullable JsonObject unwrapYarn1JsonData(@NotNull JsonObject root) {
        // A wrapper whose `data` is missing or not an object also yields null.
        if ("inspect".equals(JsonUtil.getChildAsString(root, "type"))) {
            JsonObject dataObj = JsonUtil.getChildAsObject(root, "data");
            if (dataObj != null) {
                return dataObj;
            }
        }
        return null;
    }

    private static @NotNull List<Registry> toRegistries(@NotNull JsonObject rootObj) {
        List<Registry> registries = new ArrayList<>();
        Set<Map.Entry<String, JsonElement>> entries = rootObj.entrySet();
        for (Map.Entry<String, JsonElement> entry : entries) {
            String key = entry.getKey();
            if (!key.endsWith(SCOPED_REGISTRY_KEY_SUFFIX) && !key.equals(REGISTRY_KEY)) {
                continue;
            }
            String url = JsonUtil.getString(entry.getValue());
            if (url != null) {
                // For the plain `registry` key, trimming changes nothing, so the key equals the
                // scope and the registry gets no scope.
                String scope = StringUtil.trimEnd(key, SCOPED_REGISTRY_KEY_SUFFIX);
                registries.add(new Registry(key.equals(scope) ? null : scope, url));
            }
        }
        return registries;
    }

    /**
     * Returns null both for malformed JSON and for valid JSON whose root is not an object.
     */
    private static @Nullable JsonObject parseAsJsonObject(@NotNull String json) {
        try {
            return ObjectUtils.tryCast(JsonParser.parseString(json), JsonObject.class);
        }
        catch (JsonSyntaxException e) {
            return null;
        }
    }

    private static long getExternalChangesCount() {
        return SaveAndSyncHandler.getInstance().getExternalChangesTracker().getModificationCount();
    }

    /**
     * A fresh cache entry completes the future at once. Otherwise the lookup is queued on
     * `EXECUTOR`, and the result is stored when it arrives. Empty results from failed lookups are
     * also stored, so a failure is not retried until the entry expires.
     */
    @NotNull
    CompletableFuture<AvailablePackageVersions> getPackageVersions(
            @NotNull VirtualFile contextFileOrDir,
            @NotNull String packageName) {
        VirtualFile directory = getDirectory(contextFileOrDir);
        if (directory == null) {
            return CompletableFuture.completedFuture(AvailablePackageVersions.createEmpty());
        }
        PackageKey packageKey = new PackageKey(directory, packageName);
        TimestampedVersions timestampedVersions = myVersionsCache.get(packageKey);
        // Read before the lookup starts, so file changes made while it runs leave the stored entry
        // out of date.
        long externalChangesCount = getExternalChangesCount();
        if (timestampedVersions != null && timestampedVersions.isUpToDate(externalChangesCount)) {
            return CompletableFuture.completedFuture(timestampedVersions.versions);
        }
        CompletableFuture<AvailablePackageVersions> result =
                CompletableFuture.supplyAsync(() -> calcPackageVersions(directory, packageName), EXECUTOR);
        result.whenComplete((versions, error) -> {
            if (versions != null) {
                // The timestamp is taken when the result arrives, so the one-minute window starts
                // then.
                myVersionsCache.put(packageKey, new TimestampedVersions(Instant.now(), externalChangesCount, versions));
            }
        });
        return result;
    }

    /**
     * Uses the project's configured package manager. IO and execution failures are logged and give
     * an empty version list.
     */
    private @NotNull AvailablePackageVersions calcPackageVersions(@NotNull VirtualFile directory, @NotNull String packageName) {
        long startNano = System.nanoTime();
        NodePackageRef npmPkgRef = NpmManager.getInstance(myProject).getPackageRef();
        try {
            ProgressIndicator indicator = getGlobalIndicator();
            AvailablePackageVersions versions = npmInfo(indicator, directory, npmPkgRef, packageName);
            LOG.info("Found versions of " + packageName + " " + getContextDebugInfo(startNano, directory)
                    + ": " + versions.getVersions());
            return versions;
        }
        catch (IOException | ExecutionException e) {
            LOG.info("Failed to get versions of " + packageName + " " + getContextDebugInfo(startNano, directory), e);
            return AvailablePackageVersions.createEmpty();
        }
    }

    private @NotNull AvailablePackageVersions npmInfo(
            @NotNull ProgressIndicator indicator,
            @NotNull VirtualFile directory,
            @NotNull NodePackageRef npmPkgRef,
            @NotNull String packageName) throws IOException, ExecutionException {
        ProcessOutput output = run(indicator, directory, npmPkgRef, new TargetRunConfigurer() {
            @Override
            public void configure(@NotNull NodeTargetRun targetRun, @NotNull NodePackage npmPkg) throws ExecutionException {
                // Yarn 2 and later are asked through the `npm info` subcommand. Older Yarn and
                // other managers use the `info` command directly.
                if (CustomNpmRegistryService.isYarn2(myProject, targetRun.getInterpreter(), directory, npmPkg)) {
                    NpmUtil.configureNpmCommand(
                            targetRun, npmPkg, directory.toNioPath(), NpmCommand.NPM, List.of("info", "--json", packageName)
                    );
                }
                else {
                    NpmUtil.configureNpmCommand(
                            targetRun, npmPkg, directory.toNioPath(), NpmCommand.INFO, List.of("--json", packageName)
                    );
                }
            }
        });
        // Output that is not a JSON object gives empty versions instead of an error.
        JsonObject rootObject = parseAsJsonObject(output.getStdout());
        if (rootObject != null) {
            if (NpmUtil.isYarnAlikePackageRef(npmPkgRef)) {
                // Yarn 1 wraps package metadata in an `inspect` object. When there is no such
                // wrapper, the root is parsed as it is.
                rootObject = Objects.requireNonNullElse(unwrapYarn1JsonData(rootObject), rootObject);
            }
            return AvailablePackageVersions.parseFromPackageMetadata(rootObject);
        }
        return AvailablePackageVersions.createEmpty();
    }

    /**
     * Only Yarn-like packages are checked. The asynchronous version fetch is bridged to a blocking
     * wait of up to five seconds on the calling thread. Example: a version of 1.x gives false and
     * 3.x gives true. A timeout or any other failure counts as not Yarn 2.
     */
    private static boolean isYarn2(
            @NotNull Project project,
            @NotNull NodeJsInterpreter interpreter,
            @NotNull VirtualFile directory,
            @NotNull NodePackage npmPkg) {
        if (!NpmUtil.isYarnAlikePackage(npmPkg)) {
            return false;
        }
        CompletableFuture<SemVer> result = new CompletableFuture<>();
        WorkingDirectoryDependentNpmPackageVersionManager.getInstance(project)
                .fetchVersion(interpreter, npmPkg, directory.toNioPath(), v -> {}, version -> result.complete(version));
        try {
            SemVer version = result.get(5, TimeUnit.SECONDS);
            return version.isGreaterOrEqualThan(2, 0, 0);
        }
        catch (Exception e) {
            LOG.info("Cannot determine version of " + npmPkg + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Resolves the interpreter and package from the ref, so a missing one is reported as an
     * `ExecutionException` like a failed run.
     */
    private @NotNull ProcessOutput run(
            @NotNull ProgressIndicator indicator,
            @NotNull VirtualFile directory,
            @NotNull NodePackageRef npmPkgRef,
            @NotNull TargetRunConfigurer targetRunConfigurer) throws ExecutionException {
        NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(myProject).getInterpreterOrThrow();
        NodePackage npmPkg = NpmManager.getInstance(myProject).getPackageOrThrow(npmPkgRef, interpreter);
        return run(indicator, directory, interpreter, npmPkg, targetRunConfigurer);
    }

    /**
     * The order matters: the working directory and corepack settings are applied first, then the
     * configurer adds the command, and only then is the process started. Starting earlier would
     * run without the command.
     */
    private @NotNull ProcessOutput run(
            @NotNull ProgressIndicator indicator,
            @NotNull VirtualFile directory,
            @NotNull NodeJsInterpreter interpreter,
            @NotNull NodePackage npmPkg,
            @NotNull TargetRunConfigurer targetRunConfigurer) throws ExecutionException {
        NodeTargetRun targetRun = new NodeTargetRun(
                interpreter, myProject, null,
                NodeTargetRunOptions.of(false)
        );
        // `targetRun.path` converts the local directory into a path on the run target.
        targetRun.getCommandLineBuilder().setWorkingDirectory(targetRun.path(directory.getPath()));
        NpmUtil.silenceCorepack(targetRun);
        targetRunConfigurer.configure(targetRun, npmPkg);
        ProcessWithCmdLine processWithCmdLine = targetRun.startProcessEx();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Running " + processWithCmdLine.getCommandLinePresentation());
        }
        ProcessOutput output =
                new CapturingProcessRunner(processWithCmdLine.getProcessHandler()).runProcess(indicator, TIMEOUT);
        // Every unclean outcome becomes one exception carrying the captured output, so callers
        // need only one catch block.
        if (output.isCancelled() || output.isTimeout() || output.getExitCode() != 0) {
            throw new ExecutionException("Failed to run " + processWithCmdLine.getCommandLinePresentation() + ": " + output);
        }
        return output;
    }

    private static @Nullable VirtualFile getDirectory(@NotNull VirtualFile contextFileOrDir) {
        // Null only when a non-directory file has no parent.
        return contextFileOrDir.isDirectory() ? contextFileOrDir : contextFileOrDir.getParent();
    }

    /**
     * Adds the package-manager command to a prepared run. `npmPkg` is the package already resolved
     * by `run`.
     */
    private interface TargetRunConfigurer {
        void configure(@NotNull NodeTargetRun targetRun, @NotNull NodePackage npmPkg) throws ExecutionException;
    }

    /**
     * Registries found for one directory, in the order they were parsed.
     */
    static class Registries {

        private static final Registries EMPTY = new Registries(List.of());

        private final List<Registry> myRegistries;

        private Registries(@NotNull List<Registry> registries) {
            // `List.copyOf` makes an unmodifiable copy and rejects null elements.
            myRegistries = List.copyOf(registries);
        }

        /**
         * Balances between unscoped search and strictly scoped search:
         * prefers registries matching the (possibly partially specified) scope of the package name,
         * falling back to the unscoped registries.
         */
        private @NotNull @Unmodifiable List<Registry> filterRegistriesByScope(@NotNull String packageNamePrefix) {
            // A complete scope selects registries with exactly that scope. When no scope is found
            // but the prefix starts with `@`, scopes that start with the prefix are kept, so `@ac`
            // matches `@acme`.
            String scope = NodeModuleSearchUtil.getScopeByPackageName(packageNamePrefix);
            if (scope != null) {
                List<Registry> result = ContainerUtil.filter(myRegistries, registry -> scope.equals(registry.myScope));
                if (!result.isEmpty()) {
                    return result;
                }
            }
            else if (packageNamePrefix.startsWith("@")) {
                // the scope is partially specified
                List<Registry> result = ContainerUtil.filter(myRegistries, registry -> {
                    String registryScope = registry.myScope;
                    return registryScope != null && registryScope.startsWith(packageNamePrefix);
                });
                if (!result.isEmpty()) {
                    return result;
                }
            }
            // Used when no scope is given or when the scoped filters match nothing: only
            // registries without a scope remain.
            return ContainerUtil.filter(myRegistries, registry -> registry.myScope == null);
        }

        private @Nullable Registry findBestRegistry(@NotNull String packageNamePrefix) {
            List<Registry> registries = filterRegistriesByScope(packageNamePrefix);
            List<Registry> customRegistries =
                    ContainerUtil.filter(registries, registry -> !PUBLIC_REGISTRY_URLS.contains(registry.myRegistryUrl));
            return ContainerUtil.getFirstItem(customRegistries);
        }

        @Override
        public String toString() {
            return myRegistries.toString();
        }
    }

    /**
     * One registry URL, either with a scope or as the default (null scope).
     */
    static class Registry {

        private final @Nullable String myScope;

        private final @NotNull String myRegistryUrl;

        private Registry(@Nullable String scope, @NotNull String registryUrl) {
            // Adds a leading `@` when missing, so the scope `acme` from `npmScopes` and `@acme`
            // from npm config compare equal in `filterRegistriesByScope`.
            if (scope != null && !scope.startsWith("@")) {
                scope = "@" + scope;
            }
            myScope = scope;
            myRegistryUrl = registryUrl;
        }

        @Override
        public String toString() {
            return "(" + myScope + ", " + myRegistryUrl + ")";
        }
    }

    /**
     * Cache key for versions. As a record, it compares by directory and package name.
     */
    private record PackageKey(@NotNull VirtualFile directory, @NotNull String packageName) {}

    /**
     * Versions together with the time and external-changes count under which they were computed.
     */
    private record TimestampedVersions(
            @NotNull Instant timestamp,
            long externalChangesCount,
            @NotNull AvailablePackageVersions versions) {
        boolean isUpToDate(long actualExternalChangesCount) {
            // Valid only while the change count is unchanged and the entry is strictly younger
            // than one minute. Example: checked 59 s after storing with the same count it is
            // valid, and at 60 s it is not.
            return externalChangesCount == actualExternalChangesCount
                    && Duration.between(timestamp, Instant.now()).compareTo(Duration.ofMinutes(1)) < 0;
        }
    }
}
