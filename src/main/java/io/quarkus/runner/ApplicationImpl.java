/*
 * Starts the cdc-server application in two phases that share one StartupContext. Loading the class
 * installs the global config with the mappings that doStart reads, builds the CDI container, sets
 * up context propagation and runs the static-init bean step. doStart then runs the runtime deploy
 * steps in a fixed order, passing values between them under named context keys. It then puts the
 * router behind a graceful-shutdown filter, binds the HTTP server instances and starts the
 * SinkRunner. doStop closes that same context, whose ShutdownContext was given the runner's stop.
 */
package io.quarkus.runner;

import io.debezium.server.SinkRunner;
import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.dev.appstate.ApplicationStateNotification;
import io.quarkus.jackson.runtime.JacksonSupportRecorder;
import io.quarkus.runner.recorded.ShutdownListenerBuildStep$setupShutdown1533204416;
import io.quarkus.runner.recorded.SmallRyeContextPropagationProcessor$build1909893707;
import io.quarkus.runner.recorded.StaticResourcesProcessor$runtimeInit1742689569;
import io.quarkus.runner.recorded.SyntheticBeansProcessor$initRuntime975230615;
import io.quarkus.runner.recorded.SyntheticBeansProcessor$initStatic1190120725;
import io.quarkus.runner.recorded.ThreadPoolSetup$createExecutor2117483448;
import io.quarkus.runner.recorded.VertxCoreProcessor$build1560925021;
import io.quarkus.runner.recorded.VertxCoreProcessor$createVertxContextHandlers911410617;
import io.quarkus.runner.recorded.VertxCoreProcessor$createVertxThreadFactory1036986175;
import io.quarkus.runner.recorded.VertxCoreProcessor$dontPropagateCdiContext731300267;
import io.quarkus.runner.recorded.VertxCoreProcessor$eventLoopCount141325562;
import io.quarkus.runner.recorded.VertxCoreProcessor$ioThreadDetector1463825589;
import io.quarkus.runtime.Application;
import io.quarkus.runtime.BlockingOperationRecorder;
import io.quarkus.runtime.IOThreadDetector;
import io.quarkus.runtime.LaunchMode;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.ThreadPoolConfig;
import io.quarkus.runtime.configuration.ConfigUtils;
import io.quarkus.runtime.configuration.QuarkusConfigFactory;
import io.quarkus.runtime.console.ConsoleRuntimeConfig;
import io.quarkus.runtime.logging.DiscoveredLogComponents;
import io.quarkus.runtime.logging.LogBuildTimeConfig;
import io.quarkus.runtime.logging.LogRuntimeConfig;
import io.quarkus.runtime.logging.LoggingSetupRecorder;
import io.quarkus.runtime.shutdown.ShutdownConfig;
import io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder;
import io.quarkus.tls.runtime.CertificateRecorder;
import io.quarkus.tls.runtime.config.TlsConfig;
import io.quarkus.vertx.core.runtime.config.VertxConfiguration;
import io.quarkus.vertx.http.runtime.VertxHttpBuildTimeConfig;
import io.quarkus.vertx.http.runtime.VertxHttpConfig;
import io.quarkus.vertx.http.runtime.VertxHttpRecorder;
import io.quarkus.vertx.http.runtime.filters.GracefulShutdownFilter;
import io.quarkus.vertx.http.runtime.filters.QuarkusRequestWrapper;
import io.quarkus.vertx.http.runtime.management.ManagementConfig;
import io.quarkus.vertx.http.runtime.management.ManagementInterfaceBuildTimeConfig;
import io.quarkus.vertx.http.runtime.security.HttpSecurityRecorder;
import io.quarkus.vertx.runtime.VertxEventBusConsumerRecorder;
import io.quarkus.virtual.threads.VirtualThreadsConfig;
import io.quarkus.virtual.threads.VirtualThreadsRecorder;
import io.smallrye.config.SmallRyeConfig;
import io.vertx.core.AbstractVerticle;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.ext.web.Route;
import io.vertx.ext.web.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.microprofile.context.spi.ContextManagerExtension;
import org.eclipse.microprofile.context.spi.ThreadContextProvider;
import org.jboss.logging.Logger;

/**
 * The application that Quarkus.run starts: static init sets up config, the container and the
 * static-init tasks; doStart runs the recorded runtime tasks in order, storing before each task
 * the context values it reads, and hands on the values the tasks store.
 */
public class ApplicationImpl extends Application {

    /**
     * Assigned early in the static block; doStart uses it only for the listening message.
     */
    static Logger LOG;

    /**
     * One StartupContext per loaded class: static init fills it, doStart on any instance reads and
     * adds to it, and doStop closes it, so values under its keys outlive a single ApplicationImpl
     * instance.
     */
    public static StartupContext STARTUP_CONTEXT;

