package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandles;

import org.graalvm.nativeimage.LogHandler;

/**
 * The module to unnamed bridge: facades that present a receiver of another module (or class loader) as the
 * facade type, each call going to the receiver through a method handle.
 */
abstract class ModuleToUnnamedBridge {

    /** The lookup the bridges bind their handles with; null when the facade types can't be seen from here. */
    static MethodHandles.Lookup methodHandleLookup() {
        try {
            // Loads LogHandler by name through this class's loader without initializing it. If the
            // loader cannot find it, the facade type is not visible from here and no lookup is
            // handed out.
            Class.forName(LogHandler.class.getName(), false, ModuleToUnnamedBridge.class.getClassLoader());
            return MethodHandles.lookup();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The LogHandler facade: log, flush and fatalError reach the receiver. */
    abstract static class ModuleToUnnamedLogHandler extends ModuleToUnnamedBridge implements LogHandler {
    }
}
