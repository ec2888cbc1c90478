// Test-host stand-in for the end of the app's process: FglRun calls System.exit(0) when its DVM
// ends, on onDestroy and on STOP. On a device that ends the app's process; in the test JVM it
// would end every test. ExitGuard turns an exit requested from FglRun into an ExitException (and
// counts it); any other exit (e.g. the test runner's own) goes through.
package com.torberex.stubs.shadows;

import java.security.Permission;

public final class ExitGuard extends SecurityManager {
    private static final String FGLRUN = "com.torberex.gma.vm.FglRun";
    private static volatile int exits;

    /** Thrown in place of FglRun's System.exit. */
    public static final class ExitException extends SecurityException {
        public final int status;

        ExitException(int status) {
            super("System.exit(" + status + ") from FglRun");
            this.status = status;
        }
    }

    private ExitGuard() {
    }

    /** Installs the guard once per JVM (Java 17 allows it with a warning). */
    @SuppressWarnings("removal")
    public static synchronized void install() {
        if (!(System.getSecurityManager() instanceof ExitGuard)) {
            System.setSecurityManager(new ExitGuard());
            // A thread that FglRun ends by exiting ends quietly, as with the process.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                if (e instanceof ExitException) {
                    return;
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                } else {
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    e.printStackTrace();
                }
            });
        }
    }

    /** How many exits FglRun has requested in this JVM. */
    public static int getExits() {
        return exits;
    }

    @Override
    public void checkExit(int status) {
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (e.getClassName().startsWith(FGLRUN)) {
                exits++;
                throw new ExitException(status);
            }
        }
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
