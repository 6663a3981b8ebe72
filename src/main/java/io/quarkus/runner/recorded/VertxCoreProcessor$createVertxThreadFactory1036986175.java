/*
 * Creates the thread factory that the thread-pool task reads from proxykey39. That task casts it
 * to java.util.concurrent.ThreadFactory when it builds the main executor, so this task must deploy
 * first. The recorder is built from the quarkus.vertx and quarkus.thread-pool mappings, each
 * wrapped in a RuntimeValue. createThreadFactory is then called on it in NORMAL launch mode.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;

public class VertxCoreProcessor$createVertxThreadFactory1036986175 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxCoreProcessor.createVertxThreadFactory");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        org.eclipse.microprofile.config.Config config = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass = ((io.smallrye.config.SmallRyeConfig) config).getConfigMapping(io.quarkus.vertx.core.runtime.config.VertxConfiguration.class, "quarkus.vertx");

        org.eclipse.microprofile.config.Config config1 = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass1 = ((io.smallrye.config.SmallRyeConfig) config1).getConfigMapping(io.quarkus.runtime.ThreadPoolConfig.class, "quarkus.thread-pool");
        RuntimeValue configvalue2 = new RuntimeValue(configClass);
        // No recorder variable is kept. The recorder is constructed inline at the
        // createThreadFactory call, used once and discarded.
        RuntimeValue configvalue3 = new RuntimeValue(configClass1);

        // Invoke io.quarkus.runtime.LaunchMode.valueOf(java.lang.String)
        io.quarkus.runtime.LaunchMode tmp$0 = io.quarkus.runtime.LaunchMode.valueOf("NORMAL");

        // Invoke io.quarkus.vertx.core.runtime.VertxCoreRecorder.createThreadFactory(io.quarkus.runtime.LaunchMode)
        Object tmp$39 = new VertxCoreRecorder(configvalue2, configvalue3).createThreadFactory(tmp$0);
        // Write value to context: proxykey39
        context.putValue("proxykey39", tmp$39 );

    }

    /**
     * Returns a new zero-length array, which deploy passes to deploy_0 as $quarkus$args.
     */
    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
