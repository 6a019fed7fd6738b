package com.intellij.llmInstaller.ui.promo2

import com.intellij.ide.plugins.cl.PluginAwareClassLoader
import com.intellij.ide.util.PropertiesComponent
import com.intellij.ide.util.runOnceForApp
import com.intellij.llmInstaller.api.AiPluginCoreConstants
import com.intellij.llmInstaller.ui.hub.AIAssistantHubExtension
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.intellij.util.ThreeState
import java.time.Duration
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

@Service(Service.Level.APP)
class AIPromoWindowAdvisor(private val cs: CoroutineScope) {
  companion object {
    suspend fun getInstanceAsync(): AIPromoWindowAdvisor = serviceAsync<AIPromoWindowAdvisor>()

    private const val RUN_ONCE_ACTIVITY_ID: String = "llm.onboarding.window.launcher.v7"
    private const val FULL_RUN_ONCE_ACTIVITY_ID: String = "RunOnceActivity.$RUN_ONCE_ACTIVITY_ID"

    private val ACCEPTABLE_TIME_TO_SHOW: Duration = Duration.ofSeconds(8) // if calculation takes more than 8 seconds, we don't show the window
    private val ALLOWED_TIME_FOR_CURRENT_TASK: kotlin.time.Duration = 33.seconds // 33 seconds is a time we allow ourselves to wait for the calculation,
    // in case of timeout we retry

    private const val MAX_CALCULATION_ATTEMPTS: Int = 5 // we try to calculate "should we show" verdict a maximum of this number of times,
    // per session
    private const val MAX_PROMO_SHOW_ATTEMPTS: Int = 7 // we try to show the promo window a maximum of this number of times,
    // in total for all time
  }

  private val stateService: AIPromoWindowAdvisorStateService get() = AIPromoWindowAdvisorStateService.getInstance()

  private val calculationAttempt = AtomicInteger(0)
  private val reentrancyGuard = AtomicBoolean(false)
  /**
   * LAZY plus start() in init begins the calculation when the service is created. Every later
   * await shares this single result.
   */
  private val calculatedVerdict: Deferred<Boolean> = cs.async(start = CoroutineStart.LAZY) {
    log.info("Starting calculation of verdict for promo window")
    calculateInitialVerdict()
  }

  init {
    log.info("Advisor is initialized")
    calculatedVerdict.start()
  }

  fun maybeShowWindow(project: Project) {
    // Only the first call per session proceeds. Later calls return even if the first one ended
    // without showing anything.
    if (!reentrancyGuard.compareAndSet(false, true)) {
      log.debug("Attempt to call maybeShowWindow more than once")
      return
    }
    cs.launch {
      val start = System.currentTimeMillis()
      val verdict = calculatedVerdict.await()
      val remoteVerdict = promoRemoteRestrictionVerdict()
      val isAIAssistantInstalled = hasHubImplFromPlugin() // we check this after awaiting
      val projectVerdict = isPromoForbiddenProject(project)
      val end = System.currentTimeMillis()
      // The elapsed time covers awaiting the shared verdict plus the remote and project checks.
      // Being too slow skips this session without changing the stored state.
      val isCalculatedInAcceptableTime = Duration.ofMillis(end - start) <= ACCEPTABLE_TIME_TO_SHOW
      log.info("Calculated verdict in ${end - start} ms: $verdict, isCalculatedInAcceptableTime: $isCalculatedInAcceptableTime")
      log.info("Remote verdict: $remoteVerdict, isAIAssistantInstalled: $isAIAssistantInstalled")
      if (!isCalculatedInAcceptableTime) {
        log.info("Verdict calculation took too long, promo won't be shown")
        return@launch
      }
      // first check: some basic flags
      if (!verdict) {
        log.info("Verdict is false, promo won't be shown")
        return@launch
      }
      // second check: project verdict
      if (projectVerdict != null) {
        log.info("Project verdict is fatal: $projectVerdict, isFatal: ${projectVerdict.isFatal()}")
        if (projectVerdict.isFatal()) {
          updateStoredState(ThreeState.NO)
        }
        return@launch
      }
      // third check: remote restriction
      if (!remoteVerdict.isPositive()) {
        log.info("Promo was disabled remotely or internet is not available, skipping for now")
        return@launch // don't update any state
      }
      // fourth check: if the AI Assistant plugin is installed from the second launch on, never show again
      log.info("All checks are done, checking if AI Assistant is new")
      // This is counted only when every earlier check passed. An installed plugin seen on the
      // first such pass still shows the promo, and from the second pass on NO is stored.
      stateService.update { it.copy(lastMileAttempts = it.lastMileAttempts + 1) }
      if (isAIAssistantInstalled) {
        if (stateService.state.lastMileAttempts >= 2) {
          log.info("New enough AI Assistant is installed, skipping forever and ever")
          updateStoredState(ThreeState.NO)
          return@launch
        } else {
          log.info("New LLM plugin is installed, but it's <2nd launch, skipping this condition")
        }
      }

      actuallyShowPromoWindow(project)
    }
  }

