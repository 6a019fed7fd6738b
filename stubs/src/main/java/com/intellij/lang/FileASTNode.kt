// Stand-in for the host platform's root node of a file's syntax tree.
package com.intellij.lang

interface FileASTNode : ASTNode
