/*
 * Attaches runtime context propagation to the executor that the thread-pool task stores under
 * proxykey62. It then wraps that same executor as a managed executor and publishes it under
 * proxykey72. Both calls share one recorder instance, and configureRuntime runs before
 * initializeManagedExecutor. The synthetic-bean runtime task reads proxykey72, so this task must
 * deploy after the thread-pool task and before that one.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.ShutdownContext;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder;

import java.util.concurrent.ExecutorService;

public class SmallRyeContextPropagationProcessor$build1909893707 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SmallRyeContextPropagationProcessor.build");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        // Invoke constructor io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder()
        SmallRyeContextPropagationRecorder recorder = new SmallRyeContextPropagationRecorder();

        // Read value from context: proxykey62
        Object sub$62 = context.getValue("proxykey62");
        

        // Read value from context: io.quarkus.runtime.ShutdownContext
        Object sub$1 = context.getValue("io.quarkus.runtime.ShutdownContext");
        // Each cast throws ClassCastException if the stored value is not an ExecutorService or a
        // ShutdownContext respectively.
        recorder.configureRuntime(((ExecutorService)sub$62), (ShutdownContext)sub$1);

        // Read value from context: proxykey62
        Object sub$2 = context.getValue("proxykey62");
        

        // Invoke io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder.initializeManagedExecutor(java.util.concurrent.ExecutorService)
        Object tmp$1 = recorder.initializeManagedExecutor(((ExecutorService)sub$2));
        // Write value to context: proxykey72
        context.putValue("proxykey72", tmp$1 );

    }

    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
