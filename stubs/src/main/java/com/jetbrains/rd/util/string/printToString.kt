// Stand-in for the reactive framework's printing of any value: printable ones print themselves, others as toString.
package com.jetbrains.rd.util.string

fun Any?.printToString(): String = if (this is IPrintable) PrettyPrinter().also { print(it) }.toString() else toString()
