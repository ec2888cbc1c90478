// Stand-in for the native library of com.torberex.gma.vm.FglRun (the embedded DVM), which this
// project cannot have: a Robolectric shadow that replaces FglRun's static initializer (the
// System.loadLibrary call) and its native methods. main runs the DVM stand-in in-process
// (com.torberex.stubs.dvm.DvmStandIn) on the program <applicationPath>/<applicationName> with the
// given environment; stop ends it; the debugger calls record their effect. It also installs
// ExitGuard, so FglRun's System.exit does not end the test JVM.
package com.torberex.stubs.shadows;

import com.torberex.stubs.dvm.DvmStandIn;

import java.io.File;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowService;

@Implements(className = "com.torberex.gma.vm.FglRun")
public class ShadowFglRun extends ShadowService {
    private static volatile boolean debuggerAttached;
    private static volatile int interrupts;

    @Implementation
    protected static void __staticInitializer__() {
        ExitGuard.install();
    }

    @Implementation
    protected static int main(String fglDirPath, String vmLogsCachePath, String applicationPath, String applicationName,
            List<String> parameters, List<String> environmentVariables) {
        return DvmStandIn.run(new File(applicationPath, applicationName).getPath(), environmentVariables);
    }

    @Implementation
    protected static void stop() {
        DvmStandIn.stopAll();
    }

    @Implementation
    protected static void attachDebugger() {
        debuggerAttached = true;
    }

    @Implementation
    protected static void detachDebugger() {
        debuggerAttached = false;
    }

    @Implementation
    protected static void interruptDebugger() {
        interrupts++;
    }

    /** Whether a debugger is attached (attachDebugger, not yet detachDebugger). */
    public static boolean isDebuggerAttached() {
        return debuggerAttached;
    }

    /** How many times interruptDebugger was called. */
    public static int getInterrupts() {
        return interrupts;
    }

    @Resetter
    public static void reset() {
        debuggerAttached = false;
        interrupts = 0;
    }
}
