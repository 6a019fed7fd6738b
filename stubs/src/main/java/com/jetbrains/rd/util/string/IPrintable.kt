// Stand-in for the reactive framework's printable objects, and the printing of any value.
package com.jetbrains.rd.util.string

interface IPrintable {
  fun print(printer: PrettyPrinter)
}

/** Prints a printable by its own print, a string quoted, a list element by element, anything else by toString. */
fun Any?.print(printer: PrettyPrinter) {
  when (this) {
    null -> printer.print("<null>")
    is IPrintable -> print(printer)
    is String -> printer.print("\"$this\"")
    is List<*> -> {
      printer.print("[")
      forEachIndexed { i, e -> if (i > 0) printer.print(", "); e.print(printer) }
      printer.print("]")
    }
    else -> printer.print(toString())
  }
}

/** The value as its print gives it. */
fun Any?.printToString(): String = PrettyPrinter().also { print(it) }.toString()
