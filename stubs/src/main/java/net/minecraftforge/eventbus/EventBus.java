// Stand-in for Forge 47 EventBus: the host's event bus (listeners by event type, priority, cancelling).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {

    private record Listener(Object owner, Class<?> eventType, Type genericType, EventPriority priority,
                            boolean receiveCanceled, Consumer<Event> handler) {
    }

    private final List<Listener> listeners = new ArrayList<>();

    // A Class registers its static @SubscribeEvent methods, any other object its instance ones.
    @Override
    public void register(Object target) {
        // Registering the same target twice here adds its listeners twice, so each handler runs
        // twice per post; Forge ignores a repeated registration.
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Forge throws IllegalArgumentException on such a mismatch (a static method with an
            // instance, or an instance method with a Class); this stub silently skips those
            // methods.
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take one Event");
            }
            Object owner = isClass ? null : target;
            Type parameter = method.getGenericParameterTypes()[0];
            Type genericType = parameter instanceof ParameterizedType parameterized
                    ? parameterized.getActualTypeArguments()[0] : null;
            add(new Listener(target, method.getParameterTypes()[0], genericType, subscribe.priority(),
                    subscribe.receiveCanceled(), event -> invoke(method, owner, event)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                              Consumer<T> consumer) {
        add(new Listener(consumer, eventType, null, priority, receiveCanceled, event -> consumer.accept((T) event)));
    }

    // Removes what register(target) or addListener(..., target) added.
    @Override
    public void unregister(Object target) {
        listeners.removeIf(listener -> listener.owner() == target);
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (!listener.eventType().isInstance(event)) {
                continue;
            }
            if (event instanceof GenericEvent<?> generic && listener.genericType() != null
                    && !(listener.genericType() instanceof WildcardType)
                    && !generic.getGenericType().equals(listener.genericType())) {
                continue;
            }
            if (event.isCanceled() && !listener.receiveCanceled()) {
                continue;
            }
            listener.handler().accept(event);
        }
        return event.isCancelable() && event.isCanceled();
    }

    private void add(Listener listener) {
        int index = listeners.size();
        while (index > 0 && listeners.get(index - 1).priority().ordinal() > listener.priority().ordinal()) {
            index--;
        }
        listeners.add(index, listener);
    }

    private static void invoke(Method method, Object owner, Event event) {
        try {
            method.invoke(owner, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
