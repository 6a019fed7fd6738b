// Stand-in for the host platform's handle of a run's process; here its user data.
package com.intellij.execution.process

import com.intellij.openapi.util.UserDataHolderBase

open class ProcessHandler : UserDataHolderBase()
