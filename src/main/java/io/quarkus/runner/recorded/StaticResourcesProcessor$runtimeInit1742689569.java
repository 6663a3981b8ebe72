/*
 * Starts static-resource serving for a fixed set of six JSON paths and stores the recorder's
 * result in the startup context under proxykey125. The recorder receives the quarkus.http prefix
 * twice, in two views. The build-time mapping is passed directly, and the runtime mapping is
 * wrapped in a RuntimeValue.
 */
package io.quarkus.runner.recorded;

import io.quarkus.runtime.RuntimeValue;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;
import io.quarkus.vertx.http.runtime.StaticResourcesRecorder;

import java.util.HashSet;

public class StaticResourcesProcessor$runtimeInit1742689569 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("StaticResourcesProcessor.runtimeInit");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        org.eclipse.microprofile.config.Config config = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        // Both mappings use the quarkus.http prefix but are read as different types.
        // ConfigProvider.getConfig is called again for the second mapping, and each cast to
        // SmallRyeConfig throws ClassCastException if the provider returns another Config type.
        Object configClass = ((io.smallrye.config.SmallRyeConfig) config).getConfigMapping(io.quarkus.vertx.http.runtime.VertxHttpBuildTimeConfig.class, "quarkus.http");

        org.eclipse.microprofile.config.Config config1 = org.eclipse.microprofile.config.ConfigProvider.getConfig();
        Object configClass1 = ((io.smallrye.config.SmallRyeConfig) config1).getConfigMapping(io.quarkus.vertx.http.runtime.VertxHttpConfig.class, "quarkus.http");
        RuntimeValue configvalue2 = new RuntimeValue(configClass1);
        StaticResourcesRecorder recorder = new StaticResourcesRecorder(((io.quarkus.vertx.http.runtime.VertxHttpBuildTimeConfig)configClass), configvalue2);

        // A HashSet keeps no order and holds each path once, so adding the same path twice would
        // still leave six entries.
        HashSet set = new HashSet();

        set.add("/mongodb.json");

        set.add("/oracle.json");

        set.add("/mysql.json");

        set.add("/mariadb.json");

        set.add("/postgres.json");
        
        set.add("/sqlserver.json");

        Object tmp$125 = recorder.start(set);
        // Write value to context: proxykey125
        context.putValue("proxykey125", tmp$125 );

    }

    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
