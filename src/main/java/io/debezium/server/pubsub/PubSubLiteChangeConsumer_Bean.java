/*
 * Describes the CDI bean named "pubsublite" for PubSubLiteChangeConsumer and builds its instances.
 * The constructor resolves the needed classes and sets up one provider for each injection point:
 * the stream name mapper, the publisher builder, and three config properties. create runs
 * doCreate, which builds the consumer, fills those fields in a fixed order, and then calls init
 * and connect. get also links the instance to its parent context. destroy closes the instance and
 * releases its context, and it logs failures instead of throwing them.
 */
package io.debezium.server.pubsub;

import io.debezium.server.BaseChangeConsumer;
import io.debezium.server.CustomConsumerBuilder_ArcAnnotationLiteral;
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
import jakarta.enterprise.inject.Instance;
import jakarta.enterprise.inject.literal.InjectLiteral;
import jakarta.inject.Named_ArcAnnotationLiteral;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.microprofile.config.inject.ConfigProperty_ArcAnnotationLiteral;

/**
 * Also acts as a Supplier of itself, so code that expects a lazily supplied bean can be given this
 * object directly.
 */
public class PubSubLiteChangeConsumer_Bean implements InjectableBean<PubSubLiteChangeConsumer>, Supplier<InjectableBean<PubSubLiteChangeConsumer>> {

   private final Set<Type> types;
   private final Set<Annotation> qualifiers;

   /**
    * Each supplier always hands back the same provider, which the constructor builds once;
    * doCreate asks it for a fresh value on every instance.
    */
   private final Supplier<InjectableReferenceProvider<?>> streamNameMapperSupplier;
   private final Supplier<InjectableReferenceProvider<?>> publisherBuilderSupplier;
   private final Supplier<InjectableReferenceProvider<?>> nullKeySupplier;
   private final Supplier<InjectableReferenceProvider<?>> orderingEnabledSupplier;
   private final Supplier<InjectableReferenceProvider<?>> waitMessageDeliveryTimeoutSupplier;

