// Stand-in for the remote-development model of a run configuration the backend offers: whether it runs, whether on the
// default target, and the signal that asks the backend to run it with an executor (by id).
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Signal

class CodeWithMeRunConfigurationModel(val canRun: Boolean, val canRunDefaultTarget: Boolean) {
  val run = Signal<String>()
}
