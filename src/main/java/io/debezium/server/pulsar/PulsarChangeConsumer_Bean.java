/*
 * Registers PulsarChangeConsumer with the ArC CDI container, then builds, wires and tears down its
 * instances. The constructor turns five config suppliers and a StreamNameMapper lookup into six
 * reference providers, and fixes the bean's types and qualifiers. get calls create, whose doCreate
 * fills the fields from those providers in a fixed order and then runs BaseChangeConsumer.init and
 * connect. destroy later closes the instance and releases its creational context. Failures while
 * creating surface as unchecked exceptions, while failures while destroying are only logged.
 */
package io.debezium.server.pulsar;

import io.debezium.server.BaseChangeConsumer;
import io.quarkus.arc.ClientProxy;
import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.InjectableReferenceProvider;
import io.quarkus.arc.impl.Beans;
import io.quarkus.arc.impl.CreationalContextImpl;
import io.quarkus.arc.impl.CurrentInjectionPointProvider;
import io.quarkus.arc.impl.FixedValueSupplier;
import io.quarkus.arc.impl.InstanceProvider;
import io.quarkus.arc.impl.ParameterizedTypeImpl;
import io.quarkus.arc.impl.Qualifiers;
import io.quarkus.arc.impl.Reflections;
import io.quarkus.arc.impl.Sets;
import io.quarkus.arc.impl.UncaughtExceptions;

import jakarta.enterprise.context.spi.CreationalContext;
import jakarta.enterprise.inject.Any;
import jakarta.enterprise.inject.CreationException;
import jakarta.enterprise.inject.Default;
import jakarta.enterprise.inject.literal.InjectLiteral;
import jakarta.inject.Named_ArcAnnotationLiteral;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.microprofile.config.inject.ConfigProperty_ArcAnnotationLiteral;

/**
 * Acts as its own Supplier, so any holder of that Supplier gets this same bean object back.
 */
public class PulsarChangeConsumer_Bean implements InjectableBean<PulsarChangeConsumer>, Supplier<InjectableBean<PulsarChangeConsumer>> {

    /**
     * Fixed in the constructor and returned as is by getTypes.
     */
    private final Set types;

    /**
     * Fixed in the constructor and returned as is by getQualifiers.
     */
    private final Set qualifiers;

    /**
     * Provides the Instance<StreamNameMapper> written into
     * BaseChangeConsumer.customStreamNameMapper. The numeric suffixes of these provider fields do
     * not follow their declaration order, so match them by the field each one fills in doCreate.
     */
    private final Supplier injectProviderSupplier1;

    /**
     * Provides pulsarTenant.
     */
    private final Supplier injectProviderSupplier5;

    /**
     * Provides batcherBuilderConfig.
     */
    private final Supplier injectProviderSupplier2;

    /**
     * Provides pulsarNamespace.
     */
    private final Supplier injectProviderSupplier4;

    /**
     * Provides nullKey.
     */
    private final Supplier injectProviderSupplier3;

    /**
     * Provides timeout as an Integer.
     */
    private final Supplier injectProviderSupplier6;

