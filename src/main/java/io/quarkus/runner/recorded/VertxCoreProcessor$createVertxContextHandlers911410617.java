/*
 * Builds the execution context handler and stores it under proxykey49. The thread-pool task passes
 * that value to setupRunTime as an org.jboss.threads ContextHandler. Its only input is the value
 * stored under proxykey41 by the CDI-context task, placed as the single element of a list. This
 * task must therefore deploy after that one and before the thread-pool task.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;

import java.util.ArrayList;

public class VertxCoreProcessor$createVertxContextHandlers911410617 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxCoreProcessor.createVertxContextHandlers");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        org.eclipse.microprofile.config.Config config = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass = ((io.smallrye.config.SmallRyeConfig) config).getConfigMapping(io.quarkus.vertx.core.runtime.config.VertxConfiguration.class, "quarkus.vertx");

        org.eclipse.microprofile.config.Config config1 = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass1 = ((io.smallrye.config.SmallRyeConfig) config1).getConfigMapping(io.quarkus.runtime.ThreadPoolConfig.class, "quarkus.thread-pool");
        RuntimeValue configvalue2 = new RuntimeValue(configClass);
        RuntimeValue configvalue3 = new RuntimeValue(configClass1);
        VertxCoreRecorder recorder = new VertxCoreRecorder(configvalue2, configvalue3);

        // The capacity of 1 fits the single element, which carries the proxykey41 value into
        // executionContextHandler.
        ArrayList list = new ArrayList(1);

        // Read value from context: proxykey41
        Object sub$41 = context.getValue("proxykey41");
        
        // The value goes in as a plain Object, so its type is checked only when
        // executionContextHandler uses it.
        list.add(sub$41);

        // Invoke io.quarkus.vertx.core.runtime.VertxCoreRecorder.executionContextHandler(java.util.List)
        Object tmp$49 = recorder.executionContextHandler(list);
        // Write value to context: proxykey49
        context.putValue("proxykey49", tmp$49 );

    }

    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
