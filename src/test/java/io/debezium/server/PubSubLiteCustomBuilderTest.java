/*
 * Replaces the Pub/Sub Lite publishers with in-memory RecordingPublisher objects through
 * TestSupport.publisherBuilder, set before the application starts. The builder records each topic
 * it is asked for and returns a publisher that fails every publish when the topic is "failing".
 * The test checks that one publisher serves a whole batch, that a failed delivery commits nothing,
 * and that destroying the sink terminates its publishers.
 */
package io.debezium.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.api.core.AbstractApiService;
import com.google.api.core.ApiFuture;
import com.google.api.core.ApiFutures;
import com.google.api.core.ApiService;
import com.google.cloud.pubsublite.cloudpubsub.Publisher;
import com.google.pubsub.v1.PubsubMessage;

import io.debezium.server.pubsub.PubSubLiteChangeConsumer;
import io.quarkus.arc.Arc;
import io.quarkus.arc.InstanceHandle;
import io.quarkus.runner.ApplicationImpl;

/**
 * The Pub/Sub Lite sink with publishers from a PublisherBuilder bean that carries
 * the @CustomConsumerBuilder qualifier.
 */
class PubSubLiteCustomBuilderTest {

    private static final List<String> TOPICS = new ArrayList<>();
    /**
     * Filled by the builder in call order, so PUBLISHERS.get(0) is the publisher made for the
     * first topic.
     */
    private static final List<RecordingPublisher> PUBLISHERS = new ArrayList<>();

    /**
     * A Publisher that keeps each message it is given and answers at once, either with the running
     * message count as id or with a failed future.
     */
    static class RecordingPublisher extends AbstractApiService implements Publisher {

        final List<PubsubMessage> messages = new ArrayList<>();
        final boolean failing;

        RecordingPublisher(boolean failing) {
            this.failing = failing;
        }

        @Override
        public ApiFuture<String> publish(PubsubMessage message) {
            messages.add(message);
            // The message is recorded even when failing, and the id is the count after adding, so
            // the first two messages get ids 1 and 2.
            return failing ? ApiFutures.immediateFailedFuture(new IllegalStateException("not delivered"))
                    : ApiFutures.immediateFuture(String.valueOf(messages.size()));
        }

        /**
         * Completing start and stop at once makes startAsync and stopAsync finish immediately, so
         * the state check after destroy sees TERMINATED without waiting.
         */
        @Override
        protected void doStart() {
            notifyStarted();
        }

        @Override
        protected void doStop() {
            notifyStopped();
        }
    }

    @Test
    void usesTheCustomPublisherBuilderAndStopsItsPublishersOnClose() throws Exception {
        TestSupport.publisherBuilder = topic -> {
            TOPICS.add(topic);
            PUBLISHERS.add(new RecordingPublisher(topic.equals("failing")));
            return PUBLISHERS.get(PUBLISHERS.size() - 1);
        };
        // No project, region or endpoint is configured, so the sink's publishers can only come
        // from the builder.
        ApplicationImpl application = TestSupport.start(Map.of("debezium.sink.type", "pubsublite", "debezium.source.file", "target/no-events.json"));
        InstanceHandle<PubSubLiteChangeConsumer> handle = Arc.container().instance("pubsublite");

        TestSupport.Committer committer = new TestSupport.Committer();
        handle.get().handleBatch(TestSupport.events("custom"), committer);

        committer.assertAllDelivered(2);
        // One builder call for a batch of two events to the same destination, so publishers are
        // not made per message.
        assertEquals(List.of("custom"), TOPICS);
        assertEquals(List.of("k1", "default"), PUBLISHERS.get(0).messages.stream().map(PubsubMessage::getOrderingKey).toList());

        // A batch that is not delivered is not marked as processed
        TestSupport.Committer failed = new TestSupport.Committer();
        assertThrows(RuntimeException.class, () -> handle.get().handleBatch(TestSupport.events("failing"), failed));
        // Both counters stay 0: when the publish futures fail, neither a record nor the batch is
        // committed.
        assertEquals(0, failed.processed);
        assertEquals(0, failed.finished);

        handle.destroy();
        assertEquals(ApiService.State.TERMINATED, PUBLISHERS.get(0).state());
        application.stop();
    }
}