    /**
     * The five supplier arguments are only wrapped here, never called. A value is first requested
     * in doCreate, once per created instance.
     */
    public PulsarChangeConsumer_Bean(Supplier batcherBuilderConfigSupplier, Supplier nullKeySupplier, Supplier pulsarNamespaceSupplier, Supplier pulsarTenantSupplier, Supplier timeoutSupplier) {
        try {
            // Types are resolved by name through the context class loader, and the false flag
            // loads each class without running its static initializers.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // Uses the default qualifiers and no extra annotations, so any StreamNameMapper bean
            // with default qualifiers can satisfy the lookup.
            InstanceProvider streamNameMapperProvider = new InstanceProvider(new ParameterizedTypeImpl(Class.forName("jakarta.enterprise.inject.Instance", false, classLoader), new Type[]{Class.forName("io.debezium.server.StreamNameMapper", false, classLoader)}, null), Qualifiers.IP_DEFAULT_QUALIFIERS, null, Set.of(), null, -1, false);
            this.injectProviderSupplier1 = new FixedValueSupplier(streamNameMapperProvider);
            Set _injectParamQualifiers8 = new HashSet<>();
            // The qualifier set carries only the ConfigProperty literal, with "DEFAULT" as the
            // value when the property is unset. The annotation set below adds @Inject, mirroring
            // the annotations on the field itself.
            _injectParamQualifiers8.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.producer.batcherBuilder", "DEFAULT"));
            Set _injectAnnotations8 = new HashSet<>();
            _injectAnnotations8.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.producer.batcherBuilder", "DEFAULT"));
            _injectAnnotations8.add(InjectLiteral.INSTANCE);
            // The Field found here is injection-point metadata handed to the provider. The value
            // is still assigned in doCreate.
            CurrentInjectionPointProvider _injectionPointProvider9 = new CurrentInjectionPointProvider(this, batcherBuilderConfigSupplier, String.class, _injectParamQualifiers8, _injectAnnotations8, Reflections.findField(PulsarChangeConsumer.class, "batcherBuilderConfig"), -1, false);
            this.injectProviderSupplier2 = new FixedValueSupplier(_injectionPointProvider9);
            Set _injectParamQualifiers10 = new HashSet<>();
            // Config key for nullKey, falling back to "default" when unset.
            _injectParamQualifiers10.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.null.key", "default"));
            Set _injectAnnotations10 = new HashSet<>();
            _injectAnnotations10.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.null.key", "default"));
            _injectAnnotations10.add(InjectLiteral.INSTANCE);
            CurrentInjectionPointProvider _injectionPointProvider11 = new CurrentInjectionPointProvider(this, nullKeySupplier, String.class, _injectParamQualifiers10, _injectAnnotations10, Reflections.findField(PulsarChangeConsumer.class, "nullKey"), -1, false);
            this.injectProviderSupplier3 = new FixedValueSupplier(_injectionPointProvider11);
            Set _injectParamQualifiers12 = new HashSet<>();
            // Config key for pulsarNamespace, falling back to "default".
            _injectParamQualifiers12.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.namespace", "default"));
            Set _injectAnnotations12 = new HashSet<>();
            _injectAnnotations12.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.namespace", "default"));
            _injectAnnotations12.add(InjectLiteral.INSTANCE);
            CurrentInjectionPointProvider _injectionPointProvider13 = new CurrentInjectionPointProvider(this, pulsarNamespaceSupplier, String.class, _injectParamQualifiers12, _injectAnnotations12, Reflections.findField(PulsarChangeConsumer.class, "pulsarNamespace"), -1, false);
            this.injectProviderSupplier4 = new FixedValueSupplier(_injectionPointProvider13);
            Set _injectParamQualifiers14 = new HashSet<>();
            // Config key for pulsarTenant, falling back to "public".
            _injectParamQualifiers14.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.tenant", "public"));
            Set _injectAnnotations14 = new HashSet<>();
            _injectAnnotations14.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.tenant", "public"));
            _injectAnnotations14.add(InjectLiteral.INSTANCE);
            CurrentInjectionPointProvider _injectionPointProvider15 = new CurrentInjectionPointProvider(this, pulsarTenantSupplier, String.class, _injectParamQualifiers14, _injectAnnotations14, Reflections.findField(PulsarChangeConsumer.class, "pulsarTenant"), -1, false);
            this.injectProviderSupplier5 = new FixedValueSupplier(_injectionPointProvider15);
            Set _injectParamQualifiers16 = new HashSet<>();
            _injectParamQualifiers16.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.timeout", "0"));
            Set _injectAnnotations16 = new HashSet<>();
            _injectAnnotations16.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pulsar.timeout", "0"));
            _injectAnnotations16.add(InjectLiteral.INSTANCE);
            // Unlike the others this point is typed Integer, so the "0" default arrives converted,
            // as 0.
            CurrentInjectionPointProvider _injectionPointProvider17 = new CurrentInjectionPointProvider(this, timeoutSupplier, Integer.class, _injectParamQualifiers16, _injectAnnotations16, Reflections.findField(PulsarChangeConsumer.class, "timeout"), -1, false);
            this.injectProviderSupplier6 = new FixedValueSupplier(_injectionPointProvider17);
            // Assignable types: the generic ChangeConsumer<ChangeEvent<Object,Object>>, the class
            // itself, its BaseChangeConsumer superclass and Object.
            this.types = Sets.of(new ParameterizedTypeImpl(Class.forName("io.debezium.engine.DebeziumEngine$ChangeConsumer", false, classLoader), new Type[]{new ParameterizedTypeImpl(Class.forName("io.debezium.engine.ChangeEvent", false, classLoader), new Type[]{Object.class, Object.class}, null)}, null), Class.forName("io.debezium.server.pulsar.PulsarChangeConsumer", false, classLoader), Object.class, Class.forName("io.debezium.server.BaseChangeConsumer", false, classLoader));
            // Together with getName, @Named("pulsar") lets the bean be selected by that name.
            this.qualifiers = Sets.of(Default.Literal.INSTANCE, Any.Literal.INSTANCE, new Named_ArcAnnotationLiteral("pulsar"));
        } catch (Throwable t) {
            // A ClassNotFoundException from any lookup above escapes unwrapped through rethrow.
            throw rethrow(t);
        }
    }

