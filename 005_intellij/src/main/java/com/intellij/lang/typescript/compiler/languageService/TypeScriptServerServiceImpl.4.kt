package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider
import com.intellij.lang.javascript.integration.JSAnnotationError
import com.intellij.lang.javascript.linter.JSLinterExecutionSuppressor
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceQueue.Holder
import com.intellij.lang.javascript.service.JSLanguageServiceToolWindowInfoReporter
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager
import com.intellij.lang.javascript.service.withScopedServiceTraceSpan
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptLanguageServiceAnnotatorCheckerProvider
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile
import com.intellij.util.ThreeState
import kotlin.jvm.JvmField
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import org.jetbrains.annotations.TestOnly

open class TypeScriptServerServiceImpl(
    project: Project
) : TypeScriptCompilerService(project) {
    @JvmField
    protected val mySettings: TypeScriptCompilerSettings = TypeScriptCompilerSettings.getSettings(project)

    private var disposeStack: Throwable? = null

    private var protocol: JSLanguageServiceProtocol? = null

    private val myToolWindowManager: JSLanguageServiceToolWindowManager? = null

    private val processConnector: JSLanguageServiceQueue.ProcessConnector? = null

    companion object {
        @TestOnly
        @JvmStatic
        fun preventInitializationInTests() {
            ourPreventInitializationInTest = true
        }

        private var ourPreventInitializationInTest = false
    }

    override fun checkCanUseService(): Boolean {
        // The service stays usable while the process start is not known to be impossible (YES or
        // UNSURE). Unless recompile-on-changes is enabled, it stops after 5 failures.
        return getCanStartProcessState() != ThreeState.NO && (mySettings.isRecompileOnChanges || getMyFailCount().get() < 5)
    }

    override suspend fun highlightSuspending(file: PsiFile): List<JSAnnotationError>? {
        return withScopedServiceTraceSpan("highlight", getMyLifecycleSpan()) {
            super.highlightSuspending(file)
        }
    }

    override fun canHighlight(file: PsiFile): Boolean {
        // Files without a virtual file are never highlighted.
        val context = file.virtualFile ?: return false
        return !isDisabledByContext(context) && checkAnnotationProvider(file)
    }

    override fun isAcceptableForHighlighting(file: PsiFile): Boolean {
        val jsDialect = DialectDetector.dialectOfElement(file) ?: return false

        // JavaScript files qualify only when their tsconfig enables allowJs. A file with no config
        // is rejected.
        return if (jsDialect.isJavaScript) {
            TypeScriptConfigUtil.getConfigForPsiFile(file)?.allowJs() == true
        } else {
            jsDialect.isTypeScript
        }
    }

    protected fun checkAnnotationProvider(file: PsiFile): Boolean {
        val checkerProvider = TypeScriptAnnotatorCheckerProvider.getCheckerProvider(file)
        return checkerProvider is TypeScriptLanguageServiceAnnotatorCheckerProvider
    }

    override fun resetState() {
        super.resetState()
        if (ourPreventInitializationInTest) {
            // Captures the reset location so that a later unexpected initialization in tests can
            // report it.
            disposeStack = Exception("Server was disposed here.")
        }
    }

    override suspend fun createLanguageServiceQueue(): JSLanguageServiceQueue? {
        Holder.LOGGER.trace("Attempting to create TypeScript server service queue")
        val application = ApplicationManager.getApplication()

        val interpreter = TypeScriptLanguageServiceUtil.getNodeInterpreter(myProject)
        val hasInterpreter = interpreter != null
        val prevValue = getCanStartProcessState()
        // The previous state is kept so that showInterpreterError can react to the transition
        // rather than repeat on every attempt.
        setCanStartProcessState(ThreeState.fromBoolean(hasInterpreter))
        if (!hasInterpreter) {
            Holder.LOGGER.warn("No interpreter found - cannot create language service queue.")
            // In tests, a missing interpreter is logged as an error with the unresolved name or
            // the validation result, so the test fails visibly.
            if (ApplicationManager.getApplication().isUnitTestMode) {
                val settings = TypeScriptCompilerSettings.getSettings(myProject)
                val nodeInterpreter = TypeScriptLanguageServiceUtil.getNodeInterpreter(myProject, settings)
                if (nodeInterpreter == null) {
                    Holder.LOGGER.error("Cannot resolve NodeJS interpreter: ${settings.nodeInterpreterRefName}")
                } else {
                    Holder.LOGGER.error("Failed to validate NodeJS interpreter: ${nodeInterpreter.validate(myProject)}")
                }
            }
            showInterpreterError(prevValue)
            return null
        }

        // The ref is filled only after the queue is constructed. This lets the ready consumer,
        // created earlier, reach the queue that later receives the ready message.
        val serviceRef = Ref.create<TypeScriptLanguageServiceQueueImpl?>()
        val servicePath = readAction { getServicePath() }

        // Stays locked until the ready consumer receives the server's ready message
        val readyMutex = Mutex(locked = true)

        val readyConsumer = createReadyConsumer(serviceRef, servicePath, readyMutex)
        val protocol = createProtocol(readyConsumer, servicePath)
        this.protocol = protocol
        if (protocol == null) {
            Holder.LOGGER.debug("No protocol - cannot create language service queue")
            return null
        }
        // Runs after the protocol is created. The recorded disposeStack becomes the cause, showing
        // where resetState ran.
        if (ourPreventInitializationInTest && application.isUnitTestMode) {
            throw IllegalStateException(
                "TypeScript Server Service $this is being initialized, even though it should not. " +
                        "This usually means that an incorrect server is chosen for handling the request.",
                disposeStack
            )
        }

        // The tool window reporter is marked active only when no failure has been counted yet.
        val setActive = getMyFailCount().get() == 0L
        val errorReporter = if (myToolWindowManager != null) {
            JSLanguageServiceToolWindowInfoReporter(myProject, processName, myToolWindowManager, setActive)
        } else {
            defaultReporter
        }
        val initializer = initializedCallback
        var state: TypeScriptServerState? = null
        var service: TypeScriptLanguageServiceQueueImpl? = null
        try {
            // Nothing has been created at this point, so returning null needs no cleanup.
            if (JSLinterExecutionSuppressor.executionIsSuppressed(servicePath)) {
                Holder.LOGGER.debug("Package $servicePath suppressed by JSLinterExecutionSuppressor - cannot create language service queue")
                return null
            }
            val lsCache = createLSCache()
            state = createLanguageServiceState(protocol, errorReporter, lsCache, servicePath)

            service = TypeScriptLanguageServiceQueueImpl(
                myProject, protocol, processConnector, errorReporter, createLSCache(), state
            )
            serviceRef.set(service)
            // Waits for the ready consumer to unlock readyMutex, bounded by the timeout in
            // milliseconds. A timeout is logged and rethrown so that await below fails and reaches
            // the catch block.
            val initDeferred = cs.async {
                try {
                    withTimeout(JSLanguageServiceUtil.getTimeout().toDuration(DurationUnit.MILLISECONDS)) { readyMutex.lock() }
                } catch (e: TimeoutCancellationException) {
                    Holder.LOGGER.error("Timed out while waiting for ready message on readyMutex.")
                    throw e
                }
                Holder.LOGGER.trace("Starting initialisation: ${service.hashCode()}")
                initializer(service)
            }

            // Stop the initialisation if the calling coroutine fails
            currentCoroutineContext().job.invokeOnCompletion {
                // A non-null cause means the caller failed or was cancelled. Normal completion
                // leaves initialization running.
                if (it != null) {
                    initDeferred.cancel()
                }
            }

            // Rethrows any failure of the async block, including the timeout, into the catch
            // below.
            initDeferred.await()
            Holder.LOGGER.trace("New service queue was created and initialized: ${service.hashCode()}")
            return service
        } catch (e: Throwable) {
            Holder.LOGGER.info("Error during language service queue initialization.", e)
            // Only one object is disposed. State is disposed directly only when the queue that was
            // given it was never constructed.
            when {
                service != null -> Disposer.dispose(service)
                state != null -> Disposer.dispose(state)
            }
            throw e
        }
    }
}
