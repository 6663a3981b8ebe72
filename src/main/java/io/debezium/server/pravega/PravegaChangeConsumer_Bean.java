/*
 * Describes the PravegaChangeConsumer bean to the Quarkus ArC container: its bean types, its
 * qualifiers, the name "pravega", and how instances are built and torn down. The constructor
 * prepares three injection providers once and keeps them in final fields. doCreate builds a
 * consumer and fills the stream-name-mapper Instance, the controller URI and the transaction flag
 * in that order. It then calls BaseChangeConsumer.init and the consumer's constructor hook. get
 * wraps create and registers the instance with the parent creational context, and destroy later
 * runs the destructor hook and releases that context.
 */
package io.debezium.server.pravega;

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

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.microprofile.config.inject.ConfigProperty_ArcAnnotationLiteral;

/**
 * Implementation class for bean 'PravegaChangeConsumer'
 */
public class PravegaChangeConsumer_Bean implements InjectableBean, Supplier {

    /**
     * Bean types used for type-safe resolution: an injection point of
     * ChangeConsumer<ChangeEvent<Object, Object>>, BaseChangeConsumer, PravegaChangeConsumer or
     * Object can match this bean.
     */
    private final Set<Type> types;

    private final Set<Annotation> qualifiers;

    /**
     * Yields an Instance<StreamNameMapper> for BaseChangeConsumer.customStreamNameMapper, so the
     * mapper is looked up through that Instance rather than fixed at injection time.
     */
    private final Supplier<InjectableReferenceProvider> injectProviderSupplier1;

    private final Supplier<InjectableReferenceProvider> injectProviderSupplier2;

    private final Supplier<InjectableReferenceProvider> injectProviderSupplier3;

