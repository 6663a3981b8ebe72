/*
 * Stores the value returned by the Vert.x core recorder's detector method under proxykey64. Unlike
 * the other Vert.x core tasks, this one reads no configuration, because both RuntimeValue
 * arguments come from the no-argument constructor.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;

public class VertxCoreProcessor$ioThreadDetector1463825589 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxCoreProcessor.ioThreadDetector");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        RuntimeValue configvalue0 = new RuntimeValue();

        // The recorder is created inline for the single detector call and is not kept afterwards.
        RuntimeValue configvalue1 = new RuntimeValue();

        // Invoke io.quarkus.vertx.core.runtime.VertxCoreRecorder.detector()
        Object tmp$64 = new VertxCoreRecorder(configvalue0,configvalue1).detector();
        // Write value to context: proxykey64
        context.putValue("proxykey64", tmp$64 );

    }

    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
