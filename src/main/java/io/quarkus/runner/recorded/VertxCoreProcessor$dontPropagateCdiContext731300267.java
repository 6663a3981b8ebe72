/*
 * Asks a Vert.x core recorder, built from the quarkus.vertx and quarkus.thread-pool mappings, for
 * the result of getIgnoredArcContextKeysSupplier and stores it under proxykey41. The
 * context-handler task reads proxykey41 and wraps it in a one-element list for
 * executionContextHandler, so this task has to deploy before it.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;

public class VertxCoreProcessor$dontPropagateCdiContext731300267 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxCoreProcessor.dontPropagateCdiContext");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        org.eclipse.microprofile.config.Config config = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass = ((io.smallrye.config.SmallRyeConfig) config).getConfigMapping(io.quarkus.vertx.core.runtime.config.VertxConfiguration.class, "quarkus.vertx");

        org.eclipse.microprofile.config.Config config1 = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass1 = ((io.smallrye.config.SmallRyeConfig) config1).getConfigMapping(io.quarkus.runtime.ThreadPoolConfig.class, "quarkus.thread-pool");
        RuntimeValue configvalue2 = new RuntimeValue(configClass);
        // The two wrapped mappings serve only the recorder that is constructed inline for the
        // single call below.
        RuntimeValue configvalue3 = new RuntimeValue(configClass1);

        // Invoke io.quarkus.vertx.core.runtime.VertxCoreRecorder.getIgnoredArcContextKeysSupplier()
        Object tmp$41 = new VertxCoreRecorder(configvalue2, configvalue3).getIgnoredArcContextKeysSupplier();
        // Write value to context: proxykey41
        context.putValue("proxykey41", tmp$41 );

    }

    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
