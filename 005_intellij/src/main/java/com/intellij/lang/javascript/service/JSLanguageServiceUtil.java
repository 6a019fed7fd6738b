/*
 * Support code for the JavaScript language-service clients. It covers timeout policy, waiting on
 * futures in small slices, mapping the positions a service reports onto PSI elements, path
 * normalization, Gson adapters that move LocalFilePath values between local and target paths, Node
 * command-line setup from registry values, and read actions with a deadline. Every timeout passes
 * through getTimeout(long), which a debug system property overrides first and a test-set explicit
 * value second. awaitFuture is the core wait loop. awaitLanguageService builds on it and turns a
 * cancelled wait or a service creation error into an ExecutionException.
 */
package com.intellij.lang.javascript.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.ide.nls.NlsMessages;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.integration.JSAnnotationRangeError;
import com.intellij.lang.javascript.linter.LinterLanguageServiceClient;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceNodeStdProtocolBase;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PluginPathManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.indexing.FileBasedIndex;

import io.opentelemetry.api.trace.Span;
import io.opentelemetry.context.Context;
import io.opentelemetry.context.Scope;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.MissingResourceException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.concurrency.Promise;

public final class JSLanguageServiceUtil {
  /**
   * The standard wait for a service answer, 20 000 ms, used by getTimeout() and by
   * getTimeoutMessage.
   */
  private static final long DEFAULT_TIMEOUT = TimeUnit.SECONDS.toMillis(20);
  /**
   * 200 ms is also the upper limit of the range that awaitFuture treats as short enough to run on
   * the event dispatch thread.
   */
  private static final long DEFAULT_SHORT_TIMEOUT = 200L;
  private static final long DEFAULT_MODERATE_TIMEOUT = 4000L;
  /**
   * Length of each poll slice in awaitFuture; a 20 000 ms timeout allows up to 4 000 slices.
   */
  private static final long QUOTA_MILLS = 5L;
  /**
   * Set this system property to true for debugging locally (of course, never add it to product code)
   */
  public static final boolean TIMEOUT_DISABLED = StringUtil.isNotEmpty(System.getProperty("idea.javascript.language.service.disable.timeout"));
  /**
   * -1 means no explicit value; any value of 0 or more, including 0, replaces every default in
   * getTimeout.
   */
  private static long EXPLICIT_TIMEOUT = -1;

  private JSLanguageServiceUtil() {
  }

  /**
   * Saves the previous explicit timeout and restores it when the disposable is disposed, so nested
   * test overrides unwind in reverse order.
   */
  @TestOnly
  public static void setTimeout(long timeout, @NotNull Disposable disposable) {
    long oldTimeout = EXPLICIT_TIMEOUT;
    EXPLICIT_TIMEOUT = timeout;
    Disposer.register(disposable, () -> EXPLICIT_TIMEOUT = oldTimeout);
  }

  public static long getTimeout() {
    return getTimeout(DEFAULT_TIMEOUT);
  }

  public static long getShortTimeout() {
    return getTimeout(DEFAULT_SHORT_TIMEOUT);
  }

  public static long getModerateTimeout() {
    return getTimeout(DEFAULT_MODERATE_TIMEOUT);
  }

  public static long getModerateTimeoutNanos() {
    return TimeUnit.MILLISECONDS.toNanos(getTimeout(DEFAULT_MODERATE_TIMEOUT));
  }

  /**
   * Precedence: the debug property forces 1 800 000 ms (30 minutes) whatever the argument, then an
   * explicit test timeout, then the caller's default. For example, with setTimeout(0, d) active,
   * getShortTimeout and getTimeout both return 0.
   */
  public static long getTimeout(long defaultTimeout) {
    if (TIMEOUT_DISABLED) return TimeUnit.MINUTES.toMillis(30);
    if (EXPLICIT_TIMEOUT >= 0) return EXPLICIT_TIMEOUT;
    return defaultTimeout;
  }

