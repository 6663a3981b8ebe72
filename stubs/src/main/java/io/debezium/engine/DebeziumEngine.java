/*
 * Stand-in for the change-data-capture engine API of io.debezium.engine, which is not taken from a
 * registry here: it holds only the members that this project calls.
 */
package io.debezium.engine;

import java.io.Closeable;
import java.util.List;

/**
 * An engine that runs until it is closed and hands change records to a {@link ChangeConsumer}.
 */
public interface DebeziumEngine<R> extends Runnable, Closeable {

    /**
     * Told by the consumer which records of a batch it has delivered.
     */
    interface RecordCommitter<R> {

        void markProcessed(R record) throws InterruptedException;

        void markBatchFinished() throws InterruptedException;
    }

    /**
     * Receives the change records in batches.
     */
    interface ChangeConsumer<R> {

        void handleBatch(List<R> records, RecordCommitter<R> committer) throws InterruptedException;
    }
}
