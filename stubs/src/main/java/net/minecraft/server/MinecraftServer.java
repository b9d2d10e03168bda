// Stand-in for Minecraft 1.21.11's MinecraftServer: one overworld and a player list.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList();

    public ServerLevel overworld() { return overworld; }

    public PlayerList getPlayerList() { return playerList; }
}
