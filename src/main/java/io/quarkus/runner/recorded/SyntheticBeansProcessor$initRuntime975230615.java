package io.quarkus.runner.recorded;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.HashMap;
import java.util.function.Supplier;

/**
 * Startup task that turns context values from earlier tasks into functions and registers them as
 * runtime-init supplier beans with ArcRecorder. It reads keys such as "proxykey62", "proxykey69",
 * "proxykey72", "proxykey73" and "proxykey74", so it must run after the tasks that store them.
 */
public class SyntheticBeansProcessor$initRuntime975230615 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        // Named before deploy_0 runs, so the context holds this step's name while its values are
        // read and written.
        context.setCurrentBuildStepName("SyntheticBeansProcessor.initRuntime");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    /**
     * Each input is read from the context, passed to createFunction and stored under a new key,
     * from "proxykey97" to "proxykey110". The map is then filled by reading those new keys back,
     * so each put depends on the matching store above. The cast before each call picks the
     * overload: Supplier for most, RuntimeValue for "proxykey77" and "proxykey78", and Object for
     * "proxykey62", which holds the executor stored by ThreadPoolSetup.createExecutor rather than
     * a supplier. A stored value of another type fails its cast with ClassCastException, while a
     * null passes the cast. The two io_netty_channel_EventLoopGroup keys differ only in their
     * suffix. Because HashMap.put replaces the value of an equal key, two equal names would leave
     * only the later value. Map order carries no meaning. The second map, passed as the additional
     * index, is always empty here.
     */
    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        // Invoke constructor io.quarkus.arc.runtime.ArcRecorder()
        ArcRecorder recorder = new ArcRecorder();

        // Read value from context: io.quarkus.runtime.StartupContext.raw-command-line-args
        Object sub$0 = context.getValue("io.quarkus.runtime.StartupContext.raw-command-line-args");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.util.function.Supplier)
        Object tmp$97 = recorder.createFunction((Supplier)sub$0);
        // Write value to context: proxykey97
        context.putValue("proxykey97", tmp$97 );

        // Read value from context: proxykey56
        Object sub$56 = context.getValue("proxykey56");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.util.function.Supplier)
        Object tmp$100 = recorder.createFunction((Supplier)sub$56);
        // Write value to context: proxykey100
        context.putValue("proxykey100", tmp$100 );

        // Read value from context: proxykey66
        Object sub$66 = context.getValue("proxykey66");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.util.function.Supplier)
        Object tmp$101 = recorder.createFunction((Supplier)sub$66);
        // Write value to context: proxykey101
        context.putValue("proxykey101", tmp$101 );

        // Read value from context: proxykey62
        Object sub$62 = context.getValue("proxykey62");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.lang.Object)
        Object tmp$103 = recorder.createFunction(sub$62);
        // Write value to context: proxykey103
        context.putValue("proxykey103", tmp$103 );

        // Read value from context: proxykey69
        Object sub$69 = context.getValue("proxykey69");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.util.function.Supplier)
        Object tmp$104 = recorder.createFunction((Supplier)sub$69);
        // Write value to context: proxykey104
        context.putValue("proxykey104", tmp$104 );

        // Read value from context: proxykey74
        Object sub$74 = context.getValue("proxykey74");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.util.function.Supplier)
        Object tmp$105 = recorder.createFunction((Supplier)sub$74);
        // Write value to context: proxykey105
        context.putValue("proxykey105", tmp$105 );

        // Read value from context: proxykey73
        Object sub$73 = context.getValue("proxykey73");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.util.function.Supplier)
        Object tmp$106 = recorder.createFunction((Supplier)sub$73);
        // Write value to context: proxykey106
        context.putValue("proxykey106", tmp$106 );

        // Read value from context: proxykey72
        Object sub$72 = context.getValue("proxykey72");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.util.function.Supplier)
        Object tmp$107 = recorder.createFunction((Supplier)sub$72);
        // Write value to context: proxykey107
        context.putValue("proxykey107", tmp$107 );

        // Read value from context: proxykey77
        Object sub$77 = context.getValue("proxykey77");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(io.quarkus.runtime.RuntimeValue)
        Object tmp$108 = recorder.createFunction((io.quarkus.runtime.RuntimeValue)sub$77);
        // Write value to context: proxykey108
        context.putValue("proxykey108", tmp$108 );

        // Read value from context: proxykey78
        Object sub$78 = context.getValue("proxykey78");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(io.quarkus.runtime.RuntimeValue)
        Object tmp$109 = recorder.createFunction((io.quarkus.runtime.RuntimeValue)sub$78);
        // Write value to context: proxykey109
        context.putValue("proxykey109", tmp$109 );

        // Read value from context: proxykey95
        Object sub$95 = context.getValue("proxykey95");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.util.function.Supplier)
        Object tmp$110 = recorder.createFunction((Supplier)sub$95);
        // Write value to context: proxykey110
        context.putValue("proxykey110", tmp$110 );

        // Invoke constructor java.util.HashMap()

        HashMap map = new HashMap();

        // Read value from context: proxykey100
        Object sub$100sub = context.getValue("proxykey100");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("io_quarkus_vertx_http_runtime_security_BasicAuthenticationMechanism_5d8cd432eb19b071245394468a24fceab684333e" , sub$100sub );

        // Read value from context: proxykey105
        Object sub$105sub = context.getValue("proxykey105");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("io_netty_channel_EventLoopGroup_06abb04b8d3bf6733527a55687d18606021e7fd3" , sub$105sub );

        // Read value from context: proxykey107
        Object sub$107sub = context.getValue("proxykey107");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("io_smallrye_context_SmallRyeManagedExecutor_c8a6ee336643116a9fee059a268fd28fbb8024a8" , sub$107sub );

        // Read value from context: proxykey106
        Object sub$106sub = context.getValue("proxykey106");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("io_netty_channel_EventLoopGroup_67c518110073b27accf75cf9340a9d4b218043d8" , sub$106sub );

        // Read value from context: proxykey110
        Object sub$110sub = context.getValue("proxykey110");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("io_quarkus_tls_TlsConfigurationRegistry_c3690e7f4866a79befda78c4c24a5b11fe6d5e3a" , sub$110sub );

        // Read value from context: proxykey97
        Object sub$97sub = context.getValue("proxykey97");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("java_lang_Object_b49eef409da9bd88621c260e1a58c4aaaa2f771a" , sub$97sub );

        // Read value from context: proxykey103
        Object sub$103sub = context.getValue("proxykey103");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("java_util_concurrent_ScheduledExecutorService_1b99e1c346b34659814e428c17b35c11784b2a51" , sub$103sub );

        // Read value from context: proxykey108
        Object sub$108sub = context.getValue("proxykey108");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("io_vertx_ext_web_Router_c4b5b978284772a5145c279f1fc79bbfdf406675" , sub$108sub );

        // Read value from context: proxykey101
        Object sub$101sub = context.getValue("proxykey101");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("java_util_concurrent_ExecutorService_5c890da2586422cd5c2dcc05d69bab75eda938b4" , sub$101sub );

        // Read value from context: proxykey109
        Object sub$109sub = context.getValue("proxykey109");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("io_vertx_mutiny_ext_web_Router_699a59409fb0af34fca1a238b17f88f025b00790" , sub$109sub );

        // Read value from context: proxykey104
        Object sub$104sub = context.getValue("proxykey104");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("io_vertx_core_Vertx_74affa450965de1cd6a7217ce7ce0dbad2c16185" , sub$104sub );

        // Invoke constructor java.util.HashMap()

        HashMap additionalSupplierJandexIndex$2 = new HashMap();

        // Invoke io.quarkus.arc.runtime.ArcRecorder.initRuntimeSupplierBeans(java.util.Map,java.util.Map)
        recorder.initRuntimeSupplierBeans(map,additionalSupplierJandexIndex$2);

    }

    /**
     * Returns a new empty array, and deploy_0 receives it but reads nothing from it.
     */
    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
