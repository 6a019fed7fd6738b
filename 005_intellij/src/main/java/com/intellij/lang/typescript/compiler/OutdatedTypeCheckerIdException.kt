package com.intellij.lang.typescript.compiler

/** A type the service handed out belongs to a type checker that has since been replaced. */
class OutdatedTypeCheckerIdException : RuntimeException("The type checker id is outdated")
