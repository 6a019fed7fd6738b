package com.intellij.lang.typescript.compiler

/** The service can't answer for a file that no project of it imports. */
class FileOutsideOfImportGraphException : RuntimeException("The file is outside of the import graph")
