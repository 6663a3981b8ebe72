/*
 * Starts the application with the Pravega sink and drives the sink bean directly through
 * handleBatch, then reads the stream back with the Pravega client to check content and order. Each
 * case sets the transaction property before looking up the bean and writes to its own stream.
 * Afterwards the instance is destroyed, and a further batch on the same object must fail.
 */
package io.debezium.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.fail;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import io.debezium.server.pravega.PravegaChangeConsumer;
import io.pravega.client.ClientConfig;
import io.pravega.client.EventStreamClientFactory;
import io.pravega.client.admin.ReaderGroupManager;
import io.pravega.client.stream.EventStreamReader;
import io.pravega.client.stream.ReaderConfig;
import io.pravega.client.stream.ReaderGroupConfig;
import io.pravega.client.stream.Stream;
import io.pravega.client.stream.impl.ByteArraySerializer;
import io.quarkus.arc.Arc;
import io.quarkus.arc.InstanceHandle;
import io.quarkus.runner.ApplicationImpl;

/**
 * The Pravega sink delivering to the real server, plain and in transactions.
 */
class PravegaChangeConsumerTest {

    /**
     * A scope new to each run, so streams left by earlier runs cannot add events to what this run
     * reads.
     */
    private static final String SCOPE = "test" + System.nanoTime();
    /**
     * Same controller address as the sink's config, so the reader sees the scope the sink writes
     * to.
     */
    private static final ClientConfig CLIENT_CONFIG = ClientConfig.builder().controllerURI(URI.create("tcp://127.0.0.1:9090")).build();

    private static ApplicationImpl application;

    @BeforeAll
    static void start() {
        application = TestSupport.start(Map.of("debezium.sink.type", "pravega", "debezium.source.file", "target/no-events.json",
                "debezium.sink.pravega.scope", SCOPE, "debezium.sink.pravega.controller.uri", "tcp://127.0.0.1:9090"));
    }

    @AfterAll
    static void stop() {
        application.stop();
    }

    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void deliversABatchToTheStreamOfItsDestination(boolean transaction) throws Exception {
        // Set before the bean lookup; each case names its own stream, customers-false or
        // customers-true, so the two cases never read each other's events.
        System.setProperty("debezium.sink.pravega.transaction", String.valueOf(transaction));
        String destination = "customers-" + transaction;
        InstanceHandle<PravegaChangeConsumer> handle = Arc.container().instance("pravega");
        PravegaChangeConsumer sink = handle.get();
        TestSupport.Committer committer = new TestSupport.Committer();

        sink.handleBatch(TestSupport.events(destination), committer);

        // The batch of two events must be fully committed before the stream is read.
        committer.assertAllDelivered(2);
        try (ReaderGroupManager groups = ReaderGroupManager.withScope(SCOPE, CLIENT_CONFIG);
                EventStreamClientFactory factory = EventStreamClientFactory.withScope(SCOPE, CLIENT_CONFIG)) {
            // A reader group named after the destination with default settings, which reads the
            // stream from its start, so the first event read is the first written.
            groups.createReaderGroup(destination, ReaderGroupConfig.builder().stream(Stream.of(SCOPE, destination)).build());
            try (EventStreamReader<byte[]> reader = factory.createReader("reader", destination, new ByteArraySerializer(), ReaderConfig.builder().build())) {
                assertArrayEquals("{\"id\":1}".getBytes(StandardCharsets.UTF_8), next(reader));
                assertArrayEquals("{\"id\":2}".getBytes(StandardCharsets.UTF_8), next(reader));
            }
        }

        // After the instance is destroyed, the same object must reject a batch with a
        // RuntimeException.
        handle.destroy();
        assertThrows(RuntimeException.class, () -> sink.handleBatch(TestSupport.events(destination), new TestSupport.Committer()));
    }

    private static byte[] next(EventStreamReader<byte[]> reader) {
        // Polls up to 30 times with a 1000 ms timeout each, about 30 seconds in all; a read that
        // times out yields a null event and another try.
        for (int i = 0; i < 30; i++) {
            byte[] event = reader.readNextEvent(1000).getEvent();
            if (event != null) {
                return event;
            }
        }
        // fail always throws, so the generic return only satisfies the compiler.
        return fail("no event read");
    }
}
