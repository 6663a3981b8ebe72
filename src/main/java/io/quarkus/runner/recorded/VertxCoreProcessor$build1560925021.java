/*
 * Creates the Vert.x instance and two suppliers with a single recorder. configureVertx runs in
 * NORMAL launch mode with the shutdown context, an empty list and the executor stored under
 * proxykey62, and its result is stored under proxykey69. mainSupplier and bossSupplier are then
 * called on the same recorder, and their results fill proxykey73 and proxykey74. The
 * synthetic-bean runtime task reads all three keys, and proxykey62 comes from the thread-pool
 * task, so this task must deploy between those two.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.core.runtime.VertxCoreRecorder;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class VertxCoreProcessor$build1560925021 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("VertxCoreProcessor.build");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        org.eclipse.microprofile.config.Config config = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        // The quarkus.vertx mapping becomes configvalue2 and the quarkus.thread-pool mapping
        // becomes configvalue3. The recorder constructor takes them in that order, so swapping
        // them would hand each mapping to the other's parameter.
        Object configClass = ((io.smallrye.config.SmallRyeConfig) config).getConfigMapping(io.quarkus.vertx.core.runtime.config.VertxConfiguration.class, "quarkus.vertx");

        org.eclipse.microprofile.config.Config config1 = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass1 = ((io.smallrye.config.SmallRyeConfig) config1).getConfigMapping(io.quarkus.runtime.ThreadPoolConfig.class, "quarkus.thread-pool");
        RuntimeValue configvalue2 = new RuntimeValue(configClass);
        RuntimeValue configvalue3 = new RuntimeValue(configClass1);
        // Keeping this one instance matters, because mainSupplier and bossSupplier are called on
        // the same recorder after configureVertx has run on it.
        VertxCoreRecorder recorder = new VertxCoreRecorder(configvalue2, configvalue3);

        // Read value from context: proxykey62
        Object sub$62 = context.getValue("proxykey62");
        

        // The list stays empty because nothing is added before configureVertx receives it.
        ArrayList list = new ArrayList();

        // Invoke io.quarkus.runtime.LaunchMode.valueOf(java.lang.String)
        io.quarkus.runtime.LaunchMode tmp$3 = io.quarkus.runtime.LaunchMode.valueOf("NORMAL");

        // Read value from context: io.quarkus.runtime.ShutdownContext
        Object sub$1 = context.getValue("io.quarkus.runtime.ShutdownContext");
        

        // Invoke io.quarkus.vertx.core.runtime.VertxCoreRecorder.configureVertx(io.quarkus.runtime.LaunchMode,io.quarkus.runtime.ShutdownContext,java.util.List,java.util.concurrent.ExecutorService)
        Object tmp$69 = recorder.configureVertx(tmp$3,((io.quarkus.runtime.ShutdownContext)sub$1),list,((ExecutorService)sub$62));
        // Write value to context: proxykey69
        context.putValue("proxykey69", tmp$69 );

        // Invoke io.quarkus.vertx.core.runtime.VertxCoreRecorder.mainSupplier()
        Object tmp$73 = recorder.mainSupplier();
        // Write value to context: proxykey73
        context.putValue("proxykey73", tmp$73 );

        // Invoke io.quarkus.vertx.core.runtime.VertxCoreRecorder.bossSupplier()
        Object tmp$74 = recorder.bossSupplier();
        // Write value to context: proxykey74
        context.putValue("proxykey74", tmp$74 );

    }

    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
