// Stand-in for the host platform's coroutine start on a lifetime off the UI thread.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

fun Lifetime.launchBackground(block: suspend CoroutineScope.() -> Unit): Job = launch(Dispatchers.Default, block)
