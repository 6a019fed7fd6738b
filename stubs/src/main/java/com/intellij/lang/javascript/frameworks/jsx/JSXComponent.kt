// Stand-in for the JavaScript plugin's component a JSX tag stands for.
package com.intellij.lang.javascript.frameworks.jsx

interface JSXComponent
