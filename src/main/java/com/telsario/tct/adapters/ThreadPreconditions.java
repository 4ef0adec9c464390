package com.telsario.tct.adapters;

/**
 * Hook for thread usage assertions; currently performs no checks.
 */
public class ThreadPreconditions {

    /**
     * The body is empty, so callers on any thread pass without error.
     */
    public static void checkOnMainThread() {
    }
}
