package io.debezium.server;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;

import org.jboss.logging.Logger;

/**
 * What the sinks share: the mapping of event destinations to stream names, and the conversion of
 * event keys and values to the text or bytes a sink sends.
 */
public class BaseChangeConsumer {

    private static final Logger LOGGER = Logger.getLogger(BaseChangeConsumer.class);

    protected Function<String, String> streamNameMapper = Function.identity();

    @Inject
    Instance<StreamNameMapper> customStreamNameMapper;

    @PostConstruct
    void init() {
        if (customStreamNameMapper.isResolvable()) {
            StreamNameMapper mapper = customStreamNameMapper.get();
            LOGGER.infof("Using custom stream name mapper '%s'", mapper);
            streamNameMapper = mapper::map;
        }
    }

    protected String getString(Object object) {
        if (object == null || object instanceof String) {
            return (String) object;
        }
        return object instanceof byte[] ? new String((byte[]) object, StandardCharsets.UTF_8) : object.toString();
    }

    protected byte[] getBytes(Object object) {
        if (object == null) {
            return new byte[0];
        }
        return object instanceof byte[] ? (byte[]) object : getString(object).getBytes(StandardCharsets.UTF_8);
    }
}