    /**
     * Classes are loaded through the context class loader with initialize=false, so no static
     * initializers run here. Any failure, including ClassNotFoundException, is rethrown unchecked
     * through rethrow.
     */
    public PravegaChangeConsumer_Bean(Supplier uriSupplier, Supplier txnSupplier) {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            {
                // The Instance carries the default qualifiers and an empty annotation set, so it
                // resolves default-qualified StreamNameMapper beans.
                injectProviderSupplier1 = new FixedValueSupplier(new InstanceProvider(new ParameterizedTypeImpl(Class.forName("jakarta.enterprise.inject.Instance", false,cl), new Type[] { Class.forName("io.debezium.server.StreamNameMapper", false,cl) }, null), Qualifiers.IP_DEFAULT_QUALIFIERS, null,Set.of(), null, -1, false));
            }
            {
                HashSet uriQualifiers = new HashSet();
                // uriQualifiers holds the qualifiers, and uriAnnotations every annotation on
                // the field, including @Inject. If the property is unset, the default URI applies.
                uriQualifiers.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pravega.controller.uri","tcp://localhost:9090"));
                HashSet uriAnnotations = new HashSet();
                uriAnnotations.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pravega.controller.uri","tcp://localhost:9090"));
                uriAnnotations.add(InjectLiteral.INSTANCE);
                // FixedValueSupplier keeps this one provider for every instance created. The field
                // found by reflection ties the injection point to controllerUri, so the config
                // lookup sees that field's metadata.
                injectProviderSupplier2 = new FixedValueSupplier(new CurrentInjectionPointProvider(this, uriSupplier, URI.class, uriQualifiers, uriAnnotations, Reflections.findField(PravegaChangeConsumer.class, "controllerUri"), -1, false));
            }
            {
                HashSet txnQualifiers = new HashSet();
                txnQualifiers.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pravega.transaction","false"));
                HashSet txnAnnotations = new HashSet();
                txnAnnotations.add(InjectLiteral.INSTANCE);
                txnAnnotations.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pravega.transaction","false"));
                // Same pattern for txn: when debezium.sink.pravega.transaction is unset, the
                // default "false" applies.
                injectProviderSupplier3 = new FixedValueSupplier(new CurrentInjectionPointProvider(this, txnSupplier, boolean.class, txnQualifiers, txnAnnotations, Reflections.findField(PravegaChangeConsumer.class, "txn"), -1, false));
            }
            // The generic ChangeConsumer type is rebuilt as a ParameterizedTypeImpl so that
            // matching against parameterized injection points compares type arguments too.
            types = Sets
                .of(new ParameterizedTypeImpl(Class.forName("io.debezium.engine.DebeziumEngine$ChangeConsumer", false,cl),new Type[] { new ParameterizedTypeImpl(Class.forName("io.debezium.engine.ChangeEvent", false,cl),new Type[] { Object.class, Object.class }, null) }, null), Class.forName("io.debezium.server.pravega.PravegaChangeConsumer",false,cl), Object.class, Class.forName("io.debezium.server.BaseChangeConsumer",false,cl));
            qualifiers = Sets.of(Default.Literal.INSTANCE, Any.Literal.INSTANCE, new Named_ArcAnnotationLiteral("pravega"));
        } catch (Throwable t) {throw rethrow(t);}
    }

    @Override
    public String getIdentifier() {
        // This fixed identifier is what equals compares, so it must stay unique to this bean.
        return "WzumE1irlHBDcBfxWcHyCI4q2IE";
    }

    @Override
    public Object get() {
        // Supplier view of this bean, returning the bean itself.
        return this;
    }

    /**
     * The destructor hook runs on the unwrapped object, in case a client proxy is passed.
     * Releasing the context afterwards destroys the dependents created with it.
     */
    private void doDestroy(PravegaChangeConsumer instance, CreationalContext<PravegaChangeConsumer> creationalContext) {
        ClientProxy.unwrap(instance).destructor();
        creationalContext.release();
    }

    /**
     * Failures are logged, never thrown. At debug level the full stack trace is logged; otherwise
     * only t.toString() is appended to the message.
     */
    public void destroy(PravegaChangeConsumer instance, CreationalContext<PravegaChangeConsumer> creationalContext) {
        try {
            doDestroy(instance,creationalContext);
        } catch (Throwable t) {
            if (!UncaughtExceptions.LOGGER.isDebugEnabled()) {
                UncaughtExceptions.LOGGER.error(new StringBuilder().append("Error occurred while destroying instance of CLASS bean [types=[io.debezium.engine.DebeziumEngine$ChangeConsumer<io.debezium.engine.ChangeEvent<java.lang.Object, java.lang.Object>>, io.debezium.server.BaseChangeConsumer, io.debezium.server.pravega.PravegaChangeConsumer, java.lang.Object], qualifiers=[@Any, @Default, @Named(\"pravega\")], target=io.debezium.server.pravega.PravegaChangeConsumer]").append(": ").append(t).toString());
            } else {
                UncaughtExceptions.LOGGER.error("Error occurred while destroying instance of CLASS bean [types=[io.debezium.engine.DebeziumEngine$ChangeConsumer<io.debezium.engine.ChangeEvent<java.lang.Object, java.lang.Object>>, io.debezium.server.BaseChangeConsumer, io.debezium.server.pravega.PravegaChangeConsumer, java.lang.Object], qualifiers=[@Any, @Default, @Named(\"pravega\")], target=io.debezium.server.pravega.PravegaChangeConsumer]", t);
            }
        }
    }

    /**
     * Untyped entry point for InjectableBean callers; it fails with ClassCastException if given
     * anything but a PravegaChangeConsumer.
     */
    public void destroy(Object instance, CreationalContext creationalContext) {
        destroy((PravegaChangeConsumer)instance,creationalContext);
    }

    /**
     * Each injection gets its own child context, so objects it creates depend on the caller's
     * context. A RuntimeException from any step is wrapped with a message naming the failing
     * field.
     */
    private PravegaChangeConsumer doCreate(CreationalContext<PravegaChangeConsumer> creationalContext) {
        try {
            PravegaChangeConsumer instance = new PravegaChangeConsumer();
            try {
                InjectableReferenceProvider provider=injectProviderSupplier1.get();
                CreationalContextImpl childContext=CreationalContextImpl.child(provider,creationalContext);
                Object value=provider.get(childContext);
                // customStreamNameMapper is declared in BaseChangeConsumer and is written
                // reflectively rather than by direct assignment.
                Reflections.writeField(BaseChangeConsumer.class,"customStreamNameMapper",instance,value);
            } catch (RuntimeException e) {throw new RuntimeException("Error injecting jakarta.enterprise.inject.Instance<io.debezium.server.StreamNameMapper> io.debezium.server.BaseChangeConsumer.customStreamNameMapper",e);}
            try {
                InjectableReferenceProvider provider=injectProviderSupplier2.get();
                CreationalContextImpl childContext=CreationalContextImpl.child(provider,creationalContext);
                Object value=provider.get(childContext);
                // A null value from the provider leaves controllerUri null.
                instance.controllerUri = (URI) value;
            } catch (RuntimeException e) {throw new RuntimeException("Error injecting java.net.URI io.debezium.server.pravega.PravegaChangeConsumer.controllerUri",e);}
            try {
                InjectableReferenceProvider provider=injectProviderSupplier3.get();
                CreationalContextImpl childContext=CreationalContextImpl.child(provider,creationalContext);
                Object value=provider.get(childContext);
                // txn is a primitive boolean, so a null from the provider becomes false instead of
                // failing on unboxing.
                instance.txn = value != null ? (Boolean) value:false;
            } catch (RuntimeException e) {throw new RuntimeException("Error injecting boolean io.debezium.server.pravega.PravegaChangeConsumer.txn",e);}
            // init runs only after all three fields are set, so it can read
            // customStreamNameMapper. It is called reflectively on BaseChangeConsumer with no
            // arguments.
            Reflections.invokeMethod(BaseChangeConsumer.class,"init",new Class[]{},instance,new Object[]{});
            // The consumer's own constructor hook runs last, when both configuration values are
            // already in place.
            instance.constructor();
            return instance;
        } catch (Throwable t) {throw rethrow(t);}
    }

    /**
     * A RuntimeException passes through unchanged, while a checked exception is wrapped in
     * CreationException. The outer catch rethrows anything else, such as an Error, as-is.
     */
    public PravegaChangeConsumer create(CreationalContext creationalContext) {
        try {
            try {
                return doCreate(creationalContext);
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw e;
                } else {
                    throw new CreationException(e);
                }
            }
        } catch (Throwable t) {throw rethrow(t);}
    }

    /**
     * Recording the instance in the parent context means that releasing the parent later destroys
     * this consumer.
     */
    public PravegaChangeConsumer get(CreationalContext creationalContext) {
        PravegaChangeConsumer instance = create(creationalContext);
        CreationalContextImpl.addDependencyToParent(this,instance,creationalContext);
        return instance;
    }

    public Set<Type> getTypes() {
        return types;
    }

    public Set<Annotation> getQualifiers() {
        return qualifiers;
    }

    public Class<?> getBeanClass() {
        return PravegaChangeConsumer.class;
    }

    public String getName() {
        return "pravega";
    }

    public boolean isSuppressed() {
        return false;
    }

    public boolean equals(Object obj) {
        // Equality holds across any InjectableBean implementation that reports the same
        // identifier, not just this class.
        if (this == obj) {return true;} if (obj == null) {return false;} if (obj instanceof InjectableBean) {return "WzumE1irlHBDcBfxWcHyCI4q2IE".equals(((InjectableBean)obj).getIdentifier());} return false;
    }

    /**
     * A constant hash stays consistent with equals, since beans that compare equal share the
     * identifier and thus the hash.
     */
    public int hashCode() {return -1152987089;
    }

    public String toString() {return Beans.toString(this);
    }

    /**
     * The cast to T is erased at runtime, so t is thrown unchanged, checked or not, without
     * wrapping. The RuntimeException return type lets callers write "throw rethrow(t)" to satisfy
     * the compiler.
     */
    private static<T extends Throwable> RuntimeException rethrow(Throwable t) throws T {throw (T)t;
    }
}
