/*
 * Sends each change event to the Pravega stream named by passing its destination through
 * streamNameMapper. Every stream lives in the configured scope. The scope and the clients are set
 * up in @PostConstruct and closed in @PreDestroy. Writers are cached per stream name in one of two
 * maps, depending on whether batches are transactional. A batch is only marked processed and
 * finished after all of its writes succeed; any failure throws before a single record is marked.
 */
package io.debezium.server.pravega;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.Dependent;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.config.inject.ConfigProperty;

import io.debezium.engine.ChangeEvent;
import io.debezium.engine.DebeziumEngine;
import io.debezium.engine.DebeziumEngine.RecordCommitter;
import io.debezium.server.BaseChangeConsumer;
import io.pravega.client.ClientConfig;
import io.pravega.client.EventStreamClientFactory;
import io.pravega.client.admin.StreamManager;
import io.pravega.client.stream.EventStreamWriter;
import io.pravega.client.stream.EventWriterConfig;
import io.pravega.client.stream.ScalingPolicy;
import io.pravega.client.stream.StreamConfiguration;
import io.pravega.client.stream.Transaction;
import io.pravega.client.stream.TransactionalEventStreamWriter;
import io.pravega.client.stream.TxnFailedException;
import io.pravega.client.stream.impl.ByteArraySerializer;

/**
 * Delivers change events to Pravega, each to the stream of its mapped destination, in one
 * transaction a batch when debezium.sink.pravega.transaction is true.
 */
@Named("pravega")
@Dependent
public class PravegaChangeConsumer extends BaseChangeConsumer implements DebeziumEngine.ChangeConsumer<ChangeEvent<Object, Object>> {

    /**
     * Read with getValue and no default, so a missing scope makes construction of the bean fail.
     */
    private static final String PROP_SCOPE = "debezium.sink.pravega.scope";

    /**
     * Keyed by the mapped stream name. In plain mode only this map fills; in transactional mode
     * only txnWriters does.
     */
    private final Map<String, EventStreamWriter<byte[]>> writers = new HashMap<>();
    private final Map<String, TransactionalEventStreamWriter<byte[]>> txnWriters = new HashMap<>();
    private StreamManager streamManager;
    private EventStreamClientFactory clientFactory;
    private String scope;

    @Inject
    @ConfigProperty(name = "debezium.sink.pravega.controller.uri", defaultValue = "tcp://localhost:9090")
    URI controllerUri;

    @Inject
    @ConfigProperty(name = "debezium.sink.pravega.transaction", defaultValue = "false")
    boolean txn;

    /**
     * The scope must exist before the factory is bound to it and before any stream is created in
     * it.
     */
    @PostConstruct
    void constructor() {
        scope = ConfigProvider.getConfig().getValue(PROP_SCOPE, String.class);
        ClientConfig clientConfig = ClientConfig.builder().controllerURI(controllerUri).build();
        streamManager = StreamManager.create(clientConfig);
        streamManager.createScope(scope);
        clientFactory = EventStreamClientFactory.withScope(scope, clientConfig);
    }

    @PreDestroy
    void destructor() {
        // Writers are closed before the factory and manager that made them.
        writers.values().forEach(EventStreamWriter::close);
        txnWriters.values().forEach(TransactionalEventStreamWriter::close);
        clientFactory.close();
        streamManager.close();
    }

    /**
     * Maps the destination, then creates the stream with one fixed segment only while no writer is
     * cached for that name. For example, the first record for "orders" creates the stream, and the
     * writer cached right after means later records skip createStream.
     */
    private String stream(ChangeEvent<Object, Object> record) {
        String stream = streamNameMapper.apply(record.destination());
        if (!writers.containsKey(stream) && !txnWriters.containsKey(stream)) {
            streamManager.createStream(scope, stream, StreamConfiguration.builder().scalingPolicy(ScalingPolicy.fixed(1)).build());
        }
        return stream;
    }

    @Override
    public void handleBatch(List<ChangeEvent<Object, Object>> records, RecordCommitter<ChangeEvent<Object, Object>> committer)
            throws InterruptedException {
        if (txn) {
            writeInTransactions(records);
        }
        else {
            List<CompletableFuture<Void>> writes = new ArrayList<>();
            for (ChangeEvent<Object, Object> record : records) {
                // computeIfAbsent creates at most one writer per stream name, each with the
                // default writer settings.
                EventStreamWriter<byte[]> writer = writers.computeIfAbsent(stream(record),
                        stream -> clientFactory.createEventWriter(stream, new ByteArraySerializer(), EventWriterConfig.builder().build()));
                // A non-null key becomes the routing key, which Pravega uses to keep events with
                // equal keys in order. Keyless events are written without one, and a null value is
                // sent as an empty byte array.
                writes.add(record.key() != null ? writer.writeEvent(getString(record.key()), getBytes(record.value()))
                        : writer.writeEvent(getBytes(record.value())));
            }
            try {
                // allOf completes only when every write has finished. If any write fails, get
                // throws ExecutionException, which is rethrown unchecked so no record of the batch
                // is marked.
                CompletableFuture.allOf(writes.toArray(new CompletableFuture[0])).get();
            }
            catch (ExecutionException e) {
                throw new RuntimeException("Change events could not be written to Pravega", e);
            }
        }
        // Reached only after every write has succeeded, or after the transactions have committed.
        for (ChangeEvent<Object, Object> record : records) {
            committer.markProcessed(record);
        }
        committer.markBatchFinished();
    }

    /**
     * Writes a batch in one transaction for each stream it touches; all of them are committed
     * once every event is written, or all aborted when one write fails.
     */
    private void writeInTransactions(List<ChangeEvent<Object, Object>> records) {
        // One transaction per stream touched by the batch. For example, three records for A and
        // two for B open two transactions, with three and two events in them.
        Map<String, Transaction<byte[]>> transactions = new HashMap<>();
        try {
            for (ChangeEvent<Object, Object> record : records) {
                // The inner computeIfAbsent reuses the cached transactional writer of the stream,
                // and beginTxn opens a fresh transaction for this batch only.
                Transaction<byte[]> transaction = transactions.computeIfAbsent(stream(record), stream -> txnWriters
                        .computeIfAbsent(stream, s -> clientFactory.createTransactionalEventWriter(s, new ByteArraySerializer(),
                                EventWriterConfig.builder().build()))
                        .beginTxn());
                if (record.key() != null) {
                    transaction.writeEvent(getString(record.key()), getBytes(record.value()));
                }
                else {
                    transaction.writeEvent(getBytes(record.value()));
                }
            }
            // Commits run only after every event of the batch has been written into its
            // transaction.
            for (Transaction<byte[]> transaction : transactions.values()) {
                transaction.commit();
            }
        }
        catch (TxnFailedException e) {
            // Only TxnFailedException, from a write or a commit, leads here; every transaction
            // opened for the batch is then aborted.
            transactions.values().forEach(Transaction::abort);
            throw new RuntimeException("The Pravega transaction failed", e);
        }
    }
}
