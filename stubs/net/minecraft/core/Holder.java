// Stand-in for the game's Holder (not the real Minecraft code): a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();
}
