/*
 * Sends each change event to the Google Cloud Pub/Sub Lite topic named by passing its destination
 * through streamNameMapper. In @PostConstruct it settles on a PublisherBuilder: either an injected
 * bean qualified @CustomConsumerBuilder, or one built from the project, region and optional
 * endpoint settings. Publishers are built on first use of a topic, started, cached, and stopped in
 * @PreDestroy. handleBatch publishes every record first, then waits on the deliveries in order.
 * Each record is marked processed right after its own delivery is confirmed, and the batch is
 * finished last.
 */
package io.debezium.server.pubsub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.enterprise.context.Dependent;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import org.eclipse.microprofile.config.Config;
import org.eclipse.microprofile.config.ConfigProvider;
import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.jboss.logging.Logger;

import com.google.api.core.ApiFuture;
import com.google.api.gax.core.NoCredentialsProvider;
import com.google.api.gax.grpc.InstantiatingGrpcChannelProvider;
import com.google.cloud.pubsublite.AdminClient;
import com.google.cloud.pubsublite.AdminClientSettings;
import com.google.cloud.pubsublite.CloudRegionOrZone;
import com.google.cloud.pubsublite.ProjectId;
import com.google.cloud.pubsublite.TopicName;
import com.google.cloud.pubsublite.TopicPath;
import com.google.cloud.pubsublite.cloudpubsub.Publisher;
import com.google.cloud.pubsublite.cloudpubsub.PublisherSettings;
import com.google.cloud.pubsublite.v1.AdminServiceClient;
import com.google.cloud.pubsublite.v1.AdminServiceSettings;
import com.google.cloud.pubsublite.v1.PublisherServiceClient;
import com.google.cloud.pubsublite.v1.PublisherServiceSettings;
import com.google.protobuf.ByteString;
import com.google.pubsub.v1.PubsubMessage;

import io.debezium.engine.ChangeEvent;
import io.debezium.engine.DebeziumEngine;
import io.debezium.engine.DebeziumEngine.RecordCommitter;
import io.debezium.server.BaseChangeConsumer;
import io.debezium.server.CustomConsumerBuilder;
import io.grpc.ManagedChannelBuilder;

/**
 * Delivers change events to Google Cloud Pub/Sub Lite, each to the topic of its mapped destination.
 */
@Named("pubsublite")
@Dependent
public class PubSubLiteChangeConsumer extends BaseChangeConsumer implements DebeziumEngine.ChangeConsumer<ChangeEvent<Object, Object>> {

    private static final Logger LOGGER = Logger.getLogger(PubSubLiteChangeConsumer.class);

    /**
     * Prefix shared by the settings read directly from the Config rather than injected.
     */
    private static final String PROP_PREFIX = "debezium.sink.pubsublite.";
    private static final String PROP_PROJECT_ID = PROP_PREFIX + "project.id";
    private static final String PROP_REGION = PROP_PREFIX + "region";
    private static final String PROP_ENDPOINT = PROP_PREFIX + "endpoint";

    /**
     * Makes the publisher for a topic.
     */
    public interface PublisherBuilder {
        /**
         * publisher() calls startAsync on the result, so an implementation must return a publisher
         * that has not been started yet.
         */
        Publisher get(String topicName);
    }

    /**
     * Keyed by the mapped topic name; filled only through publisher().
     */
    private final Map<String, Publisher> publishers = new HashMap<>();
    private PublisherBuilder publisherBuilder;

    /**
     * When such a bean resolves, the project, region and endpoint settings are never read.
     */
    @Inject
    @CustomConsumerBuilder
    Instance<PublisherBuilder> customPublisherBuilder;

    /**
     * Ordering key given to records without a key, so all keyless records share this one key.
     */
    @Inject
    @ConfigProperty(name = "debezium.sink.pubsublite.null.key", defaultValue = "default")
    String nullKey;

    /**
     * When false, messages carry no ordering key at all.
     */
    @Inject
    @ConfigProperty(name = "debezium.sink.pubsublite.ordering.enabled", defaultValue = "true")
    boolean orderingEnabled;

    /**
     * Milliseconds; the limit applies to each delivery's get separately.
     */
    @Inject
    @ConfigProperty(name = "debezium.sink.pubsublite.wait.message.delivery.timeout.ms", defaultValue = "30000")
    Integer waitMessageDeliveryTimeout;