    public String getIdentifier() {
        // Fixed identifier that equals compares against.
        return "I_a8Vw-q6qn6FSgg52W1t9OMx8U";
    }

    public InjectableBean<PulsarChangeConsumer> get() {
        return this;
    }

    private void doDestroy(PulsarChangeConsumer instance, CreationalContext<PulsarChangeConsumer> ctx) {
        // Close is called on the unwrapped object, so it reaches the real consumer rather than a
        // client proxy.
        ClientProxy.unwrap(instance).close();
        // Runs only after close returns. If close throws, release is not reached and the throwable
        // goes to destroy's logging.
        ctx.release();
    }

    public void destroy(PulsarChangeConsumer instance, CreationalContext ctx) {
        try {
            doDestroy(instance, ctx);
        } catch (Throwable t) {
            // Both branches log at error level. Only with debug enabled is the throwable passed
            // whole, with its stack trace; otherwise only its toString is appended to the message.
            if (UncaughtExceptions.LOGGER.isDebugEnabled()) {
                UncaughtExceptions.LOGGER.error("Error occurred while destroying instance of CLASS bean [types=[io.debezium.engine.DebeziumEngine$ChangeConsumer<io.debezium.engine.ChangeEvent<java.lang.Object, java.lang.Object>>, io.debezium.server.BaseChangeConsumer, io.debezium.server.pulsar.PulsarChangeConsumer, java.lang.Object], qualifiers=[@Any, @Default, @Named(\"pulsar\")], target=io.debezium.server.pulsar.PulsarChangeConsumer]", t);
            } else {
                UncaughtExceptions.LOGGER.error(new StringBuilder().append("Error occurred while destroying instance of CLASS bean [types=[io.debezium.engine.DebeziumEngine$ChangeConsumer<io.debezium.engine.ChangeEvent<java.lang.Object, java.lang.Object>>, io.debezium.server.BaseChangeConsumer, io.debezium.server.pulsar.PulsarChangeConsumer, java.lang.Object], qualifiers=[@Any, @Default, @Named(\"pulsar\")], target=io.debezium.server.pulsar.PulsarChangeConsumer]").append(": ").append(t).toString());
            }
        }
    }

