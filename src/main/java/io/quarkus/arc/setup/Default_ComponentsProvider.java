/*
 * getComponents builds the container's bean list and the names of its qualifier annotations. The
 * three sink beans each get one config supplier per @ConfigProperty field. ShutdownReadinessCheck
 * is a singleton made by its constructor. Every other entry is a synthetic singleton, whose
 * instance is fetched, at first creation, from a function registered under the same name as its
 * identifier. Beans that carry a special qualifier lack @Default, so only injection points using
 * that qualifier can resolve them.
 */
package io.quarkus.arc.setup;

import io.debezium.server.CustomConsumerBuilder;
import io.debezium.server.pravega.PravegaChangeConsumer_Bean;
import io.debezium.server.pubsub.PubSubLiteChangeConsumer_Bean;
import io.debezium.server.pulsar.PulsarChangeConsumer_Bean;
import io.netty.channel.EventLoopGroup;
import io.quarkus.arc.Components;
import io.quarkus.arc.ComponentsProvider;
import io.quarkus.arc.CurrentContextFactory;
import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.InjectableReferenceProvider;
import io.quarkus.arc.runtime.ConfigBeanCreator;
import io.quarkus.jackson.runtime.JacksonSupport;
import io.quarkus.netty.BossEventLoopGroup;
import io.quarkus.netty.MainEventLoopGroup;
import io.quarkus.runtime.annotations.CommandLineArguments;
import io.quarkus.smallrye.health.runtime.ShutdownReadinessCheck;
import io.quarkus.tls.TlsConfigurationRegistry;
import io.quarkus.vertx.http.runtime.security.BasicAuthenticationMechanism;
import io.quarkus.vertx.http.runtime.security.HttpAuthenticationMechanism;
import io.quarkus.virtual.threads.VirtualThreads;
import io.smallrye.context.SmallRyeManagedExecutor;
import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

import jakarta.enterprise.context.BeforeDestroyed;
import jakarta.enterprise.context.Destroyed;
import jakarta.enterprise.context.Initialized;
import jakarta.enterprise.inject.Any;
import jakarta.enterprise.inject.Default;
import jakarta.enterprise.inject.Intercepted;
import jakarta.enterprise.util.AnnotationLiteral;
import jakarta.inject.Named;

import java.lang.annotation.Annotation;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Supplier;

import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.eclipse.microprofile.context.ManagedExecutor;
import org.eclipse.microprofile.health.HealthCheck;
import org.eclipse.microprofile.health.Readiness;

/**
 * The bean registry: the sink beans, the synthetic beans of the recorded SyntheticBeansProcessor
 * tasks and the readiness check, with the qualifiers in use.
 */
public class Default_ComponentsProvider implements ComponentsProvider {