    @PostConstruct
    void connect() {
        // The custom builder wins outright; the early return skips all configuration reading.
        if (customPublisherBuilder.isResolvable()) {
            publisherBuilder = customPublisherBuilder.get();
            LOGGER.infof("Obtained custom configured PublisherBuilder '%s'", publisherBuilder);
            return;
        }
        Config config = ConfigProvider.getConfig();
        // Both values are read with getValue, so a missing project id or region fails
        // construction. The region setting may name a region or a zone.
        ProjectId projectId = ProjectId.of(config.getValue(PROP_PROJECT_ID, String.class));
        CloudRegionOrZone location = CloudRegionOrZone.parse(config.getValue(PROP_REGION, String.class));
        Optional<String> endpoint = config.getOptionalValue(PROP_ENDPOINT, String.class);
        // The lambda captures the resolved project, location and endpoint; it runs once per new
        // topic, from publisher().
        publisherBuilder = topicName -> {
            PublisherSettings.Builder settings = PublisherSettings.newBuilder()
                    .setTopicPath(TopicPath.newBuilder().setProject(projectId).setLocation(location).setName(TopicName.of(topicName)).build());
            // With an endpoint set, both the publisher and the admin service client use one
            // plaintext gRPC channel to it, with no credentials.
            if (endpoint.isPresent()) {
                InstantiatingGrpcChannelProvider channel = InstantiatingGrpcChannelProvider.newBuilder()
                        .setEndpoint(endpoint.get())
                        .setChannelConfigurator(ManagedChannelBuilder::usePlaintext)
                        .build();
                try {
                    settings.setCredentialsProvider(NoCredentialsProvider.create())
                            .setServiceClient(PublisherServiceClient.create(PublisherServiceSettings.newBuilder()
                                    .setTransportChannelProvider(channel).setCredentialsProvider(NoCredentialsProvider.create()).build()))
                            .setAdminClient(AdminClient.create(AdminClientSettings.newBuilder()
                                    .setRegion(location.extractRegion())
                                    .setServiceClient(AdminServiceClient.create(AdminServiceSettings.newBuilder()
                                            .setTransportChannelProvider(channel).setCredentialsProvider(NoCredentialsProvider.create()).build()))
                                    .build()));
                }
                catch (IOException e) {
                    // Client creation runs inside the lambda, so this surfaces from publisher() at
                    // a topic's first use, inside handleBatch.
                    throw new RuntimeException(e);
                }
            }
            return Publisher.create(settings.build());
        };
    }

    @PreDestroy
    void close() {
        // Each publisher is stopped on its own, and a failure is only logged, so the remaining
        // publishers are still stopped.
        publishers.values().forEach(publisher -> {
            try {
                publisher.stopAsync().awaitTerminated();
            }
            catch (Exception e) {
                LOGGER.warn("Exception while closing publisher", e);
            }
        });
    }

    private Publisher publisher(String topicName) {
        // If building or starting throws, computeIfAbsent stores nothing, so the next record for
        // that topic tries again. awaitRunning blocks until the publisher is ready.
        return publishers.computeIfAbsent(topicName, topic -> {
            Publisher publisher = publisherBuilder.get(topic);
            publisher.startAsync().awaitRunning();
            return publisher;
        });
    }

    @Override
    public void handleBatch(List<ChangeEvent<Object, Object>> records, RecordCommitter<ChangeEvent<Object, Object>> committer)
            throws InterruptedException {
        List<ApiFuture<String>> deliveries = new ArrayList<>();
        for (ChangeEvent<Object, Object> record : records) {
            // A null value becomes empty data, since getBytes returns an empty array for null.
            PubsubMessage.Builder message = PubsubMessage.newBuilder().setData(ByteString.copyFrom(getBytes(record.value())));
            if (orderingEnabled) {
                message.setOrderingKey(record.key() != null ? getString(record.key()) : nullKey);
            }
            // Publishing only starts the send; the returned future completes with the message id
            // once delivered.
            deliveries.add(publisher(streamNameMapper.apply(record.destination())).publish(message.build()));
        }
        // Index i pairs each delivery with its record, since both lists were filled in the same
        // order.
        for (int i = 0; i < records.size(); i++) {
            try {
                deliveries.get(i).get(waitMessageDeliveryTimeout, TimeUnit.MILLISECONDS);
            }
            catch (ExecutionException | TimeoutException e) {
                // Records before index i are already marked processed, but markBatchFinished is
                // not called for this batch.
                throw new RuntimeException("Change event could not be delivered to Pub/Sub Lite", e);
            }
            committer.markProcessed(records.get(i));
        }
        committer.markBatchFinished();
    }
}
