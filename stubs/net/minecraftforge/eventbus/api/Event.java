// Stand-in for Forge's Event (not the real loader code): the base of every posted event.
package net.minecraftforge.eventbus.api;

public class Event {}
