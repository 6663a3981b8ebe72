/*
 * Builds the shutdown recorder from the quarkus.shutdown config mapping and gives it an ordered
 * list of three shutdown listeners. A new ShutdownReadinessListener comes first. It is followed by
 * the objects stored in the startup context under proxykey85 and proxykey132. Earlier startup
 * tasks must already have stored both of those keys when deploy runs.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.runtime.shutdown.ShutdownRecorder;
import io.quarkus.smallrye.health.runtime.ShutdownReadinessListener;

import java.util.ArrayList;

public class ShutdownListenerBuildStep$setupShutdown1533204416 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("ShutdownListenerBuildStep.setupShutdown");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        org.eclipse.microprofile.config.Config config = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass = ((io.smallrye.config.SmallRyeConfig) config).getConfigMapping(io.quarkus.runtime.shutdown.ShutdownConfig.class, "quarkus.shutdown");
        RuntimeValue configvalue = new RuntimeValue(configClass);
        ShutdownRecorder recorder = new ShutdownRecorder(configvalue);

        // The initial capacity of 3 matches the three adds below, and the insertion order is the
        // order in which the recorder receives the listeners.
        ArrayList list = new ArrayList(3);

        // Invoke constructor ShutdownReadinessListener
        ShutdownReadinessListener readinessListener = new ShutdownReadinessListener();

        list.add(readinessListener);

        Object sub$85 = context.getValue("proxykey85");

        list.add(sub$85);

        Object sub$132 = context.getValue("proxykey132");
        
        list.add(sub$132);

        // The list reaches the recorder only after all three adds, so an entry appended after this
        // call would not be part of what setListeners receives.
        recorder.setListeners(list, false);
    }

    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
