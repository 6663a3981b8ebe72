/*
 * Starts the application with the Pulsar sink against a real broker, a stream name mapper that
 * prefixes "mapped.", a fixed key for null-keyed events and a 20000 timeout. Each case picks a
 * producer batcher type through a system property and sends two events through handleBatch. It
 * reads them back from the mapped topic, then checks that the destroyed sink refuses more work.
 */
package io.debezium.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.pulsar.client.api.Message;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import io.debezium.server.pulsar.PulsarChangeConsumer;
import io.quarkus.arc.Arc;
import io.quarkus.arc.InstanceHandle;
import io.quarkus.runner.ApplicationImpl;

/**
 * The Pulsar sink taken from the container, with its settings from config and a stream name mapper
 * bean, delivering to the real broker.
 */
class PulsarChangeConsumerTest {

    private static ApplicationImpl application;

    @BeforeAll
    static void start() {
        // Set before start, so the mapper is in place before the sink bean is first used.
        TestSupport.mapper = topic -> "mapped." + topic;
        application = TestSupport.start(Map.of("debezium.sink.type", "pulsar", "debezium.sink.pulsar.client.serviceUrl", TestSupport.PULSAR_URL,
                "debezium.source.file", "target/no-events.json", "debezium.sink.pulsar.null.key", "no-key", "debezium.sink.pulsar.timeout", "20000"));
    }

    @AfterAll
    static void stop() {
        application.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = { "DEFAULT", "KEY_BASED" })
    void deliversABatchToTheMappedTopic(String batcherBuilder) throws Exception {
        System.setProperty("debezium.sink.pulsar.producer.batcherBuilder", batcherBuilder);
        // A fresh topic per case and run, so the two reads cannot pick up each other's messages.
        String destination = "pulsar.customers." + System.nanoTime();
        InstanceHandle<PulsarChangeConsumer> handle = Arc.container().instance("pulsar");
        PulsarChangeConsumer sink = handle.get();
        TestSupport.Committer committer = new TestSupport.Committer();

        sink.handleBatch(TestSupport.events(destination), committer);

        committer.assertAllDelivered(2);
        List<Message<byte[]>> messages = TestSupport.readPulsar("persistent://public/default/mapped." + destination, 2);
        assertEquals("k1", messages.get(0).getKey());
        assertEquals("{\"id\":1}", new String(messages.get(0).getValue(), StandardCharsets.UTF_8));
        // The second event has a null key and is sent with the configured null.key value.
        assertEquals("no-key", messages.get(1).getKey());
        assertEquals("{\"id\":2}", new String(messages.get(1).getValue(), StandardCharsets.UTF_8));

        handle.destroy();
        assertThrows(RuntimeException.class, () -> sink.handleBatch(TestSupport.events(destination), new TestSupport.Committer()));
    }
}
