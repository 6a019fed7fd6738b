// Stand-in for the host platform's command-based action, which an intention action may wrap.
package com.intellij.modcommand

interface ModCommandAction
