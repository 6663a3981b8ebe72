/*
 * Runs the program in a separate JVM on the test class path, with settings passed as -D system
 * properties, and judges it by its merged output and exit code. The failure cases wait for the
 * process to end on its own. The shutdown case waits for a startup line, then asks the process to
 * terminate and checks that stopping exits with 0, logs the client closing and logs no error.
 */
package io.debezium.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program run as a user runs it, in its own process.
 */
class MainTest {

    /**
     * System properties must precede the main class name to reach the child JVM, so they go
     * between the port setting and the class; stderr is merged into stdout so logged errors appear
     * in the same stream.
     */
    private static Process start(String... settings) throws Exception {
        List<String> command = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"),
                "-Dquarkus.http.port=" + TestSupport.HTTP_PORT));
        command.addAll(List.of(settings));
        command.add("io.quarkus.runner.GeneratedMain");
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private static String output(Process process) throws Exception {
        // Fails if the process still runs after 60 seconds; the output is read only once it has
        // exited.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        return new String(process.getInputStream().readAllBytes());
    }

    @Test
    void unsetOrUnknownSinkTypeStopsTheStart() throws Exception {
        Process unset = start();
        assertTrue(output(unset).contains("No sink type is set"));
        assertEquals(1, unset.exitValue());

        Process unknown = start("-Ddebezium.sink.type=kafka");
        assertTrue(output(unknown).contains("No sink of the type 'kafka'"));
        assertEquals(1, unknown.exitValue());
    }

    @Test
    void sigtermStopsTheServerCleanly(@TempDir Path dir) throws Exception {
        Process server = start("-Ddebezium.sink.type=pulsar", "-Ddebezium.sink.pulsar.client.serviceUrl=" + TestSupport.PULSAR_URL,
                "-Ddebezium.source.file=" + dir.resolve("events.json"));
        BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream()));
        StringBuilder output = new StringBuilder();
        // Reads until a line containing "instantiated" appears, keeping earlier lines for failure
        // messages; if the process dies first, readLine returns null, the loop ends, and the
        // exit-code check below fails showing the collected output.
        for (String line = reader.readLine(); line != null && !line.contains("instantiated"); line = reader.readLine()) {
            output.append(line).append('\n');
        }

        // destroy requests normal termination, SIGTERM on Unix, which GeneratedMain's TERM handler
        // answers, hence the expected exit code 0.
        server.toHandle().destroy();

        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        // The remaining lines are drained after exit, so the shutdown log is part of each
        // assertion message.
        reader.lines().forEach(line -> output.append(line).append('\n'));
        assertEquals(0, server.exitValue(), output.toString());
        assertTrue(output.toString().contains("Client closing"), output.toString());
        assertFalse(output.toString().contains("ERROR"), output.toString());
    }
}
