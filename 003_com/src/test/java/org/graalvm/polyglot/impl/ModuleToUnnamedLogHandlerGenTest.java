/*
 * Tests the generated LogHandler bridge. A call on the bridge must reach the wrapped receiver, and
 * a null or wrong-typed receiver must fail. The first test records the receiver's calls in a list
 * and compares the order; the second test checks the exception types.
 */
package org.graalvm.polyglot.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.graalvm.nativeimage.LogHandler;
import org.graalvm.nativeimage.c.type.CCharPointer;
import org.graalvm.word.UnsignedWord;
import org.junit.jupiter.api.Test;

class ModuleToUnnamedLogHandlerGenTest {
    @Test
    void callsReachTheReceiver() {
        List<String> calls = new ArrayList<>();
        LogHandler receiver = new LogHandler() {
            public void log(CCharPointer bytes, UnsignedWord length) { calls.add("log"); }
            public void flush() { calls.add("flush"); }
            public void fatalError() { calls.add("fatalError"); }
        };
        // The receiver is a plain anonymous LogHandler, so each call on the bridge shows up as one
        // entry in calls.
        LogHandler bridge = new ModuleToUnnamedLogHandlerGen(receiver);
        // The null arguments pass straight to the receiver, which does not read them.
        bridge.log(null, null);
        bridge.flush();
        bridge.fatalError();
        assertEquals(List.of("log", "flush", "fatalError"), calls);
    }

    @Test
    void nullReceiverAndForeignReceiverFail() {
        // A null receiver is refused at construction.
        assertThrows(NullPointerException.class, () -> new ModuleToUnnamedLogHandlerGen(null));
        // A String receiver fails with ClassCastException by the time flush is called, whether at
        // construction or at the call itself.
        assertThrows(ClassCastException.class, () -> new ModuleToUnnamedLogHandlerGen("not a handler").flush());
    }
}
