package com.jetbrains.rdserver.lux.util

import java.util.concurrent.atomic.AtomicInteger

/** How many holds are on the flush watchdogs; while one is on, none starts or inspects. */
internal val flushWatchdogHolds = AtomicInteger()

/** 0 when a watchdog may start: no hold is on. */
internal fun flushGate(): Int = flushWatchdogHolds.get()

/** 0 when a watchdog must skip its inspection: a hold is on. */
internal fun inspectGate(): Int = if (flushWatchdogHolds.get() == 0) 1 else 0