  /**
   * An extension counts only if its class was loaded by the LLM plugin's class loader.
   */
  private fun hasHubImplFromPlugin(): Boolean = AIAssistantHubExtension.EP_NAME.extensionList.any {
    val loader = it.javaClass.classLoader as? PluginAwareClassLoader
    loader?.pluginId == AiPluginCoreConstants.LLM_PLUGIN_ID
  }

  private suspend fun calculateInitialVerdict(): Boolean {
    // The check uses ">", so a stored count equal to the maximum still passes. The count then
    // grows on every session that gets past this point, even when a stored verdict answers.
    if (stateService.state.attempts > MAX_PROMO_SHOW_ATTEMPTS) {
      return false // we tried to show it too many times already, and either it was already shown, or we don't want to show it at all
    }
    stateService.update { it.copy(attempts = it.attempts + 1) }
    getVerdictFromStored()?.let {
      log.info("Stored verdict: $it")
      return it
    }
    log.info("Verdict not found in stored state, trying to calculate it")
    return doLongStateComputation()
  }

  /**
   * wasShown wins over shouldShowNextTime. A null result means nothing has been decided yet.
   */
  private fun getVerdictFromStored(): Boolean? {
    val delayedState = stateService.state
    return if (delayedState.wasShown) {
      log.info("delayedState.wasShown")
      false
    }
    else if (delayedState.shouldShowNextTime == ThreeState.YES) {
      log.info("Previously calculated state believe that we should show promo window")
      true
    }
    else if (delayedState.shouldShowNextTime == ThreeState.NO) {
      log.info("We will never show the window")
      false
    }
    else null
  }

  private suspend fun doLongStateComputation(): Boolean {
    // The counter is read before incrementing, so calls 0 to 4 compute and the sixth call returns
    // false. Every retry below re-enters here, which bounds the recursion to
    // MAX_CALCULATION_ATTEMPTS per session.
    if (calculationAttempt.getAndIncrement() >= MAX_CALCULATION_ATTEMPTS) {
      log.info("Promo window calculation attempt limit reached")
      return false
    }
    log.info("Starting calculation attempt $calculationAttempt for promo window")
    val verdict = try {
      withTimeout(ALLOWED_TIME_FOR_CURRENT_TASK) {
        isPromoForbiddenGlobal(calculationAttempt.get())
      }
    }
    catch (e: TimeoutCancellationException) {
      log.warn("Verdict calculation took too long")
      delay(10.seconds) // wait a bit for the next calculation
      return doLongStateComputation() // retry
    }
    catch (ce: CancellationException) {
      throw ce
    }
    catch (t: Throwable) {
      log.warn("Failed to calculate verdict", t)
      delay(10.seconds) // wait a bit for the next calculation
      return doLongStateComputation() // retry
    }
    if (verdict?.isAllowedToRetryNow() == true) {
      // Some exotic verdicts can allow us to retry right now!
      log.info("Verdict $verdict is allowed to retry now, will try again")
      delay(10.seconds) // wait a bit for the next calculation, can be different reasons
      return doLongStateComputation()
    }
    // A null verdict means nothing forbids the promo and is stored as YES. A fatal one is stored
    // as NO. A non-fatal one becomes UNSURE, which is not persisted, so the next session computes
    // again.
    val threeStateVerdict = if (verdict == null) ThreeState.YES else if (verdict.isFatal()) ThreeState.NO else ThreeState.UNSURE
    updateStoredState(threeStateVerdict)
    return threeStateVerdict == ThreeState.YES
  }

  private fun updateStoredState(threeStateVerdict: ThreeState) {
    // UNSURE leaves any earlier stored verdict untouched.
    if (threeStateVerdict != ThreeState.UNSURE) {
      stateService.update { it.copy(shouldShowNextTime = threeStateVerdict) }
    }
  }

  private suspend fun actuallyShowPromoWindow(project: Project) {
    if (application.isHeadlessEnvironment) {
      log.info("Running in headless mode, skipping promo window")
      return
    }
    log.info("activity state: ${PropertiesComponent.getInstance().getBoolean(FULL_RUN_ONCE_ACTIVITY_ID, false)}")
    // The flag logged above and cleared by reset is FULL_RUN_ONCE_ACTIVITY_ID.
    runOnceForApp(RUN_ONCE_ACTIVITY_ID) {
      log.info("Going to show promo window")
      awaitWindowFocus(project)
      withContext(Dispatchers.EDT) {
        showPromoWindow(this@AIPromoWindowAdvisor, project)
      }
    }
  }

  private suspend fun awaitWindowFocus(project: Project): Boolean {
    return withContext(Dispatchers.EDT) {
      waitForWindowFocus(project)
    }
  }

  fun reset() {
    PropertiesComponent.getInstance().setValue(FULL_RUN_ONCE_ACTIVITY_ID, false)
    stateService.update { AIOnboardingPromoWindowAdvisorState() }
  }

  /**
   * reset runs first, then the state is overwritten with YES. This makes getVerdictFromStored
   * return true next session without computing.
   */
  fun forceShowNextTime() {
    reset()
    stateService.update {
      AIOnboardingPromoWindowAdvisorState().copy(shouldShowNextTime = ThreeState.YES, wasShown = false, attempts = 0)
    }
  }
}
