/*
 * Stand-in for io.debezium.engine.ChangeEvent of the change-data-capture engine API, which is not
 * taken from a registry here: it holds only the members that this project calls.
 */
package io.debezium.engine;

/**
 * One change event: its key, its value and the name of the destination it is meant for.
 */
public interface ChangeEvent<K, V> {

    K key();

    V value();

    String destination();
}