    @Override
    public Components getComponents(CurrentContextFactory currentContextFactory) {
        // @Default plus @Any is the set a bean needs to match injection points that name no
        // qualifier.
        Set<Annotation> defaultQualifiers = Set.of(Default.Literal.INSTANCE, Any.Literal.INSTANCE);
        List<InjectableBean<?>> beans = new ArrayList<>();
        // The suppliers line up by type and order with the consumer's @ConfigProperty fields: a
        // URI, then a Boolean.
        beans.add(new PravegaChangeConsumer_Bean(config(URI.class), config(Boolean.class)));
        // One supplier each for nullKey, orderingEnabled and waitMessageDeliveryTimeout, in that
        // order.
        beans.add(new PubSubLiteChangeConsumer_Bean(config(String.class), config(Boolean.class), config(Integer.class)));
        // Four String suppliers for the batcher builder, null key, namespace and tenant, then an
        // Integer one for the timeout.
        beans.add(new PulsarChangeConsumer_Bean(config(String.class), config(String.class), config(String.class), config(String.class), config(Integer.class)));
        // Built directly by its constructor and resolvable as a HealthCheck qualified @Readiness.
        beans.add(new Singleton_Bean("ShutdownReadinessCheck", ShutdownReadinessCheck.class, Set.of(Readiness.Literal.INSTANCE, Any.Literal.INSTANCE),
                creationalContext -> new ShutdownReadinessCheck(), HealthCheck.class));
        // Static init
        beans.add(synthetic("java_lang_Object_25204435b0ee64bbb251581924d36f7be6de1024", Object.class, defaultQualifiers));
        beans.add(synthetic("io_quarkus_jackson_runtime_JacksonSupport_56c398dc3fd5ab91aef6017dac718758e82b45da", JacksonSupport.class, defaultQualifiers));
        // Runtime init
        beans.add(synthetic("java_lang_Object_b49eef409da9bd88621c260e1a58c4aaaa2f771a", String[].class,
                Set.of(new AnnotationLiteral<CommandLineArguments>() {
                }, Any.Literal.INSTANCE)));
        // Also registered as HttpAuthenticationMechanism, so it resolves by that interface type as
        // well.
        beans.add(synthetic("io_quarkus_vertx_http_runtime_security_BasicAuthenticationMechanism_5d8cd432eb19b071245394468a24fceab684333e",
                BasicAuthenticationMechanism.class, defaultQualifiers, HttpAuthenticationMechanism.class));
        // Two EventLoopGroup beans differ only by qualifier; an EventLoopGroup injection point
        // with no qualifier matches neither.
        beans.add(synthetic("io_netty_channel_EventLoopGroup_06abb04b8d3bf6733527a55687d18606021e7fd3", EventLoopGroup.class,
                Set.of(BossEventLoopGroup.Literal.INSTANCE, Any.Literal.INSTANCE)));
        beans.add(synthetic("io_netty_channel_EventLoopGroup_67c518110073b27accf75cf9340a9d4b218043d8", EventLoopGroup.class,
                Set.of(MainEventLoopGroup.Literal.INSTANCE, Any.Literal.INSTANCE)));
        beans.add(synthetic("io_smallrye_context_SmallRyeManagedExecutor_c8a6ee336643116a9fee059a268fd28fbb8024a8", SmallRyeManagedExecutor.class,
                defaultQualifiers, ManagedExecutor.class));
        beans.add(synthetic("io_quarkus_tls_TlsConfigurationRegistry_c3690e7f4866a79befda78c4c24a5b11fe6d5e3a", TlsConfigurationRegistry.class,
                defaultQualifiers));
        // Besides its own type, this executor carries ExecutorService and Executor with the
        // default qualifiers. An unqualified ExecutorService or Executor injection therefore
        // resolves here, while the bean below needs @VirtualThreads.
        beans.add(synthetic("java_util_concurrent_ScheduledExecutorService_1b99e1c346b34659814e428c17b35c11784b2a51", ScheduledExecutorService.class,
                defaultQualifiers, ExecutorService.class, Executor.class));
        beans.add(synthetic("io_vertx_ext_web_Router_c4b5b978284772a5145c279f1fc79bbfdf406675", Router.class, defaultQualifiers));
        beans.add(synthetic("java_util_concurrent_ExecutorService_5c890da2586422cd5c2dcc05d69bab75eda938b4", ExecutorService.class,
                Set.of(VirtualThreads.Literal.INSTANCE, Any.Literal.INSTANCE), Executor.class));
        // Two Router classes, the core one and the Mutiny one, are distinct types, so both can
        // carry the default qualifiers without ambiguity.
        beans.add(synthetic("io_vertx_mutiny_ext_web_Router_699a59409fb0af34fca1a238b17f88f025b00790", io.vertx.mutiny.ext.web.Router.class,
                defaultQualifiers));
        beans.add(synthetic("io_vertx_core_Vertx_74affa450965de1cd6a7217ce7ce0dbad2c16185", Vertx.class, defaultQualifiers));

        // Qualifier annotations, listed by class name.
        Set<String> qualifiers = Set.of(Any.class.getName(), Default.class.getName(), Named.class.getName(), Initialized.class.getName(),
                BeforeDestroyed.class.getName(), Destroyed.class.getName(), Intercepted.class.getName(), ConfigProperty.class.getName(),
                CustomConsumerBuilder.class.getName(), Readiness.class.getName(), CommandLineArguments.class.getName(),
                BossEventLoopGroup.class.getName(), MainEventLoopGroup.class.getName(), VirtualThreads.class.getName());
        // Only beans and qualifier names are supplied; every other argument is an empty list, set
        // or map.
        return new Components(beans, List.of(), List.of(), Set.of(), Map.of(), List::of, Map.of(), qualifiers, Map.of());
    }

    /**
     * The name serves both as the bean identifier and as the lookup key for the instance function,
     * so the two must match.
     */
    private static InjectableBean<?> synthetic(String name, Class<?> implClass, Set<Annotation> qualifiers,
            Class<?>... types) {
        return new Singleton_Bean(name, implClass, qualifiers, Singleton_Bean.synthetic(name), types);
    }

    /**
     * The config-property bean of a type: ConfigBeanCreator reads the value that the current
     * injection point names.
     */
    private static Supplier<InjectableReferenceProvider<Object>> config(Class<?> requiredType) {
        // The supplier hands back the same provider each time. Each creation uses a fresh
        // ConfigBeanCreator that receives the required type only as a class name.
        InjectableReferenceProvider<Object> provider = creationalContext -> new ConfigBeanCreator().create(creationalContext,
                Map.of("requiredType", requiredType.getName()));
        return () -> provider;
    }
}