    static {
        // Set before config is built, so the steps below see NORMAL, the same mode doStart later
        // passes to initializeLogging.
        LaunchMode.set(LaunchMode.NORMAL);
        LOG = Logger.getLogger("io.quarkus.application");
        StartupContext startupContext = new StartupContext();
        STARTUP_CONTEXT = startupContext;
        try {
            // The global config is installed first because doStart fetches it through
            // ConfigProvider and casts it to SmallRyeConfig; each mapping doStart reads with
            // getConfigMapping is registered here, and one read there without a withMapping entry
            // here would not be found.
            QuarkusConfigFactory.setConfig(ConfigUtils.configBuilder()
                    .withMapping(ShutdownConfig.class)
                    .withMapping(ThreadPoolConfig.class)
                    .withMapping(VertxConfiguration.class)
                    .withMapping(VertxHttpBuildTimeConfig.class)
                    .withMapping(VertxHttpConfig.class)
                    .withMapping(ManagementInterfaceBuildTimeConfig.class)
                    .withMapping(ManagementConfig.class)
                    .withMapping(LogBuildTimeConfig.class)
                    .withMapping(LogRuntimeConfig.class)
                    .withMapping(ConsoleRuntimeConfig.class)
                    .withMapping(TlsConfig.class)
                    .withMapping(VirtualThreadsConfig.class)
                    // Fixed per launch mode by a Quarkus build
                    .withDefaultValue("quarkus.http.host", "0.0.0.0")
                    .withDefaultValue("quarkus.management.host", "0.0.0.0")
                    .build());

            // Invoke io.quarkus.arc.runtime.ArcRecorder.initContainer(ShutdownContext,RuntimeValue,boolean)
            new ArcRecorder().initContainer((ShutdownContext) startupContext.getValue("io.quarkus.runtime.ShutdownContext"),
                    new VertxEventBusConsumerRecorder().currentContextFactory(), false);

            // Invoke io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder.configureStaticInit(List,List)
            new SmallRyeContextPropagationRecorder().configureStaticInit(load(ThreadContextProvider.class), load(ContextManagerExtension.class));

            // Write value to context: proxykey83, the runtime value of the static-init java.lang.Object bean
            startupContext.putValue("proxykey83", new RuntimeValue<>(new Object()));
            // Write value to context: proxykey90
            startupContext.putValue("proxykey90", new JacksonSupportRecorder().supplier(Optional.empty()));
            // Runs after proxykey83 and proxykey90 are stored, so the static-init bean step finds
            // them in the context.
            new SyntheticBeansProcessor$initStatic1190120725().deploy(startupContext);
        } catch (Throwable t) {
            // A failure anywhere above is reported and the context closed before rethrowing; an
            // unchecked exception leaving a static initializer surfaces as
            // ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            ApplicationStateNotification.notifyStartupFailed(t);
            startupContext.close();
            throw new RuntimeException("Failed to start quarkus", t);
        }
    }

    public ApplicationImpl() {
        super(false);
    }

    /**
     * Instantiates each provider ServiceLoader finds on the thread context class loader, in
     * discovery order; with no registered provider the list is empty, not null.
     */
    private static <T> List<T> load(Class<T> type) {
        List<T> list = new ArrayList<>();
        ServiceLoader.load(type).forEach(list::add);
        return list;
    }

