// Stand-in for the host platform's read-then-write action: the block runs under the read lock and either gives a value
// or asks for a write action, which then runs under the write lock.
package com.intellij.openapi.application

class ReadResult<T> internal constructor(internal val run: () -> T)

class ReadAndWriteScope internal constructor() {
  fun <T> value(value: T): ReadResult<T> = ReadResult { value }

  fun <T> writeAction(action: () -> T): ReadResult<T> = ReadResult { runWriteAction(action) }
}

suspend fun <T> readAndWriteAction(action: ReadAndWriteScope.() -> ReadResult<T>): T = readAction { ReadAndWriteScope().action() }.run()
