// The stand-in host: one server and one client in this JVM, joined by a connection that encodes
// every payload with its registered codec and decodes it on the other side. It loads the mod the way
// NeoForge does, posts the game's events, and plays one player at a time.
package host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Host {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the caller's thread, whereas NeoForge queues it for the
            // main thread, so its effects are already done when enqueueWork returns.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private static Host current;

    static {
        // The event bus logs through log4j-api; the host has no log4j-core, so log plainly.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public final MinecraftServer server = new MinecraftServer();
    public final Minecraft minecraft = new Minecraft();
    public final IEventBus modBus = BusBuilder.builder().build();
    public final Object mod;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<Identifier, Registration> toServer = new HashMap<>();
    private final Map<Identifier, Registration> toClient = new HashMap<>();
    private final Map<String, Inventory> savedInventories = new HashMap<>();
    private final Map<Player, Integer> messagesShown = new HashMap<>();
    private ServerPlayer clientPlayer;
    private int mouseX;
    private int mouseY;

    /** Constructs the @Mod class with the mod bus and Dist.CLIENT, then posts the registration events. */
    public Host(String modClassName) throws ReflectiveOperationException {
        current = this;
        ((ResettableBus) NeoForge.EVENT_BUS).reset();
        mod = Class.forName(modClassName).getConstructor(IEventBus.class, Dist.class).newInstance(modBus, Dist.CLIENT);
        modBus.post(new RegisterPayloadHandlersEvent(this));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static Host current() { return current; }

    public void register(boolean serverbound, CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        (serverbound ? toServer : toClient).put(type.id(), new Registration(codec, handler));
    }

    // ---------- the connection

    public void sendToServer(CustomPacketPayload payload) {
        deliver(toServer, payload, clientPlayer);
    }

    public void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        // Encoded even when no client plays this player, so a codec fault always shows.
        Object decoded = roundTrip(toClient, payload);
        // Delivery is synchronous: the client's handler has run before this returns, unlike a real
        // connection, where the packet arrives later.
        if (player == clientPlayer && minecraft.player != null) handle(toClient, payload, decoded, minecraft.player);
    }

    private void deliver(Map<Identifier, Registration> side, CustomPacketPayload payload, Player receiver) {
        Object decoded = roundTrip(side, payload);
        if (receiver != null) handle(side, payload, decoded, receiver);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object roundTrip(Map<Identifier, Registration> side, CustomPacketPayload payload) {
        Registration r = side.get(payload.type().id());
        if (r == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) r.codec()).encode(buf, payload);
        Object decoded = r.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left unread in " + payload.type().id());
        return decoded;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void handle(Map<Identifier, Registration> side, CustomPacketPayload payload, Object decoded, Player receiver) {
        ((IPayloadHandler) side.get(payload.type().id()).handler()).handle(decoded, new Context(receiver));
    }

    // ---------- players

    /** A player joins (a player already on is logged out first) and the client plays as them. */
    public ServerPlayer login(String name, boolean op) {
        ServerPlayer old = player(name);
        // Removes the old player without posting a logged-out event, unlike the game, which fires
        // PlayerLoggedOutEvent when a player leaves.
        if (old != null) server.getPlayerList().getPlayers().remove(old);
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Inventory inv = savedInventories.computeIfAbsent(name, n -> new Inventory());
        ServerPlayer sp = new ServerPlayer(server.overworld(), name, id, inv, op ? LevelBasedPermissionSet.GAMEMASTER : LevelBasedPermissionSet.ALL);
        server.getPlayerList().getPlayers().add(sp);
        clientPlayer = sp;
        minecraft.setScreen(null);
        minecraft.player = new LocalPlayer(name, id, inv, new ClientPacketListener());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
        return sp;
    }

    public ServerPlayer player(String name) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.getName().getString().equals(name)) return p;
        }
        return null;
    }

    public ServerPlayer clientPlayer() { return clientPlayer; }

    /** Runs a command line (without the slash) as the client's player; errors go to their chat. */
    public int command(String line) {
        try {
            return dispatcher.execute(line, new CommandSourceStack(server, clientPlayer));
        } catch (CommandSyntaxException e) {
            clientPlayer.sendSystemMessage(Component.literal(e.getMessage()));
            return 0;
        }
    }

    public void tick() {
        // Posts only the client's post-tick event; the game also ticks the server, which this host
        // never does.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Chat and action-bar lines that arrived since the last call, from every player. */
    public List<String> newMessages() {
        List<String> out = new ArrayList<>();
        List<Player> players = new ArrayList<>(server.getPlayerList().getPlayers());
        if (minecraft.player != null) players.add(minecraft.player);
        for (Player p : players) {
            int from = messagesShown.getOrDefault(p, 0);
            for (String m : p.messages.subList(from, p.messages.size())) out.add("[" + p.getName().getString() + "] " + m);
            messagesShown.put(p, p.messages.size());
        }
        return out;
    }

    // ---------- the client's screen

    public void click(int x, int y, boolean doubleClick) {
        mouseX = x;
        mouseY = y;
        // The caller says whether this is a double click, where the game infers it from the time
        // between two clicks.
        if (minecraft.screen != null) minecraft.screen.mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0)), doubleClick);
    }

    public void scroll(double amount) {
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(mouseX, mouseY, 0, amount);
    }

    /** Replaces the focused box's text by typing it one character at a time. */
    public void type(String text) {
        if (minecraft.screen == null || !(minecraft.screen.getFocused() instanceof EditBox box)) return;
        box.setValue("");
        text.codePoints().forEach(c -> box.insertText(Character.toString(c)));
    }

    public GuiGraphics render() {
        GuiGraphics gg = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        if (minecraft.screen != null) {
            minecraft.screen.renderBackground(gg, mouseX, mouseY, 0);
            minecraft.screen.render(gg, mouseX, mouseY, 0);
        }
        return gg;
    }

    /** The open screen's title, its widgets with bounds and values, and the text it drew. */
    public String describe() {
        if (minecraft.screen == null) return "(no screen)";
        GuiGraphics gg = render();
        StringBuilder sb = new StringBuilder("screen: " + minecraft.screen.getTitle().getString() + "\n");
        for (GuiEventListener l : minecraft.screen.children()) {
            if (!(l instanceof AbstractWidget w)) continue;
            sb.append(String.format("  %s [%d,%d %dx%d]%s%s%s%n", w.getClass().getSimpleName(), w.getX(), w.getY(), w.getWidth(), w.getHeight(),
                    w instanceof EditBox e ? " value=\"" + e.getValue() + "\"" : " \"" + w.getMessage().getString() + "\"",
                    w.active ? "" : " (inactive)", w.isFocused() ? " (focused)" : ""));
        }
        for (GuiGraphics.DrawnText t : gg.texts) sb.append(String.format("  text (%d,%d) %s%n", t.x(), t.y(), t.text()));
        return sb.toString();
    }

    public void shot(File file) throws IOException {
        ImageIO.write(render().image, "png", file);
    }

    public String inventory() {
        StringBuilder sb = new StringBuilder();
        Inventory inv = clientPlayer.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty()) sb.append("  slot ").append(i).append(": ").append(s).append('\n');
        }
        return sb.length() == 0 ? "  (empty)\n" : sb.toString();
    }
}
