/*
 * Reads the sink type from configuration and looks up the container bean with that name. It hands
 * the bean to a FileEngine that reads the file named by debezium.source.file, and runs the engine
 * as a task on the caller's executor. The engine, its Future and the bean handle that start sets
 * are all used by stop, so start must run first. stop closes the engine, waits for its task to
 * end, and only then releases the bean.
 */
package io.debezium.server;

import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.ConfigProvider;
import org.jboss.logging.Logger;

import io.debezium.engine.ChangeEvent;
import io.debezium.engine.DebeziumEngine;
import io.debezium.engine.FileEngine;
import io.quarkus.arc.Arc;
import io.quarkus.arc.InstanceHandle;
import io.quarkus.runtime.configuration.ConfigurationException;

/**
 * Runs the sink that debezium.sink.type names: takes its bean from the container and has the
 * engine feed it the change events, on the executor, until it is stopped.
 */
public class SinkRunner {

    private static final Logger LOGGER = Logger.getLogger(SinkRunner.class);

    static final String PROP_SINK_TYPE = "debezium.sink.type";
    static final String PROP_SOURCE_FILE = "debezium.source.file";

    private InstanceHandle<DebeziumEngine.ChangeConsumer<ChangeEvent<Object, Object>>> consumer;
    private DebeziumEngine<ChangeEvent<Object, Object>> engine;
    private Future<?> engineRun;

    public void start(ExecutorService executor) {
        Config config = ConfigProvider.getConfig();
        String name = config.getOptionalValue(PROP_SINK_TYPE, String.class)
                .orElseThrow(() -> new ConfigurationException("No sink type is set: set " + PROP_SINK_TYPE + " to pravega, pubsublite or pulsar"));
        // The lookup is by bean name, so "pulsar" resolves to the consumer declared with
        // @Named("pulsar"); an unknown name gives a handle that is not available.
        consumer = Arc.container().instance(name);
        if (!consumer.isAvailable()) {
            throw new ConfigurationException("No sink of the type '" + name + "' named in " + PROP_SINK_TYPE);
        }
        LOGGER.infof("Consumer '%s' instantiated", consumer.getBean().getBeanClass().getName());
        // getValue throws when debezium.source.file is unset, so start fails before anything is
        // submitted.
        engine = new FileEngine(Path.of(config.getValue(PROP_SOURCE_FILE, String.class)), consumer.get());
        engineRun = executor.submit(engine);
    }

    public void stop() {
        try {
            engine.close();
            // Waiting on the task here keeps the consumer from being destroyed while the engine
            // may still be inside handleBatch.
            engineRun.get();
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag that get cleared, so callers further up still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
        catch (Exception e) {
            LOGGER.warn("The engine did not stop cleanly", e);
        }
        finally {
            // Done in finally so the bean's @PreDestroy cleanup runs even when closing or waiting
            // fails.
            consumer.destroy();
        }
    }
}