    @SuppressWarnings("unchecked")
    protected final void doStart(String[] args) {
        // Uses the context static init created, so values stored there, such as the
        // ShutdownContext, are visible to the steps below.
        StartupContext context = STARTUP_CONTEXT;
        context.setCommandLineArguments(args);
        try {
            SmallRyeConfig config = (SmallRyeConfig) org.eclipse.microprofile.config.ConfigProvider.getConfig();
            VertxHttpBuildTimeConfig httpBuildTimeConfig = config.getConfigMapping(VertxHttpBuildTimeConfig.class, "quarkus.http");
            // One RuntimeValue wraps the HTTP runtime config and is shared by HttpSecurityRecorder
            // and VertxHttpRecorder; host and port for the servers are read from it later.
            RuntimeValue<VertxHttpConfig> httpConfig = new RuntimeValue<>(config.getConfigMapping(VertxHttpConfig.class, "quarkus.http"));
            ShutdownContext shutdownContext = (ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext");

            // The Vert.x core and thread-pool steps run first: later code reads proxykey69,
            // proxykey47, proxykey64, proxykey62 and proxykey125, which this method never stores,
            // so they must already be in the context when read.
            new VertxCoreProcessor$dontPropagateCdiContext731300267().deploy(context);
            new VertxCoreProcessor$createVertxThreadFactory1036986175().deploy(context);
            new VertxCoreProcessor$createVertxContextHandlers911410617().deploy(context);
            new VertxCoreProcessor$eventLoopCount141325562().deploy(context);
            new VertxCoreProcessor$ioThreadDetector1463825589().deploy(context);
            new ThreadPoolSetup$createExecutor2117483448().deploy(context);
            new SmallRyeContextPropagationProcessor$build1909893707().deploy(context);
            new VertxCoreProcessor$build1560925021().deploy(context);

            // Logging from quarkus.log.*; the returned notifier is a shutdown listener
            LoggingSetupRecorder loggingRecorder = new LoggingSetupRecorder(config.getConfigMapping(LogBuildTimeConfig.class, "quarkus.log"),
                    new RuntimeValue<>(config.getConfigMapping(LogRuntimeConfig.class, "quarkus.log")),
                    new RuntimeValue<>(config.getConfigMapping(ConsoleRuntimeConfig.class, "quarkus.console")));
            // One empty-Optional holder serves both optional RuntimeValue arguments; the raw casts
            // let the same object fit both parameter types.
            RuntimeValue<Optional<?>> none = new RuntimeValue<>(Optional.empty());
            context.putValue("proxykey132", loggingRecorder.initializeLogging(DiscoveredLogComponents.ofEmpty(), Map.of(), false,
                    (RuntimeValue) none, List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), (RuntimeValue) none,
                    LaunchMode.NORMAL, false));
            // These values are stored before the static-resources, synthetic-bean and shutdown
            // steps below, so those steps find them under their keys.
            context.putValue("proxykey56", new HttpSecurityRecorder(httpConfig, httpBuildTimeConfig).basicAuthenticationMechanismBean());
            context.putValue("proxykey66", new VirtualThreadsRecorder(config.getConfigMapping(VirtualThreadsConfig.class, "quarkus.virtual-threads"))
                    .getCurrentSupplier());
            VertxHttpRecorder httpRecorder = new VertxHttpRecorder(httpBuildTimeConfig,
                    config.getConfigMapping(ManagementInterfaceBuildTimeConfig.class, "quarkus.management"), httpConfig,
                    new RuntimeValue<>(config.getConfigMapping(ManagementConfig.class, "quarkus.management")),
                    new RuntimeValue<>(config.getConfigMapping(ShutdownConfig.class, "quarkus.shutdown")));
            // Needs the Vert.x supplier under proxykey69, so it can only run after an earlier step
            // stored it; the resulting RuntimeValue is shared by the Mutiny router and the
            // static-resource route.
            RuntimeValue<Router> router = httpRecorder.initializeRouter((Supplier<Vertx>) context.getValue("proxykey69"));
            context.putValue("proxykey77", router);
            context.putValue("proxykey78", httpRecorder.createMutinyRouter(router));
            // Kept in a local as well as in the context because it becomes every HTTP server's
            // request handler once next is given the router.
            GracefulShutdownFilter gracefulShutdownFilter = httpRecorder.createGracefulShutdownHandler();
            context.putValue("proxykey85", gracefulShutdownFilter);
            context.putValue("proxykey95", new CertificateRecorder(new RuntimeValue<>(config.getConfigMapping(TlsConfig.class, "quarkus.tls")))
                    .getSupplier());

            new StaticResourcesProcessor$runtimeInit1742689569().deploy(context);
            new SyntheticBeansProcessor$initRuntime975230615().deploy(context);
            new ShutdownListenerBuildStep$setupShutdown1533204416().deploy(context);

            // The IO-thread detector
            new BlockingOperationRecorder().control(List.of((IOThreadDetector) context.getValue("proxykey64")));
            // The static resources on the router, served through the graceful-shutdown filter by
            // as many server instances as there are event loops
            ((Consumer<Route>) context.getValue("proxykey125")).accept(router.getValue().route());
            // From here each request passes through the filter before reaching any route.
            gracefulShutdownFilter.next(router.getValue());
            // Resolves the same Vert.x supplier the router was built with.
            Vertx vertx = ((Supplier<Vertx>) context.getValue("proxykey69")).get();
            String host = httpConfig.getValue().host();
            int port = httpConfig.getValue().port();
            // The supplier yields a new verticle per instance, with the count from the Integer
            // supplier under proxykey47, and Vert.x lets server instances share one host and port.
            // Each start completes only when its listen succeeds, and join blocks until all have;
            // a bind failure such as a port already in use makes join throw and lands in the catch
            // below.
            vertx.deployVerticle(() -> new AbstractVerticle() {
                @Override
                public void start(Promise<Void> started) {
                    vertx.createHttpServer()
                            .requestHandler(request -> gracefulShutdownFilter.handle(new QuarkusRequestWrapper(request, null)))
                            .listen(port, host)
                            .<Void> mapEmpty().onComplete(started);
                }
            }, new DeploymentOptions().setInstances(((Supplier<Integer>) context.getValue("proxykey47")).get()))
                    .toCompletionStage().toCompletableFuture().join();
            LOG.infof("Listening on: http://%s:%d", host, port);

            // The sink runner
            SinkRunner runner = new SinkRunner();
            // Starts only after join returned, so the HTTP servers are already listening; it runs
            // on the executor stored under proxykey62.
            runner.start((ExecutorService) context.getValue("proxykey62"));
            // Tied to the ShutdownContext held in STARTUP_CONTEXT, the context doStop closes.
            shutdownContext.addShutdownTask(runner::stop);
        } catch (Throwable t) {
            // Any failure, including a bind failure wrapped by join, closes the shared context
            // before the wrapped rethrow.
            context.close();
            throw new RuntimeException("Failed to start quarkus", t);
        }
    }

    protected final void doStop() {
        // Closes the context shared with static init and doStart, the one whose ShutdownContext
        // holds runner::stop.
        STARTUP_CONTEXT.close();
    }

    public String getName() {
        return "cdc-server";
    }
}
