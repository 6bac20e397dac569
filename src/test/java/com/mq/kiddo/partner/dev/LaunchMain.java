/*
 * Runs LaunchApp through JUnitCore and prints each failure's stack trace to standard error. It
 * exits with 0 on success and 1 otherwise, so a shell can test the result.
 */
package com.mq.kiddo.partner.dev;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command: runs LaunchApp (the app under Robolectric, against the backend stand-in)
 * and exits with its outcome.
 */
public class LaunchMain {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
