// Stand-in for the JSON plugin's PSI value: a JSON value of a parsed file.
package com.intellij.json.psi

interface JsonValue
