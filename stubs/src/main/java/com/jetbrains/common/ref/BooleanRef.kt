// Stand-in for the licence library's holder of a value under a key.
package com.jetbrains.common.ref

class BooleanRef<T>(val key: Long, @Volatile var value: T)
