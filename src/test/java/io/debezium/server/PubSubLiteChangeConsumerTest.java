/*
 * Starts a separate server process, stubs.PubSubLiteServer, on port 17070 and points the Pub/Sub
 * Lite sink's endpoint at it. That process prints one tab-separated line per accepted message:
 * topic path, ordering key and payload. Each case calls handleBatch directly and reads those lines
 * back in order. The server starts before the application and is destroyed after it stops.
 */
package io.debezium.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import io.debezium.server.pubsub.PubSubLiteChangeConsumer;
import io.quarkus.arc.Arc;
import io.quarkus.arc.InstanceHandle;
import io.quarkus.runner.ApplicationImpl;

/**
 * The Pub/Sub Lite sink with its own publishers, pointed at the service stand-in.
 */
class PubSubLiteChangeConsumerTest {

    private static Process server;
    private static BufferedReader accepted;
    private static ApplicationImpl application;

    @BeforeAll
    static void start() throws Exception {
        server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "stubs.PubSubLiteServer", "17070").start();
        // readLine below blocks until the server has printed the next accepted message.
        accepted = new BufferedReader(new InputStreamReader(server.getInputStream()));
        application = TestSupport.start(Map.of("debezium.sink.type", "pubsublite", "debezium.source.file", "target/no-events.json",
                "debezium.sink.pubsublite.project.id", "test-project", "debezium.sink.pubsublite.region", "europe-west1-b",
                "debezium.sink.pubsublite.endpoint", "localhost:17070"));
    }

    @AfterAll
    static void stop() {
        application.stop();
        server.destroy();
    }

    @ParameterizedTest
    @CsvSource({ "true, k1, default", "false, '', ''" })
    void deliversABatchToTheTopicOfItsDestination(boolean ordering, String firstKey, String secondKey) throws Exception {
        // Set before the bean lookup; with ordering on, the keyed event keeps k1 and the
        // null-keyed one gets default, with it off both keys are empty, and each case has its own
        // topic.
        System.setProperty("debezium.sink.pubsublite.ordering.enabled", String.valueOf(ordering));
        String destination = "lite-customers-" + ordering;
        InstanceHandle<PubSubLiteChangeConsumer> handle = Arc.container().instance("pubsublite");
        TestSupport.Committer committer = new TestSupport.Committer();

        handle.get().handleBatch(TestSupport.events(destination), committer);

        committer.assertAllDelivered(2);
        // Built from project, region and destination, for example
        // projects/test-project/locations/europe-west1-b/topics/lite-customers-true.
        String topic = "projects/test-project/locations/europe-west1-b/topics/" + destination;
        // A limit of -1 keeps every field, including empty ones, so a line with an empty key still
        // splits into exactly three parts.
        assertEquals(List.of(topic, firstKey, "{\"id\":1}"), List.of(accepted.readLine().split("\t", -1)));
        assertEquals(List.of(topic, secondKey, "{\"id\":2}"), List.of(accepted.readLine().split("\t", -1)));
        handle.destroy();
    }
}
