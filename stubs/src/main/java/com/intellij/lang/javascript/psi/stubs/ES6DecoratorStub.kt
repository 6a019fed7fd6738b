// Stand-in for the JavaScript plugin's stub of a ES6Decorator.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.ES6Decorator

interface ES6DecoratorStub : JSStubElement<ES6Decorator>