   /**
    * The three arguments supply the providers of the config values. They are wrapped below with
    * the matching field and qualifiers, so the provider can see which injection point it is
    * serving.
    */
   public PubSubLiteChangeConsumer_Bean(Supplier nullKeyProviderSupplier, Supplier orderingEnabledProviderSupplier, Supplier waitMessageDeliveryTimeoutProviderSupplier) {
      try {
         // Classes are looked up through the context class loader with initialization off, so
         // nothing is initialized just to build type descriptors.
         ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
         Class<?> instanceClass = Class.forName("jakarta.enterprise.inject.Instance", false, classLoader);

         Type streamNameMapperType = new ParameterizedTypeImpl(instanceClass,
               new Type[] { Class.forName("io.debezium.server.StreamNameMapper", false, classLoader) }, null);
         // Describes an injectable Instance<StreamNameMapper> with only the default qualifiers, so
         // a lookup picks a mapper only if one is present.
         this.streamNameMapperSupplier = new FixedValueSupplier<>(new InstanceProvider<>(streamNameMapperType, Qualifiers.IP_DEFAULT_QUALIFIERS, null, Set.of(), null, -1, false));

         Set<Annotation> publisherBuilderQualifiers = new HashSet<>();
         publisherBuilderQualifiers.add(CustomConsumerBuilder_ArcAnnotationLiteral.INSTANCE);
         Type publisherBuilderType = new ParameterizedTypeImpl(instanceClass,
               new Type[] { Class.forName("io.debezium.server.pubsub.PubSubLiteChangeConsumer$PublisherBuilder", false, classLoader) }, null);
         // Only publisher builders carrying the CustomConsumerBuilder qualifier match this
         // Instance.
         this.publisherBuilderSupplier = new FixedValueSupplier<>(new InstanceProvider<>(publisherBuilderType, publisherBuilderQualifiers, null, Set.of(), null, -1, false));

         Set<Annotation> nullKeyQualifiers = new HashSet<>();
         // The config key and its default are stored as a qualifier. The annotation set repeats it
         // and adds @Inject, so the injection point shows both.
         nullKeyQualifiers.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pubsublite.null.key", "default"));
         Set<Annotation> nullKeyAnnotations = new HashSet<>();
         nullKeyAnnotations.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pubsublite.null.key", "default"));
         nullKeyAnnotations.add(InjectLiteral.INSTANCE);
         // The reflected field travels with the injection point, so the provider knows which
         // member it is filling.
         Field nullKeyField = Reflections.findField(PubSubLiteChangeConsumer.class, "nullKey");
         this.nullKeySupplier = new FixedValueSupplier<>(new CurrentInjectionPointProvider<String>(this, nullKeyProviderSupplier,
               String.class, nullKeyQualifiers, nullKeyAnnotations, nullKeyField, -1, false));

         Set<Annotation> orderingEnabledQualifiers = new HashSet<>();
         orderingEnabledQualifiers.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pubsublite.ordering.enabled", "true"));
         Set<Annotation> orderingEnabledAnnotations = new HashSet<>();
         orderingEnabledAnnotations.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pubsublite.ordering.enabled", "true"));
         orderingEnabledAnnotations.add(InjectLiteral.INSTANCE);
         Field orderingEnabledField = Reflections.findField(PubSubLiteChangeConsumer.class, "orderingEnabled");
         // The required type is the primitive boolean. doCreate turns a null result into false
         // before unboxing.
         this.orderingEnabledSupplier = new FixedValueSupplier<>(new CurrentInjectionPointProvider<Boolean>(this, orderingEnabledProviderSupplier,
               boolean.class, orderingEnabledQualifiers, orderingEnabledAnnotations, orderingEnabledField, -1, false));

         Set<Annotation> waitMessageDeliveryTimeoutQualifiers = new HashSet<>();
         waitMessageDeliveryTimeoutQualifiers.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pubsublite.wait.message.delivery.timeout.ms", "30000"));
         Set<Annotation> waitMessageDeliveryTimeoutAnnotations = new HashSet<>();
         // The order of adds does not matter because both are hash sets.
         waitMessageDeliveryTimeoutAnnotations.add(InjectLiteral.INSTANCE);
         waitMessageDeliveryTimeoutAnnotations.add(new ConfigProperty_ArcAnnotationLiteral("debezium.sink.pubsublite.wait.message.delivery.timeout.ms", "30000"));
         Field waitMessageDeliveryTimeoutField = Reflections.findField(PubSubLiteChangeConsumer.class, "waitMessageDeliveryTimeout");
         this.waitMessageDeliveryTimeoutSupplier = new FixedValueSupplier<>(new CurrentInjectionPointProvider<Integer>(this, waitMessageDeliveryTimeoutProviderSupplier,
               Integer.class, waitMessageDeliveryTimeoutQualifiers, waitMessageDeliveryTimeoutAnnotations, waitMessageDeliveryTimeoutField, -1, false));

         // DebeziumEngine.ChangeConsumer<ChangeEvent<Object, Object>>
         Type changeEventType = new ParameterizedTypeImpl(Class.forName("io.debezium.engine.ChangeEvent", false, classLoader),
               new Type[] { Object.class, Object.class }, null);
         Type changeConsumerType = new ParameterizedTypeImpl(Class.forName("io.debezium.engine.DebeziumEngine$ChangeConsumer", false, classLoader),
               new Type[] { changeEventType }, null);
         // These types and the qualifiers below decide which injection points this bean satisfies.
         // A request for ChangeConsumer<ChangeEvent<Object, Object>> or for BaseChangeConsumer can
         // resolve here.
         this.types = Sets.of(changeConsumerType,
               Object.class,
               Class.forName("io.debezium.server.pubsub.PubSubLiteChangeConsumer", false, classLoader),
               Class.forName("io.debezium.server.BaseChangeConsumer", false, classLoader));
         this.qualifiers = Sets.of(Default.Literal.INSTANCE, Any.Literal.INSTANCE, new Named_ArcAnnotationLiteral("pubsublite"));
      }
      catch (Throwable e) {
         // Rethrowing lets a checked exception escape without wrapping. Writing it as a throw
         // statement ends every path, so all final fields count as assigned.
         throw rethrow(e);
      }
   }

