/*
 * Stand-in for the Google Cloud Pub/Sub Lite service, which runs only at Google. A gRPC server on
 * the port given as its argument, built on the served service classes: it answers the admin call
 * for a topic's partitions (one each) and takes the publish streams, printing each message it
 * accepts as one line: topic, ordering key and data, separated by tabs.
 */
package stubs;

import java.util.List;

import com.google.cloud.pubsublite.proto.AdminServiceGrpc;
import com.google.cloud.pubsublite.proto.Cursor;
import com.google.cloud.pubsublite.proto.GetTopicPartitionsRequest;
import com.google.cloud.pubsublite.proto.InitialPublishResponse;
import com.google.cloud.pubsublite.proto.MessagePublishResponse;
import com.google.cloud.pubsublite.proto.PubSubMessage;
import com.google.cloud.pubsublite.proto.PublishRequest;
import com.google.cloud.pubsublite.proto.PublishResponse;
import com.google.cloud.pubsublite.proto.PublisherServiceGrpc;
import com.google.cloud.pubsublite.proto.TopicPartitions;

import io.grpc.ServerBuilder;
import io.grpc.stub.StreamObserver;

public class PubSubLiteServer {

    public static void main(String[] args) throws Exception {
        ServerBuilder.forPort(Integer.parseInt(args[0]))
                .addService(new AdminServiceGrpc.AdminServiceImplBase() {
                    @Override
                    public void getTopicPartitions(GetTopicPartitionsRequest request, StreamObserver<TopicPartitions> response) {
                        response.onNext(TopicPartitions.newBuilder().setPartitionCount(1).build());
                        response.onCompleted();
                    }
                })
                .addService(new PublisherServiceGrpc.PublisherServiceImplBase() {
                    @Override
                    public StreamObserver<PublishRequest> publish(StreamObserver<PublishResponse> responses) {
                        return new PublishStream(responses);
                    }
                })
                .build()
                .start()
                .awaitTermination();
    }

    /**
     * One publish stream: the initial request names the topic, then each batch of messages is
     * answered with the offset of its first message.
     */
    private static class PublishStream implements StreamObserver<PublishRequest> {

        private final StreamObserver<PublishResponse> responses;
        private String topic;
        private long offset;

        PublishStream(StreamObserver<PublishResponse> responses) {
            this.responses = responses;
        }

        @Override
        public void onNext(PublishRequest request) {
            if (request.hasInitialRequest()) {
                topic = request.getInitialRequest().getTopic();
                responses.onNext(PublishResponse.newBuilder().setInitialResponse(InitialPublishResponse.getDefaultInstance()).build());
                return;
            }
            List<PubSubMessage> messages = request.getMessagePublishRequest().getMessagesList();
            synchronized (System.out) {
                for (PubSubMessage message : messages) {
                    System.out.println(topic + "\t" + message.getKey().toStringUtf8() + "\t" + message.getData().toStringUtf8());
                }
                System.out.flush();
            }
            responses.onNext(PublishResponse.newBuilder()
                    .setMessageResponse(MessagePublishResponse.newBuilder().setStartCursor(Cursor.newBuilder().setOffset(offset)))
                    .build());
            offset += messages.size();
        }

        @Override
        public void onError(Throwable error) {
        }

        @Override
        public void onCompleted() {
            responses.onCompleted();
        }
    }
}
