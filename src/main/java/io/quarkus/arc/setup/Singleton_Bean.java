/*
 * Implements InjectableBean for a singleton described by an identifier, a class, qualifiers, a
 * creator function and extra types. create runs the creator directly. get asks the container's
 * active Singleton context, which keeps one instance per bean and calls create only when none
 * exists yet. Bean identity rests entirely on the identifier, through equals and hashCode.
 */
package io.quarkus.arc.setup;

import io.quarkus.arc.Arc;
import io.quarkus.arc.InjectableBean;
import io.quarkus.arc.SyntheticCreationalContext;
import io.quarkus.arc.impl.Beans;
import io.quarkus.arc.impl.SyntheticCreationalContextImpl;
import io.quarkus.arc.runtime.ArcRecorder;

import jakarta.enterprise.context.spi.CreationalContext;
import jakarta.enterprise.inject.CreationException;
import jakarta.inject.Singleton;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Implementation class for a singleton bean whose instance a function makes: the synthetic beans
 * that the SyntheticBeansProcessor tasks register, and the class beans with a no-argument
 * constructor.
 */
public class Singleton_Bean implements InjectableBean<Object>, Supplier<InjectableBean<Object>> {

    /**
     * Used for equals and hashCode, so two beans with the same identifier count as one.
     */
    private final String identifier;

    private final Class<?> beanClass;

    private final Set<Type> types;

    private final Set<Annotation> qualifiers;

    private final Function<CreationalContext<Object>, Object> creator;

    public Singleton_Bean(String identifier, Class<?> beanClass, Set<Annotation> qualifiers, Function<CreationalContext<Object>, Object> creator, Type... types) {
        this.identifier = identifier;
        this.beanClass = beanClass;
        // The given types are copied into a new set, and the bean class and Object are added. For
        // example, a ScheduledExecutorService passed with ExecutorService and Executor ends with
        // four types.
        this.types = new HashSet<>(Arrays.asList(types));
        this.types.add(beanClass);
        this.types.add(Object.class);
        // Stored as passed, without a copy.
        this.qualifiers = qualifiers;
        this.creator = creator;
    }

    /**
     * The instance of a synthetic bean comes from the function that ArcRecorder registered under
     * its name.
     */
    public static Function<CreationalContext<Object>, Object> synthetic(String name) {
        // The lookup runs at creation time, not when the bean is built, so the registration only
        // has to exist before the first request.
        return creationalContext -> {
            Function<SyntheticCreationalContext<?>, ?> function = ArcRecorder.syntheticBeanProviders.get(name);
            if (function == null) {
                throw new CreationException("Synthetic bean instance not initialized yet: " + name);
            }
            // The context passed on has empty parameter and injected-reference maps.
            return function.apply(new SyntheticCreationalContextImpl<>(creationalContext, Map.of(), Map.of()));
        };
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public InjectableBean<Object> get() {
        // Returning itself lets the bean be handed wherever a Supplier of InjectableBean is
        // expected.
        return this;
    }

    @Override
    public Object create(CreationalContext<Object> creationalContext) {
        // Calls the creator on every call, with no caching here; single-instance behavior comes
        // from get.
        return creator.apply(creationalContext);
    }

    @Override
    public Object get(CreationalContext<Object> creationalContext) {
        // Goes through the singleton context, so repeated requests share the instance made by the
        // first create.
        return Arc.container().getActiveContext(Singleton.class).get(this, creationalContext);
    }

    @Override
    public Class<? extends Annotation> getScope() {
        return Singleton.class;
    }

    @Override
    public Set<Type> getTypes() {
        return types;
    }

    @Override
    public Set<Annotation> getQualifiers() {
        return qualifiers;
    }

    @Override
    public Class<?> getBeanClass() {
        return beanClass;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches any InjectableBean with the same identifier, not only another Singleton_Bean;
        // hashCode uses the same field to stay consistent.
        return obj instanceof InjectableBean && identifier.equals(((InjectableBean<?>) obj).getIdentifier());
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return Beans.toString(this);
    }
}
