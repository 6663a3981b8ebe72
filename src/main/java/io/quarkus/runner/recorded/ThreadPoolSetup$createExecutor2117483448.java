/*
 * Creates the main executor from the quarkus.thread-pool mapping and publishes it under
 * proxykey62. The context-propagation, Vert.x core and synthetic-bean tasks all read it from
 * there. It consumes two values made by other tasks: the thread factory stored under proxykey39
 * and the context handler stored under proxykey49. It must therefore deploy after the
 * thread-factory and context-handler tasks, and before every reader of proxykey62.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.ExecutorRecorder;
import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

public class ThreadPoolSetup$createExecutor2117483448 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ThreadPoolSetup.createExecutor");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        org.eclipse.microprofile.config.Config config = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass = ((io.smallrye.config.SmallRyeConfig) config).getConfigMapping(io.quarkus.runtime.ThreadPoolConfig.class, "quarkus.thread-pool");
        RuntimeValue configvalue = new RuntimeValue(configClass);
        // The recorder sees the config only through this RuntimeValue. setupRunTime then runs in
        // NORMAL launch mode with the shutdown context, thread factory and context handler cast
        // from stored values, and a mismatched type makes its cast throw ClassCastException.
        ExecutorRecorder recorder = new ExecutorRecorder(configvalue);

        // Read value from context: io.quarkus.runtime.ShutdownContext
        Object sub$0 = context.getValue("io.quarkus.runtime.ShutdownContext");
        

        // Invoke io.quarkus.runtime.LaunchMode.valueOf(java.lang.String)
        io.quarkus.runtime.LaunchMode tmp$1 = io.quarkus.runtime.LaunchMode.valueOf("NORMAL");

        // Read value from context: proxykey39
        Object sub$39 = context.getValue("proxykey39");
        

        // Read value from context: proxykey49
        Object sub$49 = context.getValue("proxykey49");
        

        // Invoke io.quarkus.runtime.ExecutorRecorder.setupRunTime(io.quarkus.runtime.ShutdownContext,io.quarkus.runtime.LaunchMode,java.util.concurrent.ThreadFactory,org.jboss.threads.ContextHandler)
        Object tmp$62 = recorder.setupRunTime(((io.quarkus.runtime.ShutdownContext)sub$0),tmp$1,((java.util.concurrent.ThreadFactory)sub$39),((org.jboss.threads.ContextHandler)sub$49));
        // Write value to context: proxykey62
        context.putValue("proxykey62", tmp$62 );

    }

    /**
     * Returns a new zero-length array on each call, and deploy passes it to deploy_0 as
     * $quarkus$args.
     */
    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
