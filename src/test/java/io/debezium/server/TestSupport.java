/*
 * Starts the Quarkus application in-process for tests and supplies the test doubles it should
 * inject, and offers helpers to feed a sink and check what it delivered. A test puts its doubles
 * in the static fields mapper and publisherBuilder, then calls start. ArC obtains its beans from
 * getComponents, which wraps each non-null field as a singleton bean. events builds input batches,
 * Committer records what a sink reports back for one batch, and readPulsar reads back what reached
 * a local Pulsar broker.
 */
package io.debezium.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jakarta.enterprise.inject.Any;
import jakarta.enterprise.inject.Default;

import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.SubscriptionInitialPosition;

import io.debezium.engine.ChangeEvent;
import io.debezium.engine.DebeziumEngine.RecordCommitter;
import io.debezium.server.pubsub.PubSubLiteChangeConsumer;
import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.CurrentContextFactory;
import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.setup.Singleton_Bean;
import io.quarkus.runner.ApplicationImpl;

/**
 * Starts the application with test settings, and registers the beans a test sets before the start.
 */
public class TestSupport implements ComponentsProvider {

    /**
     * Each start sets this as quarkus.http.port before the given settings.
     */
    public static final int HTTP_PORT = 18080;
    public static final String PULSAR_URL = "pulsar://127.0.0.1:6650";

    public static StreamNameMapper mapper;
    public static PubSubLiteChangeConsumer.PublisherBuilder publisherBuilder;

    public static ApplicationImpl start(Map<String, String> settings) {
        // The settings are applied after this line, so a settings entry for quarkus.http.port
        // replaces this port.
        System.setProperty("quarkus.http.port", String.valueOf(HTTP_PORT));
        // System properties are global to the JVM and nothing here removes them, so a key set for
        // one test is still set for the tests that run after it.
        settings.forEach(System::setProperty);
        ApplicationImpl application = new ApplicationImpl();
        application.start(new String[0]);
        return application;
    }

    @Override
    public Components getComponents(CurrentContextFactory currentContextFactory) {
        List<InjectableBean<?>> beans = new ArrayList<>();
        if (mapper != null) {
            // The lambda reads the static field when the bean is created, so the bean holds
            // whatever instance mapper refers to at that moment.
            beans.add(new Singleton_Bean("testMapper", mapper.getClass(), Set.of(Default.Literal.INSTANCE, Any.Literal.INSTANCE),
                    creationalContext -> mapper, StreamNameMapper.class));
        }
        if (publisherBuilder != null) {
            // This bean carries the CustomConsumerBuilder_ArcAnnotationLiteral qualifier and not
            // Default, so only injection points with that qualifier receive it.
            beans.add(new Singleton_Bean("testPublisherBuilder", publisherBuilder.getClass(),
                    Set.of(CustomConsumerBuilder_ArcAnnotationLiteral.INSTANCE, Any.Literal.INSTANCE), creationalContext -> publisherBuilder,
                    PubSubLiteChangeConsumer.PublisherBuilder.class));
        }
        // Only the list of beans is filled; every other argument is empty.
        return new Components(beans, List.of(), List.of(), Set.of(), Map.of(), List::of, Map.of(), Set.of(), Map.of());
    }

    /**
     * Two change events for a destination, the second without a key.
     */
    public static List<ChangeEvent<Object, Object>> events(String destination) {
        // Both events have the same destination, and their values are JSON strings rather than
        // parsed objects.
        return List.of(new Event("k1", "{\"id\":1}", destination), new Event(null, "{\"id\":2}", destination));
    }

    /**
     * Reads the given number of messages from a Pulsar topic, from its start.
     */
    public static List<Message<byte[]>> readPulsar(String topic, int count) throws Exception {
        List<Message<byte[]>> messages = new ArrayList<>();
        try (PulsarClient client = PulsarClient.builder().serviceUrl(PULSAR_URL).build();
                Consumer<byte[]> consumer = client.newConsumer().topic(topic).subscriptionName("test")
                        .subscriptionInitialPosition(SubscriptionInitialPosition.Earliest).subscribe()) {
            while (messages.size() < count) {
                // Each receive waits up to 30 seconds and gives null if nothing arrives, which
                // fails the assertion with the index; with count 2 and a single message on the
                // topic, the failure reads "message 1 of" and the topic.
                Message<byte[]> message = consumer.receive(30, TimeUnit.SECONDS);
                assertNotNull(message, "message " + messages.size() + " of " + topic);
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * The record's accessors key(), value() and destination() implement the three methods of
     * ChangeEvent.
     */
    private record Event(Object key, Object value, String destination) implements ChangeEvent<Object, Object> {
    }

    /**
     * Counts what a sink marks.
     */
    public static class Committer implements RecordCommitter<ChangeEvent<Object, Object>> {

        /**
         * Both counters start at zero and only the two marking methods increment them.
         */
        int processed;
        int finished;

        @Override
        public void markProcessed(ChangeEvent<Object, Object> record) {
            processed++;
        }

        @Override
        public void markBatchFinished() {
            finished++;
        }

        /**
         * Expects one markProcessed call per record and exactly one markBatchFinished call, so it
         * fits a single handleBatch call; a sink given events(...) once passes
         * assertAllDelivered(2).
         */
        public void assertAllDelivered(int records) {
            assertEquals(records, processed);
            assertEquals(1, finished);
        }
    }
}
