/*
 * Stand-in for the change-data-capture engine, the host program that calls a ChangeConsumer. It
 * captures no database: it reads change events from a file, one JSON object a line with
 * "destination", "key" and "value", and follows the file for new lines until it is closed.
 */
package io.debezium.engine;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class FileEngine implements DebeziumEngine<ChangeEvent<Object, Object>> {

    private static final Logger LOGGER = Logger.getLogger(FileEngine.class);
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final long POLL_INTERVAL_MS = 100;

    private final Path file;
    private final ChangeConsumer<ChangeEvent<Object, Object>> consumer;
    private volatile boolean running = true;
    private long position;
    private int processed;

    public FileEngine(Path file, ChangeConsumer<ChangeEvent<Object, Object>> consumer) {
        this.file = file;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        try {
            while (running) {
                List<ChangeEvent<Object, Object>> batch = poll();
                if (batch.isEmpty()) {
                    Thread.sleep(POLL_INTERVAL_MS);
                    continue;
                }
                processed = 0;
                // In this stub the committer only counts and logs, and the file position is held
                // in memory only, unlike the Debezium engine, which records the offsets of
                // processed records, so here a new engine reads the file again from its start.
                consumer.handleBatch(batch, new RecordCommitter<>() {
                    @Override
                    public void markProcessed(ChangeEvent<Object, Object> record) {
                        processed++;
                    }

                    @Override
                    public void markBatchFinished() {
                        LOGGER.debugf("Batch of %d change events delivered", processed);
                    }
                });
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        catch (Exception e) {
            LOGGER.error("Change events could not be delivered, the engine stops", e);
        }
    }

    /**
     * Reads the complete lines that were added to the file since the last poll.
     */
    private List<ChangeEvent<Object, Object>> poll() throws IOException {
        List<ChangeEvent<Object, Object>> batch = new ArrayList<>();
        if (!Files.exists(file)) {
            return batch;
        }
        try (FileChannel channel = FileChannel.open(file, StandardOpenOption.READ)) {
            ByteBuffer buffer = ByteBuffer.allocate((int) Math.max(0, channel.size() - position));
            channel.read(buffer, position);
            byte[] bytes = buffer.array();
            int end = bytes.length;
            while (end > 0 && bytes[end - 1] != '\n') {
                end--;
            }
            position += end;
            for (String line : new String(bytes, 0, end, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isBlank()) {
                    JsonNode node = MAPPER.readTree(line);
                    batch.add(new Event(text(node.get("key")), text(node.get("value")), node.get("destination").asText()));
                }
            }
        }
        return batch;
    }

    private static Object text(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        return node.isTextual() ? node.asText() : node.toString();
    }

    @Override
    public void close() {
        running = false;
    }

    private record Event(Object key, Object value, String destination) implements ChangeEvent<Object, Object> {
    }
}
