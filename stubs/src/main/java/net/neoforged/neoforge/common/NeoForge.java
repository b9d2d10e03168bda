// Stand-in for NeoForge's NeoForge class: the game event bus (the host gives it a fresh bus per game).
package net.neoforged.neoforge.common;

import host.ResettableBus;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static final IEventBus EVENT_BUS = new ResettableBus();
}
