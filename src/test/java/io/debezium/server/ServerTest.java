/*
 * Starts one application for the whole class and runs its tests in a fixed order because they
 * share it: first the startup results, then events fed through the source file, then a stop. The
 * source file lives in a temporary directory and does not exist at start. The second test creates
 * it, so the source must cope with a file that appears later. The last test stops the application
 * and checks readiness and the broker's view of the producer.
 */
package io.debezium.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.pulsar.client.api.Message;
import org.eclipse.microprofile.context.ManagedExecutor;
import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.Readiness;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.EventLoopGroup;
import io.quarkus.arc.Arc;
import io.quarkus.arc.ArcContainer;
import io.quarkus.jackson.runtime.JacksonSupport;
import io.quarkus.netty.BossEventLoopGroup;
import io.quarkus.netty.MainEventLoopGroup;
import io.quarkus.runner.ApplicationImpl;
import io.quarkus.runtime.BlockingOperationControl;
import io.quarkus.smallrye.health.runtime.ShutdownReadinessCheck;
import io.quarkus.tls.TlsConfigurationRegistry;
import io.quarkus.vertx.http.runtime.security.BasicAuthenticationMechanism;
import io.quarkus.virtual.threads.VirtualThreads;
import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

/**
 * The application as it starts: the Pulsar sink fed from an event file, with no stream name mapper.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerTest {

    /**
     * Unique per run, so the topic read back holds only this run's events.
     */
    private static final String DESTINATION = "server.customers." + System.nanoTime();

    private static Path events;
    private static ApplicationImpl application;

    @BeforeAll
    static void start(@TempDir Path dir) {
        events = dir.resolve("events.json");
        application = TestSupport.start(Map.of("debezium.sink.type", "pulsar", "debezium.sink.pulsar.client.serviceUrl", TestSupport.PULSAR_URL,
                "debezium.source.file", events.toString()));
    }

    /**
     * Sends a GET to the application's own HTTP port and returns the body as text.
     */
    private static HttpResponse<String> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + TestSupport.HTTP_PORT + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    @Order(1)
    void runsEveryStartupTask() throws Exception {
        ArcContainer container = Arc.container();
        // Beans produced by the startup steps; each must resolve to a non-null instance, with the
        // type name as the failure message.
        for (Class<?> type : List.of(Vertx.class, Router.class, io.vertx.mutiny.ext.web.Router.class, JacksonSupport.class,
                TlsConfigurationRegistry.class, ManagedExecutor.class, ScheduledExecutorService.class, BasicAuthenticationMechanism.class)) {
            assertNotNull(container.instance(type).get(), type.getName());
        }
        // Qualified beans: the boss and main Netty event-loop groups, and the virtual-thread
        // executor.
        assertNotNull(container.instance(EventLoopGroup.class, BossEventLoopGroup.Literal.INSTANCE).get());
        assertNotNull(container.instance(EventLoopGroup.class, MainEventLoopGroup.Literal.INSTANCE).get());
        assertNotNull(container.instance(ExecutorService.class, VirtualThreads.Literal.INSTANCE).get());

        // A static descriptor served through the router: /postgres.json is found and names the
        // postgres connector, while /kafka.json gives 404.
        HttpResponse<String> descriptor = get("/postgres.json");
        assertEquals(200, descriptor.statusCode());
        assertEquals("postgres", new ObjectMapper().readTree(descriptor.body()).get("connector").asText());
        assertEquals(404, get("/kafka.json").statusCode());

        CompletableFuture<Boolean> blockingAllowed = new CompletableFuture<>();
        // runOnContext from a non-Vert.x thread runs the task on an event loop, which the
        // IO-thread detector given to BlockingOperationRecorder in doStart flags, so
        // isBlockingAllowed reports false there.
        container.instance(Vertx.class).get().runOnContext(v -> blockingAllowed.complete(BlockingOperationControl.isBlockingAllowed()));
        assertFalse(blockingAllowed.get());
    }

    @Test
    @Order(2)
    void deliversEventsAppendedToTheFile() throws Exception {
        // CREATE_NEW fails if the file already exists, so startup must not have created the source
        // file.
        Files.writeString(events, "{\"destination\":\"" + DESTINATION + "\",\"key\":\"k1\",\"value\":{\"id\":1}}\n", StandardOpenOption.CREATE_NEW);
        Files.writeString(events, "{\"destination\":\"" + DESTINATION + "\",\"key\":null,\"value\":{\"id\":2}}\n", StandardOpenOption.APPEND);
        // A deleted row's tombstone: a key without value
        Files.writeString(events, "{\"destination\":\"" + DESTINATION + "\",\"key\":\"k1\",\"value\":null}\n", StandardOpenOption.APPEND);

        List<Message<byte[]>> messages = TestSupport.readPulsar("persistent://public/default/" + DESTINATION, 3);
        assertEquals("k1", messages.get(0).getKey());
        assertEquals("{\"id\":1}", new String(messages.get(0).getValue(), StandardCharsets.UTF_8));
        // The null key becomes "default", since this application sets no null.key value.
        assertEquals("default", messages.get(1).getKey());
        assertEquals("{\"id\":2}", new String(messages.get(1).getValue(), StandardCharsets.UTF_8));
        assertEquals("k1", messages.get(2).getKey());
        // The tombstone arrives with its key and an empty payload.
        assertEquals(0, messages.get(2).getValue().length);
    }

    @Test
    @Order(3)
    void stopsGracefully() throws Exception {
        ShutdownReadinessCheck readiness = Arc.container().instance(ShutdownReadinessCheck.class, Readiness.Literal.INSTANCE).get();
        // Readiness is UP while running and must be DOWN once stop returns.
        assertEquals(HealthCheckResponse.Status.UP, readiness.call().getStatus());

        application.stop();

        assertEquals(HealthCheckResponse.Status.DOWN, readiness.call().getStatus());
        // Pulsar's admin REST API on port 8081 reports the topic's current publishers; an empty
        // list means the sink's producer was closed during the stop.
        HttpResponse<String> stats = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://127.0.0.1:8081/admin/v2/persistent/public/default/" + DESTINATION + "/stats")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(new ObjectMapper().readTree(stats.body()).get("publishers").isEmpty(), stats.body());
    }
}
