/*
 * Computes the event-loop thread count by calling calculateEventLoopThreads on a Vert.x core
 * recorder built from the quarkus.vertx and quarkus.thread-pool mappings. The result is stored
 * under proxykey47 in the startup context. It is stored as an Object, so any reader has to cast it
 * back to the type that calculateEventLoopThreads returns.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;

public class VertxCoreProcessor$eventLoopCount141325562 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxCoreProcessor.eventLoopCount");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        org.eclipse.microprofile.config.Config config = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass = ((io.smallrye.config.SmallRyeConfig) config).getConfigMapping(io.quarkus.vertx.core.runtime.config.VertxConfiguration.class, "quarkus.vertx");

        org.eclipse.microprofile.config.Config config1 = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass1 = ((io.smallrye.config.SmallRyeConfig) config1).getConfigMapping(io.quarkus.runtime.ThreadPoolConfig.class, "quarkus.thread-pool");
        RuntimeValue configvalue2 = new RuntimeValue(configClass);
        // As in the other Vert.x core tasks, quarkus.vertx goes into the recorder constructor
        // first and quarkus.thread-pool second.
        RuntimeValue configvalue3 = new RuntimeValue(configClass1);

        // Invoke io.quarkus.vertx.core.runtime.VertxCoreRecorder.calculateEventLoopThreads()
        Object tmp$47 = new VertxCoreRecorder(configvalue2, configvalue3).calculateEventLoopThreads();
        // Write value to context: proxykey47
        context.putValue("proxykey47", tmp$47 );

    }

    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
