/*
 * Sends each change event to the Apache Pulsar topic named by passing its destination through
 * streamNameMapper, under the configured tenant and namespace. One PulsarClient is built in
 * @PostConstruct from every property under debezium.sink.pulsar.client., with that prefix removed.
 * Producers are made per topic on first use, cached, and closed before the client in @PreDestroy.
 * handleBatch starts all sends, waits for them together, and only then marks the records and
 * finishes the batch.
 */
package io.debezium.server.pulsar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.Dependent;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.apache.pulsar.client.api.BatcherBuilder;
import org.apache.pulsar.client.api.Producer;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.PulsarClientException;
import org.apache.pulsar.client.api.Schema;
import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.jboss.logging.Logger;

import io.debezium.engine.ChangeEvent;
import io.debezium.engine.DebeziumEngine;
import io.debezium.engine.DebeziumEngine.RecordCommitter;
import io.debezium.server.BaseChangeConsumer;

/**
 * Delivers change events to Apache Pulsar, each to the topic of its mapped destination.
 */
@Named("pulsar")
@Dependent
public class PulsarChangeConsumer extends BaseChangeConsumer implements DebeziumEngine.ChangeConsumer<ChangeEvent<Object, Object>> {

    private static final Logger LOGGER = Logger.getLogger(PulsarChangeConsumer.class);

    /**
     * For example, debezium.sink.pulsar.client.serviceUrl is passed to the client as serviceUrl.
     */
    private static final String PROP_CLIENT_PREFIX = "debezium.sink.pulsar.client.";

    private final Map<String, Producer<byte[]>> producers = new HashMap<>();
    private PulsarClient pulsarClient;

    /**
     * Only the exact string "KEY_BASED" selects key-based batching; any other value falls back to
     * the default batcher.
     */
    @Inject
    @ConfigProperty(name = "debezium.sink.pulsar.producer.batcherBuilder", defaultValue = "DEFAULT")
    String batcherBuilderConfig;

    /**
     * Message key given to records whose key is null.
     */
    @Inject
    @ConfigProperty(name = "debezium.sink.pulsar.null.key", defaultValue = "default")
    String nullKey;

    @Inject
    @ConfigProperty(name = "debezium.sink.pulsar.namespace", defaultValue = "default")
    String pulsarNamespace;

    @Inject
    @ConfigProperty(name = "debezium.sink.pulsar.tenant", defaultValue = "public")
    String pulsarTenant;

    /**
     * Milliseconds to wait for a batch's sends; 0 or any negative value waits with no limit.
     */
    @Inject
    @ConfigProperty(name = "debezium.sink.pulsar.timeout", defaultValue = "0")
    Integer timeout;

    @PostConstruct
    void connect() {
        Config config = ConfigProvider.getConfig();
        Map<String, Object> clientConfig = new HashMap<>();
        // Every matching value is read as a String, and loadConf receives the map unconverted.
        for (String name : config.getPropertyNames()) {
            if (name.startsWith(PROP_CLIENT_PREFIX)) {
                clientConfig.put(name.substring(PROP_CLIENT_PREFIX.length()), config.getValue(name, String.class));
            }
        }
        try {
            pulsarClient = PulsarClient.builder().loadConf(clientConfig).build();
        }
        catch (PulsarClientException e) {
            // Rethrown unchecked so the bean fails to construct when the client cannot be built.
            throw new RuntimeException(e);
        }
    }

    @PreDestroy
    void close() {
        try {
            // Producers are closed before the client they belong to.
            for (Producer<byte[]> producer : producers.values()) {
                producer.close();
            }
            // Null check guards the case where the client was never built.
            if (pulsarClient != null) {
                pulsarClient.close();
            }
        }
        catch (PulsarClientException e) {
            LOGGER.warn("Exception while closing the Pulsar client", e);
        }
    }

    private Producer<byte[]> producer(String topicName) {
        return producers.computeIfAbsent(topicName, topic -> {
            try {
                String fullTopicName = "persistent://" + pulsarTenant + "/" + pulsarNamespace + "/" + topic;
                LOGGER.infof("Creating producer for topic %s", fullTopicName);
                return pulsarClient.newProducer(Schema.BYTES)
                        .topic(fullTopicName)
                        .batcherBuilder("KEY_BASED".equals(batcherBuilderConfig) ? BatcherBuilder.KEY_BASED : BatcherBuilder.DEFAULT)
                        .create();
            }
            catch (PulsarClientException e) {
                // computeIfAbsent stores nothing on this exception, so the next record for the
                // topic retries creating the producer.
                throw new RuntimeException(e);
            }
        });
    }

    @Override
    public void handleBatch(List<ChangeEvent<Object, Object>> records, RecordCommitter<ChangeEvent<Object, Object>> committer)
            throws InterruptedException {
        List<CompletableFuture<?>> sends = new ArrayList<>();
        for (ChangeEvent<Object, Object> record : records) {
            // A non-null key is converted to a String; otherwise every keyless record shares
            // nullKey.
            String key = record.key() != null ? getString(record.key()) : nullKey;
            sends.add(producer(streamNameMapper.apply(record.destination())).newMessage()
                    .key(key)
                    .value(getBytes(record.value()))
                    .sendAsync());
        }
        // allOf fails if any send fails, but only once all of the sends have finished.
        CompletableFuture<Void> all = CompletableFuture.allOf(sends.toArray(new CompletableFuture[0]));
        try {
            if (timeout > 0) {
                all.get(timeout, TimeUnit.MILLISECONDS);
            }
            else {
                all.get();
            }
        }
        catch (ExecutionException | TimeoutException e) {
            // A failed or timed-out send rethrows unchecked before any record is marked.
            throw new RuntimeException("Change events could not be sent to Pulsar", e);
        }
        for (ChangeEvent<Object, Object> record : records) {
            committer.markProcessed(record);
        }
        committer.markBatchFinished();
    }
}
