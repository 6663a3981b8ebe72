package io.quarkus.runner.recorded;

import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.runtime.StartupContext;
import io.quarkus.runtime.StartupTask;

import java.util.HashMap;
import java.util.function.Supplier;

/**
 * Static-init counterpart of the runtime supplier task. It wraps two context values with
 * createFunction and registers them through initStaticSupplierBeans.
 */
public class SyntheticBeansProcessor$initStatic1190120725 implements StartupTask {

    @SuppressWarnings("unchecked")
    public void deploy(StartupContext context) {
        context.setCurrentBuildStepName("SyntheticBeansProcessor.initStatic");
        Object[] $quarkus$args = $quarkus$createArray();
        
        deploy_0(context, $quarkus$args);
    }

    /**
     * "proxykey83" is cast to RuntimeValue and "proxykey90" to Supplier, which selects the
     * createFunction overload. A value of another type fails with ClassCastException. The results
     * are stored as "proxykey99" and "proxykey102" and read back to fill the map. The additional
     * index map stays empty.
     */
    public void deploy_0(StartupContext context, Object[] $quarkus$args) {
        // Invoke constructor io.quarkus.arc.runtime.ArcRecorder()
        ArcRecorder recorder = new ArcRecorder();

        // Read value from context: proxykey83
        Object sub$83 = context.getValue("proxykey83");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(io.quarkus.runtime.RuntimeValue)
        Object tmp$99 = recorder.createFunction((io.quarkus.runtime.RuntimeValue)sub$83);
        // Write value to context: proxykey99
        context.putValue("proxykey99", tmp$99 );

        // Read value from context: proxykey90
        Object sub$90 = context.getValue("proxykey90");
        

        // Invoke io.quarkus.arc.runtime.ArcRecorder.createFunction(java.util.function.Supplier)
        Object tmp$102 = recorder.createFunction((Supplier)sub$90);
        // Write value to context: proxykey102
        context.putValue("proxykey102", tmp$102 );

        // Invoke constructor java.util.HashMap()

        HashMap map = new HashMap();

        // Read value from context: proxykey99
        Object sub$99sub = context.getValue("proxykey99");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("java_lang_Object_25204435b0ee64bbb251581924d36f7be6de1024" , sub$99sub );

        // Read value from context: proxykey102
        Object sub$102sub = context.getValue("proxykey102");
        

        // Invoke java.util.HashMap.put(java.lang.Object,java.lang.Object)
        map.put("io_quarkus_jackson_runtime_JacksonSupport_56c398dc3fd5ab91aef6017dac718758e82b45da" , sub$102sub );

        // Invoke constructor java.util.HashMap()

        HashMap additionalSupplierJandexIndex$3 = new HashMap();

        // Invoke io.quarkus.arc.runtime.ArcRecorder.initStaticSupplierBeans(java.util.Map,java.util.Map)
        recorder.initStaticSupplierBeans(map,additionalSupplierJandexIndex$3);

    }

    public Object[] $quarkus$createArray() {
        return new Object[]{};
    }
}
