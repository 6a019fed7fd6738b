package com.intellij.lang.javascript.service

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand
import com.intellij.openapi.progress.ProgressIndicator

/** What a batch of commands does with each answer, and what it gives back when the batch is done. */
interface JSLanguageServiceCommandsCallBack<Answer, Result> {
  val willAcceptAnswer: Boolean

  fun handleAnswer(answer: Answer)

  val answerNotification: Result
}

/** Sends [commands] one after another, until [indicator] is cancelled; each answer goes to [callBack] while it accepts answers. */
suspend fun <Result> JSLanguageServiceQueue.processCommands(
  commands: List<JSLanguageServiceCommand>,
  callBack: JSLanguageServiceCommandsCallBack<JSLanguageServiceAnswer, Result>,
  indicator: ProgressIndicator?,
): Result {
  for (command in commands) {
    // Checked before each command, so a command already sent still runs to its answer.
    if (indicator?.isCanceled == true) break
    // A command without an answer is skipped and the loop goes on.
    val answer = execute(command)?.answer
    // Read again for each answer, so the callback can stop taking answers midway while later
    // commands are still sent.
    if (answer != null && callBack.willAcceptAnswer) callBack.handleAnswer(answer)
  }
  // Given even after cancellation or when no answer was taken.
  return callBack.answerNotification
}
