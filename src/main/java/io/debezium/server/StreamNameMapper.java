package io.debezium.server;

/**
 * Maps the destination of a change event to the name of the stream, topic or queue of the sink.
 */
public interface StreamNameMapper {

    String map(String topic);
}
