// Stand-in for the JavaScript plugin's node type of an ActionScript attribute list.
package com.intellij.lang.javascript.types

class ActionScriptAttributeListElementType : JSAttributeListElementType("ACTIONSCRIPT_ATTRIBUTE_LIST")
