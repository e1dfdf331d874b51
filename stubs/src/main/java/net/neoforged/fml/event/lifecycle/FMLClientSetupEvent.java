/*
 * Stand-in for FML's FMLClientSetupEvent, fired on the mod bus once the client is set up.
 */
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public final class FMLClientSetupEvent extends Event {}