  /**
   * The duration in the message comes from the standard timeout and its overrides, not from the
   * timeout a caller actually waited, and it is formatted approximately.
   */
  @NlsContexts.DialogMessage
  public static String getTimeoutMessage(@NotNull @NlsSafe String serviceName) {
    long timeout = getTimeout();
    String time = NlsMessages.formatDurationApproximateNarrow(timeout);
    return JavaScriptBundle.message("dialog.message.no.results.for.after", serviceName, time);
  }


  /**
   * Cancels the future when the wait runs out and never asks to stop early; timeouts from 0 to 200
   * ms are allowed on the dispatch thread.
   */
  @Nullable
  public static <T> T awaitFuture(@Nullable Future<T> queryFuture, long timeoutMills) {
    return awaitFuture(queryFuture, timeoutMills, true, null);
  }

  @Nullable
  public static <T> T awaitFuture(@Nullable Future<T> queryFuture,
                                  long timeoutMills,
                                  boolean interruptCurrentProcess,
                                  @Nullable Computable<Boolean> needToCancel) {
    // canBeUsedInAWT is true only for 0 ≤ timeout ≤ 200; a negative timeout (wait without limit)
    // is never allowed on the dispatch thread.
    return awaitFuture(queryFuture, timeoutMills, interruptCurrentProcess, needToCancel, timeoutMills >= 0 && timeoutMills <= 200);
  }

