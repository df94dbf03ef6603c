// Stand-in for Forge's IEventBus (not the real loader code).
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods; an object, its instance ones. */
    void register(Object target);

    /** Calls each registered method whose parameter type the event is an instance of. */
    boolean post(Event event);
}
