package io.quarkus.runner;

import io.quarkus.runtime.Quarkus;

import sun.misc.Signal;

/**
 * The jar's main class: runs the application until it is stopped.
 */
public class GeneratedMain {

    public static void main(String[] args) {
        // SIGTERM asks the main thread to stop the application and exit with code 0, rather than
        // ending the JVM from its shutdown hooks with the signal's exit code.
        Signal.handle(new Signal("TERM"), signal -> Quarkus.asyncExit(0));
        Quarkus.run(args);
    }
}