    private PulsarChangeConsumer doCreate(CreationalContext<PulsarChangeConsumer> ctx) {
        try {
            // Built with the no-arg constructor, so every field below starts unset until its
            // provider fills it.
            PulsarChangeConsumer instance = new PulsarChangeConsumer();
            try {
                InjectableReferenceProvider provider = (InjectableReferenceProvider) this.injectProviderSupplier1.get();
                // Each lookup gets a child of ctx, so dependent objects made for this field are
                // tracked under the consumer's context.
                CreationalContext childContext = CreationalContextImpl.child(provider, ctx);
                Object object = provider.get(childContext);
                // Written reflectively into BaseChangeConsumer, while the remaining fields are
                // assigned directly.
                Reflections.writeField(BaseChangeConsumer.class, "customStreamNameMapper", instance, object);
            } catch (RuntimeException e) {
                throw new RuntimeException("Error injecting jakarta.enterprise.inject.Instance<io.debezium.server.StreamNameMapper> io.debezium.server.BaseChangeConsumer.customStreamNameMapper", e);
            }
            try {
                InjectableReferenceProvider provider = (InjectableReferenceProvider) this.injectProviderSupplier2.get();
                CreationalContext childContext = CreationalContextImpl.child(provider, ctx);
                // The cast expects a String or null from the provider.
                instance.batcherBuilderConfig = (String) provider.get(childContext);
            } catch (RuntimeException e) {
                throw new RuntimeException("Error injecting java.lang.String io.debezium.server.pulsar.PulsarChangeConsumer.batcherBuilderConfig", e);
            }
            try {
                InjectableReferenceProvider provider = (InjectableReferenceProvider) this.injectProviderSupplier3.get();
                CreationalContext childContext = CreationalContextImpl.child(provider, ctx);
                instance.nullKey = (String) provider.get(childContext);
            } catch (RuntimeException e) {
                throw new RuntimeException("Error injecting java.lang.String io.debezium.server.pulsar.PulsarChangeConsumer.nullKey", e);
            }
            try {
                InjectableReferenceProvider provider = (InjectableReferenceProvider) this.injectProviderSupplier4.get();
                CreationalContext childContext = CreationalContextImpl.child(provider, ctx);
                instance.pulsarNamespace = (String) provider.get(childContext);
            } catch (RuntimeException e) {
                throw new RuntimeException("Error injecting java.lang.String io.debezium.server.pulsar.PulsarChangeConsumer.pulsarNamespace", e);
            }
            try {
                InjectableReferenceProvider provider = (InjectableReferenceProvider) this.injectProviderSupplier5.get();
                CreationalContext childContext = CreationalContextImpl.child(provider, ctx);
                instance.pulsarTenant = (String) provider.get(childContext);
            } catch (RuntimeException e) {
                throw new RuntimeException("Error injecting java.lang.String io.debezium.server.pulsar.PulsarChangeConsumer.pulsarTenant", e);
            }
            try {
                InjectableReferenceProvider provider = (InjectableReferenceProvider) this.injectProviderSupplier6.get();
                CreationalContext childContext = CreationalContextImpl.child(provider, ctx);
                // Integer cast, so a config value that cannot convert fails in the provider call
                // and is reported under this field's name.
                instance.timeout = (Integer) provider.get(childContext);
            } catch (RuntimeException e) {
                throw new RuntimeException("Error injecting java.lang.Integer io.debezium.server.pulsar.PulsarChangeConsumer.timeout", e);
            }
            // Runs with no arguments only after every field, the StreamNameMapper lookup included,
            // has been set, so init sees the injected values.
            Reflections.invokeMethod(BaseChangeConsumer.class, "init", new Class[0], instance, new Object[0]);
            // Runs after init. Any failure here aborts creation and no instance is returned.
            instance.connect();
            return instance;
        } catch (Throwable t) {
            // Passes every throwable through unchanged, including checked ones, which create then
            // handles.
            throw rethrow(t);
        }
    }

    public PulsarChangeConsumer create(CreationalContext ctx) {
        try {
            try {
                return doCreate(ctx);
            } catch (Exception e) {
                // RuntimeExceptions pass through unchanged, and checked exceptions are wrapped in
                // CreationException. Errors are not Exceptions, so they skip this catch and are
                // rethrown by the outer one.
                if (e instanceof RuntimeException) {
                    throw e;
                }
                throw new CreationException(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public PulsarChangeConsumer get(CreationalContext<PulsarChangeConsumer> ctx) {
        PulsarChangeConsumer instance = create(ctx);
        // Records the new instance as a dependent of ctx so it is tracked with its parent.
        CreationalContextImpl.addDependencyToParent(this, instance, ctx);
        return instance;
    }

    public Set getTypes() {
        return this.types;
    }

    public Class getBeanClass() {
        return PulsarChangeConsumer.class;
    }

    public Set getQualifiers() {
        return this.qualifiers;
    }

    public String getName() {
        // Matches the @Named("pulsar") qualifier built in the constructor.
        return "pulsar";
    }

    public boolean isSuppressed() {
        // Never suppressed, so the bean is always eligible for resolution.
        return false;
    }

    public boolean equals(Object obj) {
        // Equal when the other object is this one, or is any InjectableBean reporting the same
        // identifier, whatever its class.
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof InjectableBean) {
                return "I_a8Vw-q6qn6FSgg52W1t9OMx8U".equals(((InjectableBean) obj).getIdentifier());
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // A constant hash, the same for every instance of this class, matching equals, which for
        // this class compares only the fixed identifier.
        return -1780494791;
    }

    public String toString() {
        return Beans.toString(this);
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <V extends Throwable> RuntimeException rethrow(Throwable t) throws V {
        // The cast to V is unchecked and erased, so t is thrown as is. Declaring a
        // RuntimeException return lets callers write throw rethrow(t), which marks the call site
        // as never completing.
        throw (V) t;
    }
}
