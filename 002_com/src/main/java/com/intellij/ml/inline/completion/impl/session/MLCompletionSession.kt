package com.intellij.ml.inline.completion.impl.session

import com.intellij.codeInsight.inline.completion.InlineCompletionRequest
import com.intellij.codeInsight.inline.completion.session.InlineCompletionSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.annotations.VisibleForTesting

/**
 * This class represents session of ML completion.
 *
 * The purpose of ML completion session is to stash the PSI once per completion session and
 * reuse that PSI for later feature requests.
 *
 * ML completion session is created as additional unit of data tied to the current [InlineCompletionSession].
 * After creation it is available in any thread, so this class should be thread safe.
 *
 * The [InlineCompletionSession] or more precisely the [InlineCompletionRequest] stores this ML session via
 * user data, see [SESSION_KEY].
 *
 * The lifespan of an ML session is an [InlineCompletionSession] lifespan. This means
 * that if the session was invalidated (file was modified, document was changed or ML session disposed) then
 * clients should create a new session if necessary.
 */
class MLCompletionSession private constructor(
  @field:VisibleForTesting
  val editor: Editor,

  /**
   * Stashed file at moment of creation of the ML session.
   *
   * Even after acquiring the position via [getPosition], later a [file] could be used to know psi. This is useful when
   * new psi elements are created to compute features, but context for features like local scopes should remain
   * referencing an old completely valid psi element. Usually using [getPosition] is enough, but for those extreme cases
   * [file] can be used as well.
   */
  @field:VisibleForTesting
  val file: PsiFile,

  private val isDisposed: () -> Boolean,
) {

  /**
   * Stamps are captured once at construction; any later document or PSI edit changes them and
   * makes isValid return false.
   */
  private val initialState: State = captureState()

  /**
   * Held in an AtomicReference because the session is read from any thread after creation.
   */
  private val myPosition: AtomicReference<PsiElement?> = AtomicReference(null)

  /**
   * Returns stashed PSI element of completion position.
   */
  fun getPosition(): PsiElement? = myPosition.get()

  @RequiresReadLock
  internal fun initializePosition(position: PsiElement) {
    // Position must be set under read access so the element is consistent with the stashed file.
    ThreadingAssertions.assertReadAccess()

    myPosition.set(position)
  }

  /**
   * Whether that [PsiElement] and file itself still valid.
   *
   * It means that ML completion session is considered to be valid while neither document nor PSI file was changed
   * and the session is not disposed.
   */
  @RequiresReadLock
  fun isValid(): Boolean {
    ThreadingAssertions.assertReadAccess()

    // Disposal is checked first so a disposed session is invalid without reading stamps.
    if (isDisposed() || captureState() != initialState || !file.isValid) return false

    // A session whose position was never initialized stays valid as long as the file and stamps
    // are unchanged.
    return getPosition()?.isValid ?: true
  }


  private fun captureState(): State = State(editor.document.modificationStamp, file.modificationStamp)

  /**
   * Snapshot of "version" of PSI and document.
   */
  private data class State(val documentStamp: Long, val fileStamp: Long)


  companion object {
    private val LOG: Logger = thisLogger()

    private val SESSION_KEY: Key<MLCompletionSession> = Key.create("ml.inline.completion.session")


    /**
     * Creates ML completion session if it is possible.
     *
     * I.e. this is done only if [InlineCompletionSession] is available at the moment of invocation at [editor].
     *
     * @see [MLCompletionSession]
     */
    @RequiresReadLock
    internal fun createIfPossible(editor: Editor): MLCompletionSession? {
      ThreadingAssertions.assertReadAccess()

      val session = getAliveInlineCompletionSession(editor) ?: return null

      val request = session.request
      // A second call within the same request overwrites the stored session rather than reusing
      // it.
      if (request.getUserData(SESSION_KEY) != null) {
        LOG.trace("ML completion session is already initialized. It will be replaced.")
      }

      // The disposal check is passed as a function reference so isValid sees the context's current
      // state, not its state at creation.
      return MLCompletionSession(editor, request.file, session.context::isDisposed)
        .also { request.putUserData(SESSION_KEY, it) }
    }

    /**
     * Returns existing ML completion session if it was created in current [InlineCompletionSession].
     */
    fun getOrNull(editor: Editor): MLCompletionSession? {
      val session = getAliveInlineCompletionSession(editor) ?: return null

      return session.request.getUserData(SESSION_KEY)
    }

    // A disposed inline completion context is treated the same as no session, so neither creation
    // nor lookup succeeds for it.
    private fun getAliveInlineCompletionSession(editor: Editor): InlineCompletionSession? =
      InlineCompletionSession.getOrNull(editor)?.takeIf { !it.context.isDisposed }
  }

}