   @Override
   public String getIdentifier() {
      return "bd0to_p5Dv77mlIxvXM0Kdrvhho";
   }

   @Override
   public InjectableBean<PubSubLiteChangeConsumer> get() {
      return this;
   }

   private void doDestroy(PubSubLiteChangeConsumer instance, CreationalContext ctx) {
      // The instance may be a client proxy, so it is unwrapped so that close acts on the real
      // object.
      ClientProxy.unwrap(instance).close();
      // Releasing after close frees the dependents created during injection only once the consumer
      // has stopped using them.
      ctx.release();
   }

   @Override
   public void destroy(PubSubLiteChangeConsumer instance, CreationalContext ctx) {
      try {
         doDestroy(instance, ctx);
      } catch (Throwable e) {
         // At debug level the logger gets the throwable, with its stack trace. Otherwise only its
         // string is appended to the message. Either way the failure is swallowed, so destruction
         // never throws.
         if (UncaughtExceptions.LOGGER.isDebugEnabled()) {
            UncaughtExceptions.LOGGER.error("Error occurred while destroying instance of CLASS bean [types=[io.debezium.engine.DebeziumEngine$ChangeConsumer<io.debezium.engine.ChangeEvent<java.lang.Object, java.lang.Object>>, io.debezium.server.BaseChangeConsumer, io.debezium.server.pubsub.PubSubLiteChangeConsumer, java.lang.Object], qualifiers=[@Any, @Default, @Named(\"pubsublite\")], target=io.debezium.server.pubsub.PubSubLiteChangeConsumer]", e);
         } else {
            UncaughtExceptions.LOGGER.error("Error occurred while destroying instance of CLASS bean [types=[io.debezium.engine.DebeziumEngine$ChangeConsumer<io.debezium.engine.ChangeEvent<java.lang.Object, java.lang.Object>>, io.debezium.server.BaseChangeConsumer, io.debezium.server.pubsub.PubSubLiteChangeConsumer, java.lang.Object], qualifiers=[@Any, @Default, @Named(\"pubsublite\")], target=io.debezium.server.pubsub.PubSubLiteChangeConsumer]" + ": " + e);
         }
      }
   }

