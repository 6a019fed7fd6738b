/*
 * Forwards LogHandler calls from this bridge subclass to a receiver object through method handles
 * that are resolved once, at class initialization, from the lookup returned by
 * methodHandleLookup(). The LogHandler type is found by name through that lookup. Each override
 * invokes its handle on the receiver and rethrows any throwable unchanged. When the lookup is
 * null, HANDLES stays null.
 */
package org.graalvm.polyglot.impl;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Objects;

import org.graalvm.nativeimage.LogHandler;
import org.graalvm.nativeimage.c.type.CCharPointer;
import org.graalvm.word.UnsignedWord;

/**
 * The module to unnamed bridge facility implementation for LogHandler facade.
 */
final class ModuleToUnnamedLogHandlerGen extends org.graalvm.polyglot.impl.ModuleToUnnamedBridge.ModuleToUnnamedLogHandler {

    final Object receiver;

    private static Handles HANDLES;
    static {
        MethodHandles.Lookup lookup = methodHandleLookup();
        if (lookup != null) {
            try {
                HANDLES = new Handles(lookup);
            } catch (ReflectiveOperationException e) {
                // Any failure to resolve a method becomes an InternalError, which makes
                // initialization of this class fail.
                throw new InternalError("Failed to initialize method handles for module bridge.", e);
            }
        } else {
            HANDLES = null;
        }
    }

    static final class Handles {
        private final MethodHandle flushHandle;
        private final MethodHandle fatalErrorHandle;
        private final MethodHandle logHandle;

        Handles(MethodHandles.Lookup lookup) throws ReflectiveOperationException {
            // The class is resolved by name relative to the lookup, so the handles target the
            // LogHandler type visible to that lookup.
            Class<?> typeLogHandler = lookup.findClass(LogHandler.class.getName());
            fatalErrorHandle = lookup.findVirtual(typeLogHandler, "fatalError",
                            MethodType.methodType(void.class, List.of()));
            flushHandle = lookup.findVirtual(typeLogHandler, "flush",
                            MethodType.methodType(void.class, List.of()));
            logHandle = lookup.findVirtual(typeLogHandler, "log",
                            MethodType.methodType(void.class, List.of(CCharPointer.class, UnsignedWord.class)));
        }
    }

    public ModuleToUnnamedLogHandlerGen(Object receiver) {
        // A null receiver is rejected here rather than at the first forwarded call.
        this.receiver = Objects.requireNonNull(receiver);
    }

    @Override
    public void fatalError() {
        try {
            // invoke, not invokeExact, adapts the Object receiver to the handle's receiver type,
            // so a receiver of the wrong type fails with ClassCastException.
            HANDLES.fatalErrorHandle.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public void flush() {
        try {
            HANDLES.flushHandle.invoke(receiver);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @Override
    public void log(CCharPointer bytes, UnsignedWord length) {
        try {
            HANDLES.logHandle.invoke(receiver, bytes, length);
        } catch (Throwable t) {
            throw handleException(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException handleException(Throwable t) throws T {
        // Generic erasure makes this cast unchecked, so checked exceptions pass through unwrapped.
        // The declared return type lets callers write "throw handleException(t)".
        throw (T) t;
    }
}