  @Nullable
  public static <T> T awaitFuture(@Nullable Future<T> queryFuture,
                                  long timeoutMills,
                                  boolean interruptCurrentProcess,
                                  @Nullable Computable<Boolean> needToCancel,
                                  boolean canBeUsedInAWT) {
    if (queryFuture == null) return null;
    // On the dispatch thread, outside headless mode, a wait not marked as allowed logs an error
    // and returns null without touching the future.
    if (ApplicationManager.getApplication().isDispatchThread() && !ApplicationManager.getApplication().isHeadlessEnvironment() && !canBeUsedInAWT) {
      JSLanguageServiceQueue.Holder.LOGGER.error("Await future on EDT may cause a deadlock");
      return null;
    }

    // Lets a cancelled progress throw before any waiting starts.
    ProgressManager.checkCanceled();
    try {
      // Fast path for a future that has already finished; it skips the loop and any cancel
      // request.
      if (queryFuture.isDone()) return queryFuture.get();
      long restWaitQuota = timeoutMills;
      // A negative timeout loops until the future finishes, is cancelled or the thread is
      // interrupted. Otherwise the quota drops 5 ms per timed-out slice: with a timeout of 12 the
      // slices run at quotas 12, 7 and 2, and the loop ends at -3. Time spent in needToCancel is
      // not counted against the quota.
      while (timeoutMills < 0 || restWaitQuota > 0) {
        // The stop condition is checked before every slice; true ends the wait at once, with quota
        // possibly left over.
        if (needToCancel != null && Boolean.TRUE.equals(needToCancel.compute())) {
          break;
        }

        try {
          return queryFuture.get(QUOTA_MILLS, TimeUnit.MILLISECONDS);
        }
        catch (TimeoutException e) {
          restWaitQuota -= QUOTA_MILLS;
          // Checking between slices lets progress cancellation abort a long wait by throwing.
          ProgressManager.checkCanceled();
          // continue
        }
        catch (CancellationException | InterruptedException e) {
          // A future cancelled elsewhere or an interrupted thread yields null instead of an
          // exception.
          return null;
        }
      }

      // The future may have finished between the last slice and the loop exit, for example right
      // after a needToCancel break.
      if (queryFuture.isDone()) {
        return queryFuture.get();
      }
      // cancel(false) does not interrupt the running task; it only marks the future, which callers
      // such as awaitLanguageService detect with isCancelled. A wait without limit never cancels
      // here.
      if (interruptCurrentProcess && timeoutMills >= 0) {
        // Only a wait that used up its whole quota is reported in tests; an early stop through
        // needToCancel is not.
        if (ApplicationManager.getApplication().isUnitTestMode() && restWaitQuota <= 0) {
          JSLanguageServiceQueue.Holder.LOGGER.error("Timeout in JSLanguageServiceUtil.awaitFuture");
        }
        queryFuture.cancel(false);
      }
    }
    catch (CancellationException e /* wrapped PCE */) {
      // Unlike other exceptions, cancellation raised by the final get calls is passed on to the
      // caller.
      throw e;
    }
    catch (Exception e) {
      // Any other failure, such as the future completing exceptionally, is swallowed and yields
      // null; it is logged only in unit-test mode.
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        JSLanguageServiceQueue.Holder.LOGGER.error(e);
      }
    }
    return null;
  }

  /**
   * With no future, it throws if the service failed to start and otherwise returns null. It waits
   * the standard timeout and stops early once a creation error appears. A cancelled future, which
   * awaitFuture leaves behind after a timeout or an early stop, becomes the creation error or else
   * a timeout message naming the file. A null result is checked for a creation error the same way.
   */
  @Nullable
  public static <Result> Result awaitLanguageService(@Nullable Future<? extends Result> future,
                                                     @NotNull LinterLanguageServiceClient languageService,
                                                     @NotNull VirtualFile file) throws ExecutionException {
    if (future == null) {
      if (languageServiceHasError(languageService)) {
        throw new ExecutionException(getLanguageServiceCreationError(languageService));
      }
      return null;
    }
    Result result = awaitFuture(future, getTimeout(), true, () -> languageService.getServiceCreationError() != null);
    if (future.isCancelled()) {
      if (languageServiceHasError(languageService)) {
        throw new ExecutionException(getLanguageServiceCreationError(languageService));
      }
      throw new ExecutionException(getTimeoutMessage(StringUtil.notNullize(file.getName())));
    }
    if (result == null) {
      if (languageServiceHasError(languageService)) {
        throw new ExecutionException(getLanguageServiceCreationError(languageService));
      }
      return null;
    }
    return result;
  }

  /**
   * A service that has not been created yet counts as failed, so callers throw even when no error
   * text exists.
   */
  private static boolean languageServiceHasError(@NotNull LinterLanguageServiceClient languageService) {
    return !languageService.isServiceCreated() || languageService.getServiceCreationError() != null;
  }

  @NotNull
  @InspectionMessage
  public static String getLanguageServiceCreationError(@NotNull LinterLanguageServiceClient languageService) {
    // Falls back to the generic cannot-start message when the service recorded no specific error.
    return ObjectUtils.coalesce(languageService.getServiceCreationError(), JavaScriptBundle.message("javascript.language.service.cannot.start"));
  }

  /**
   * Result of locating a reported problem: the element is null without a file or when nothing is
   * found, and the range is null for single-position errors.
   */
  public static class PsiElementInfo {
    @Nullable
    private final PsiElement myElement;
    @Nullable
    private final TextRange myRange;

    public PsiElementInfo(@Nullable PsiElement element, @Nullable TextRange range) {
      myElement = element;
      myRange = range;
    }

    @Nullable
    public PsiElement getElement() {
      return myElement;
    }

    @Nullable
    public TextRange getRange() {
      return myRange;
    }
  }


  @Nullable
  public static PsiElementInfo getElementInfo(@Nullable PsiFile file, @NotNull Document document, @NotNull JSAnnotationError result) {
    // Non-range errors get -1 for the end values, which selects the single-position lookup in the
    // overload.
    int errorEndLine = result instanceof JSAnnotationRangeError ? ((JSAnnotationRangeError)result).getEndLine() : -1;
    int errorEndColumn = result instanceof JSAnnotationRangeError ? ((JSAnnotationRangeError)result).getEndColumn() : -1;
    return getElementInfo(file, document, result.getLine(), result.getColumn(), errorEndLine, errorEndColumn);
  }

  @Nullable
  public static PsiElementInfo getElementInfo(@Nullable PsiFile file,
                                              @NotNull Document document,
                                              int errorLine,
                                              int errorColumn,
                                              int errorEndLine,
                                              int errorEndColumn) {
    try {
      // A start line outside the document gives null instead of an exception from the document.
      if (errorLine < 0 || errorLine >= document.getLineCount()) return null;

      int lineOffset = document.getLineStartOffset(errorLine);
      int errorStart = Math.min(lineOffset + errorColumn, document.getLineEndOffset(errorLine));

      TextRange errorRange = null;
      PsiElement element;
      // If nothing is found at the offset, for example at the very end of the file, the lookup
      // retries one character back, unless the offset is the line start. This lets an end-of-line
      // error attach to the last token.
      if (errorEndLine < 0 && file != null) {
        element = file.findElementAt(errorStart);
        if (element == null && lineOffset < errorStart) {
          element = file.findElementAt(errorStart - 1);
        }
      } else {
        // Also reached for a single-position error with no file; its end line is -1, so that case
        // returns null.
        if (errorEndLine < 0 || errorEndLine >= document.getLineCount()) return null;
        int endLineOffset = document.getLineStartOffset(errorEndLine);
        int errorEnd = Math.min(endLineOffset + errorEndColumn, document.getLineEndOffset(errorEndLine));

        errorRange = TextRange.create(errorStart, errorEnd);
        // For a valid range the range is kept even when the file is null and no element can be
        // found.
        element = file != null ? TypeScriptPsiUtil.getPsiElementByRange(file, errorRange) : null;
      }

      return new PsiElementInfo(element, errorRange);
    }
    catch (ProcessCanceledException e) {
      // Cancellation must propagate; any other failure is logged and gives null.
      throw e;
    }
    catch (Exception e) {
      JSLanguageServiceQueue.Holder.LOGGER.error(e.getMessage(), e);
    }
    return null;
  }

  @Nullable
  public static NodeJsInterpreter getInterpreterIfValid(@Nullable NodeJsInterpreter interpreter) {
    // An interpreter counts as usable only when validate returns null.
    return interpreter == null || interpreter.validate(null) != null ? null : interpreter;
  }

  public static @Nullable String normalizePathDoNotFollowSymlinks(@Nullable VirtualFile virtualFile) {
    // Only files in the local file system get a path; others, and files without an NIO path, give
    // null. Separators are converted for the current OS.
    if (virtualFile != null && virtualFile.isInLocalFileSystem()) {
      VirtualFileSystem fileSystem = virtualFile.getFileSystem();
      Path nioPath = fileSystem.getNioPath(virtualFile);
      if (nioPath == null) {
        return null;
      }
      var localPath = LocalFilePath.asLocalFilePath(nioPath);
      return FileUtil.toSystemDependentName(localPath);
    }
    return null;
  }

  public static @Nullable String normalizeNameAndPath(@NotNull VirtualFile file) {
    return normalizePathDoNotFollowSymlinks(file);
  }

  /**
   * Only converts separators, so a non-null input always gives a non-null output.
   */
  @Contract("!null-> !null")
  public static String normalizeNameAndPath(@Nullable String path) {
    if (null == path) return null;
    return FileUtil.toSystemDependentName(path);
  }

  @NotNull
  public static CharSequence convertLineSeparatorsToFileOriginal(@NotNull Project project, @NotNull CharSequence fileContent, @NotNull VirtualFile file) {
    String targetLineSeparator = FileDocumentManager.getInstance().getLineSeparator(file, project);
    if (targetLineSeparator.equals("\n")) return fileContent;
    return StringUtilRt.convertLineSeparators(fileContent, targetLineSeparator);
  }

  /**
   * offsetsToKeep goes to the conversion only when a conversion runs; with \n separators the
   * content is returned as given and the offsets are never passed on.
   */
  @NotNull
  public static CharSequence convertLineSeparatorsToFileOriginal(@NotNull Project project,
                                                                 @NotNull CharSequence fileContent,
                                                                 @NotNull VirtualFile file,
                                                                 int @Nullable [] offsetsToKeep) {
    String targetLineSeparator = FileDocumentManager.getInstance().getLineSeparator(file, project);
    if (targetLineSeparator.equals("\n")) return fileContent;
    return StringUtilRt.convertLineSeparators(fileContent.toString(), targetLineSeparator, offsetsToKeep);
  }

  /**
   * Logs errors rather than throwing, so the request still goes ahead during indexing or gist
   * computation; the log points to the misuse.
   */
  public static void assertServiceRequestAllowed() {
    if (FileBasedIndex.getInstance().getFileBeingCurrentlyIndexed() != null) {
      JSLanguageServiceQueue.Holder.LOGGER.error("Service cannot be used during indexing");
    }
    if (JSTypeEvaluationLocationProvider.isCalculatingGists()) {
      JSLanguageServiceQueue.Holder.LOGGER.error("Service cannot be used during gist building");
    }
  }

  @NotNull
  public static File getPluginStarterDirectory() {
    return TypeScriptUtil.getTypeScriptCompilerFolderFile();
  }

  @NotNull
  public static Gson createGson(@NotNull NodeTargetRun targetRun) {
    return createGson(localPath -> {
      try {
        Promise<String> targetPathPromise = targetRun.convertLocalPathToTarget(localPath);
        return targetPathPromise.blockingGet(1000, TimeUnit.MILLISECONDS);
      }
      catch (Exception e) {
        ExceptionUtil.rethrowUnchecked(e);
        throw new RuntimeException(e);
      }
    }, targetPath -> {
      try {
        Promise<String> localPathPromise = targetRun.convertTargetPathToLocal(targetPath);
        return localPathPromise.blockingGet(1000, TimeUnit.MILLISECONDS);
      }
      catch (Exception e) {
        ExceptionUtil.rethrowUnchecked(e);
        throw new RuntimeException(e);
      }
    });
  }

  /* package-local */ @NotNull
  static Gson createGson(@NotNull Function<? super String, String> localPathToRemotePathConverter,
                                @NotNull Function<? super String, String> remotePathToLocalPathConverter) {
    // The serializer writes a null LocalFilePath as JSON null and sends other paths through the
    // local-to-remote converter. The deserializer maps JSON null to null and wraps remote paths
    // after converting them back. A converter failure in either direction becomes an
    // IllegalStateException that names the path.
    return new GsonBuilder()
      .registerTypeAdapter(LocalFilePath.class, new JsonSerializer<LocalFilePath>() {
        @Override
        public JsonElement serialize(LocalFilePath src, Type typeOfSrc, JsonSerializationContext context) {
          if (src == null) {
            return context.serialize(null);
          }
          try {
            String targetPath = localPathToRemotePathConverter.fun(src.getPath());
            return context.serialize(targetPath);
          }
          catch (Exception e) {
            throw new IllegalStateException("Cannot convert local path (" + src.getPath() + ") to remote", e);
          }
        }
      })
      .registerTypeAdapter(LocalFilePath.class, new JsonDeserializer<LocalFilePath>() {
        @Override
        public LocalFilePath deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
          String targetPath = context.deserialize(json, String.class);
          if (targetPath == null) {
            return null;
          }
          try {
            String localPath = remotePathToLocalPathConverter.fun(targetPath);
            return LocalFilePath.create(localPath);
          }
          catch (Exception e) {
            throw new IllegalStateException("Cannot convert remote path (" + targetPath + ") to local", e);
          }
        }
      })
      .create();
  }

  @NotNull
  public static Gson getGson(@NotNull JSLanguageServiceBase serviceBase) {
    JSLanguageServiceQueue queue = serviceBase.getProcess();
    if (queue != null && queue instanceof JSLanguageServiceQueueImpl) {
      JSLanguageServiceNodeStdProtocolBase protocolBase =
        ObjectUtils.tryCast(((JSLanguageServiceQueueImpl)queue).getProtocol(), JSLanguageServiceNodeStdProtocolBase.class);
      if (protocolBase != null) {
        return protocolBase.getGson();
      }
    }
    return JSLanguageServiceQueue.SharedGson.GSON;
  }

  /**
   * NODE_PATH is set only for a non-blank value; a missing registry key is logged at debug level
   * and ignored.
   */
  public static void addNodePathFromRegistry(@NotNull TargetedCommandLineBuilder commandLineBuilder,
                                             @NotNull Supplier<String> getRegistryValue) {
    String args = null;
    try {
      args = getRegistryValue.get();
    }
    catch (MissingResourceException e) {
      JSLanguageServiceQueue.Holder.LOGGER.debug(e.getMessage(), e);
    }
    if (!StringUtil.isEmptyOrSpaces(args)) {
      commandLineBuilder.addEnvironmentVariable("NODE_PATH", args);
    }
  }

  /**
   * A missing key is logged at info level, and the null value that follows adds no arguments.
   */
  public static void addNodeProcessArgumentsFromRegistry(@NotNull TargetedCommandLineBuilder commandLineBuilder,
                                                         @NotNull String serviceName,
                                                         @NotNull Supplier<String> getRegistryValue) {
    String args = null;
    try {
      args = getRegistryValue.get();
    }
    catch (MissingResourceException e) {
      JSLanguageServiceQueue.Holder.LOGGER.info(e.getMessage(), e);
    }
    addNodeProcessArguments(commandLineBuilder, serviceName, args);
  }

  public static @Nullable File getPluginDirectory(@NotNull Class<?> pluginClass, @NotNull String resourceName) {
    return PluginPathManager.getPluginResource(pluginClass, resourceName);
  }

  /**
   * Arguments are split the way ParametersListUtil parses them, where quotes group words: -a "b c"
   * becomes two parameters, -a and b c. Blank input adds nothing and logs nothing.
   */
  public static void addNodeProcessArguments(@NotNull TargetedCommandLineBuilder commandLineBuilder,
                                             @NotNull String serviceName,
                                             @Nullable String args) {
    if (!StringUtil.isEmptyOrSpaces(args)) {
      ParametersListUtil.parse(args).forEach(commandLineBuilder::addParameter);
      JSLanguageServiceQueue.Holder.LOGGER.info(String.format("Language service %s started with arguments '%s'", serviceName, args));
    }
  }

  /**
   * On the dispatch thread or inside an existing read action the computation runs directly.
   * Otherwise it runs as a non-blocking read action that can be restarted by write actions and
   * expires once the moderate timeout (4000 ms by default) has passed since this call.
   */
  public static <T> T nonBlockingReadActionWithTimeout(Supplier<T> computation) {
    if (ApplicationManager.getApplication().isDispatchThread()) {
      // no need into readAction launch, when we are in UI thread because it is allowed to read data in ui thread
      return computation.get();
    }
    else if (ApplicationManager.getApplication().isReadAccessAllowed()) {
      // it will not reset progress already in readAction
      return computation.get();
    }

    // The caller's tracing context is captured so the computation runs under it on whatever thread
    // executes the read action.
    final Context context = Context.current();

    // The start time is taken once, so every restart of the read action shares one deadline.
    long nowNano = System.nanoTime();
    long timeoutNano = getModerateTimeoutNanos();

    // The Ref holds whichever span is current, so the lambda can replace it and the finally block
    // ends the last one.
    Ref<Span> span = Ref.create(
      JSLanguageServiceTracerUtilKt.serviceTraceSpanBuilder(JSLanguageServiceUtil.class, "waiting for ReadAction").startSpan());

    try {
      return ReadAction.nonBlocking(() -> {
        // Each attempt, including restarts, ends the preceding span and opens a new one for the
        // computation that follows.
        span.get().end();
        span.set(JSLanguageServiceTracerUtilKt.serviceTraceSpanBuilder(JSLanguageServiceUtil.class, "waiting for ReadAction").startSpan());
        try (Scope ignored = context.makeCurrent()) {
          return computation.get();
        }
      })
      .expireWhen(() -> System.nanoTime() - nowNano > timeoutNano)
      .executeSynchronously();
    }
    finally {
      // the span of the computation (or of the wait, when the read action expired) ends with it
      span.get().end();
    }
  }

  /**
   * Posts an information balloon in the language.service.stopped.or.restarted notification group
   * for the given project.
   */
  public static void showServiceStoppedOrRestartedNotification(@NotNull Project project,
                                                               @NotNull @NlsContexts.NotificationTitle String title,
                                                               @NotNull @NlsContexts.NotificationContent String description) {
    NotificationGroupManager notificationGroupManager = NotificationGroupManager.getInstance();
    notificationGroupManager.getNotificationGroup("language.service.stopped.or.restarted")
      .createNotification(title, description, NotificationType.INFORMATION)
      .notify(project);
  }
}