   private PubSubLiteChangeConsumer doCreate(CreationalContext ctx) {
      // The no-arg constructor runs before any injection, so field values are not yet set while it
      // runs.
      PubSubLiteChangeConsumer instance = new PubSubLiteChangeConsumer();
      try {
         InjectableReferenceProvider<?> provider = streamNameMapperSupplier.get();
         // Each injection gets a child context of ctx. Dependents it creates are then tracked and
         // released together with this bean.
         CreationalContextImpl childCtx = CreationalContextImpl.child(provider, ctx);
         // This field belongs to BaseChangeConsumer and is set by reflection, unlike the fields
         // below, which are assigned directly.
         Reflections.writeField(BaseChangeConsumer.class, "customStreamNameMapper", instance,
               provider.get(childCtx));
      } catch (RuntimeException e) {
         // Every injection step wraps a RuntimeException in a message that names the field. A
         // failure then shows which injection point broke, and the steps after it are never run.
         throw new RuntimeException(
               "Error injecting jakarta.enterprise.inject.Instance<io.debezium.server.StreamNameMapper> io.debezium.server.BaseChangeConsumer.customStreamNameMapper",
               e);
      }
      try {
         InjectableReferenceProvider<?> provider = publisherBuilderSupplier.get();
         instance.customPublisherBuilder = (Instance<PubSubLiteChangeConsumer.PublisherBuilder>) provider.get(CreationalContextImpl.child(provider, ctx));
      } catch (RuntimeException e) {
         throw new RuntimeException(
               "Error injecting jakarta.enterprise.inject.Instance<io.debezium.server.pubsub.PubSubLiteChangeConsumer$PublisherBuilder> io.debezium.server.pubsub.PubSubLiteChangeConsumer.customPublisherBuilder",
               e);
      }
      try {
         InjectableReferenceProvider<?> provider = nullKeySupplier.get();
         instance.nullKey = (String) provider.get(CreationalContextImpl.child(provider, ctx));
      } catch (RuntimeException e) {
         throw new RuntimeException("Error injecting java.lang.String io.debezium.server.pubsub.PubSubLiteChangeConsumer.nullKey",
               e);
      }
      try {
         InjectableReferenceProvider<?> provider = orderingEnabledSupplier.get();
         Object value = provider.get(CreationalContextImpl.child(provider, ctx));
         // If the provider yields no value, null becomes false, because casting null to Boolean
         // and unboxing it into the boolean field would throw NullPointerException.
         if (value == null) {
            value = false;
         }
         instance.orderingEnabled = (Boolean) value;
      } catch (RuntimeException e) {
         throw new RuntimeException("Error injecting boolean io.debezium.server.pubsub.PubSubLiteChangeConsumer.orderingEnabled",
               e);
      }
      try {
         InjectableReferenceProvider<?> provider = waitMessageDeliveryTimeoutSupplier.get();
         // This field is an Integer, so a null result is stored as null with no default applied
         // here.
         instance.waitMessageDeliveryTimeout = (Integer) provider.get(CreationalContextImpl.child(provider, ctx));
      } catch (RuntimeException e) {
         throw new RuntimeException("Error injecting java.lang.Integer io.debezium.server.pubsub.PubSubLiteChangeConsumer.waitMessageDeliveryTimeout",
               e);
      }
      // init runs only after all five fields are set, so it sees the injected values. It is called
      // by reflection on BaseChangeConsumer with no arguments.
      Reflections.invokeMethod(BaseChangeConsumer.class, "init", new Class<?>[0], instance, new Object[0]);
      // connect runs last. An exception from init or connect propagates and no instance is
      // returned.
      instance.connect();
      return instance;
   }

   @Override
   public PubSubLiteChangeConsumer create(CreationalContext ctx) {
      try {
         return doCreate(ctx);
      } catch (Exception e) {
         // Unchecked exceptions pass through unchanged, including the wrapped injection errors.
         // Anything else is wrapped in CreationException.
         if (e instanceof RuntimeException) {
            throw e;
         }
         throw new CreationException(e);
      }
   }

   @Override
   public PubSubLiteChangeConsumer get(CreationalContext ctx) {
      PubSubLiteChangeConsumer instance = create(ctx);
      // Registers the new instance as a dependent of ctx's owner, so destroying that owner also
      // destroys this consumer.
      CreationalContextImpl.addDependencyToParent(this, instance, ctx);
      return instance;
   }

   @Override
   public Set<Type> getTypes() {
      return types;
   }

   @Override
   public Set<Annotation> getQualifiers() {
      return qualifiers;
   }

   public Class<?> getBeanClass() {
      return PubSubLiteChangeConsumer.class;
   }

   @Override
   public String getName() {
      // Matches the @Named("pubsublite") qualifier, so lookups by name find this bean.
      return "pubsublite";
   }

   @Override
   public boolean isSuppressed() {
      return false;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      // Equality rests only on the identifier. Any InjectableBean reporting the same identifier
      // counts as equal, whatever its class.
      if (obj instanceof InjectableBean) {
         return "bd0to_p5Dv77mlIxvXM0Kdrvhho".equals(((InjectableBean<?>) obj).getIdentifier());
      }
      return false;
   }

   @Override
   public int hashCode() {
      // A fixed hash matches equals, because every equal bean shares the identifier and so the
      // same hash.
      return 1111524818;
   }

   @Override
   public String toString() {
      return Beans.toString(this);
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The unchecked cast does nothing at run time, so the original throwable is thrown as it is.
      // The RuntimeException return type is never actually produced.
      throw (T) thrown;
   }
}
