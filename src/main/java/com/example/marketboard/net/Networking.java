/*
 * Registers every "marketboard" packet type on one versioned registrar and implements the
 * server-side actions those packets trigger, for a board priced in one currency item and a "Plus"
 * board whose prices are lists of currency entries. Each client-to-server handler runs its body
 * through enqueueWork and resolves the sending ServerPlayer and its server. It then either sends a
 * snapshot or calls a handle method that validates the request against the board state and changes
 * it. After an action, an acknowledgement is sent, and on success fresh list, listing or balance
 * snapshots follow through the send helpers. Server-to-client handlers pass payload fields by
 * reflection to static methods of a client handler class that is looked up by name. Board state is
 * fetched from MarketBoardState or MarketBoardPlusState on every call and is never cached in this
 * class.
 */
package com.example.marketboard.net;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.hv.MarketBoardUtil;
import com.example.marketboard.net.payload.C2SBuyPayload;
import com.example.marketboard.net.payload.C2SRemovePayload;
import com.example.marketboard.net.payload.C2SRepricePayload;
import com.example.marketboard.net.payload.C2SRequestBalancePayload;
import com.example.marketboard.net.payload.C2SRequestConfigPayload;
import com.example.marketboard.net.payload.C2SRequestListPayload;
import com.example.marketboard.net.payload.C2SRequestMyListingsPayload;
import com.example.marketboard.net.payload.C2SSellPayload;
import com.example.marketboard.net.payload.C2SWithdrawPayload;
import com.example.marketboard.net.payload.OpenPlusScreenS2CPayload;
import com.example.marketboard.net.payload.OpenScreenS2CPayload;
import com.example.marketboard.net.payload.S2CBalancePayload;
import com.example.marketboard.net.payload.S2CBuyAckPayload;
import com.example.marketboard.net.payload.S2CConfigPayload;
import com.example.marketboard.net.payload.S2CListPayload;
import com.example.marketboard.net.payload.S2CMyListingsPayload;
import com.example.marketboard.net.payload.S2CRemoveAckPayload;
import com.example.marketboard.net.payload.S2CRepriceAckPayload;
import com.example.marketboard.net.payload.S2CSellAckPayload;
import com.example.marketboard.net.payload.S2CWithdrawPayload;
import com.example.marketboard.net.payload.plus.C2SPlusBuyPayload;
import com.example.marketboard.net.payload.plus.C2SPlusRemovePayload;
import com.example.marketboard.net.payload.plus.C2SPlusRepricePayload;
import com.example.marketboard.net.payload.plus.C2SPlusRequestBalancesPayload;
import com.example.marketboard.net.payload.plus.C2SPlusRequestConfigPayload;
import com.example.marketboard.net.payload.plus.C2SPlusRequestListPayload;
import com.example.marketboard.net.payload.plus.C2SPlusRequestMyListingsPayload;
import com.example.marketboard.net.payload.plus.C2SPlusSellPayload;
import com.example.marketboard.net.payload.plus.C2SPlusWithdrawPayload;
import com.example.marketboard.net.payload.plus.S2CPlusAckPayloads;
import com.example.marketboard.net.payload.plus.S2CPlusBalancesPayload;
import com.example.marketboard.net.payload.plus.S2CPlusConfigPayload;
import com.example.marketboard.net.payload.plus.S2CPlusListPayload;
import com.example.marketboard.net.payload.plus.S2CPlusMyListingsPayload;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Holds only static registration, sending and action methods; the private constructor below means
 * it is never instantiated.
 */
public final class Networking {

    // payload versioning
    private static final String PROTOCOL = "1";

    private Networking() {}

    // =========================
    // Register All Packets
    // =========================
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Every payload below shares this registrar, so all of them sit under the "marketboard"
        // namespace with version PROTOCOL, and client and server must agree on that version
        // string.
        final PayloadRegistrar r = event.registrar("marketboard").versioned(PROTOCOL);

        // -------- Client -> Server
        r.playToServer(
                C2SRequestListPayload.TYPE,
                C2SRequestListPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    // The work runs later on the main server thread, and it is dropped without any
                    // reply when the context player is not a ServerPlayer or no server can be
                    // reached; every C2S handler below uses this same guard.
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    // The raw query is passed on unchanged; sendList treats null as empty and does
                    // the trimming and lowercasing.
                    if (srv != null) sendList(srv, sp, payload.query());
                })
        );

        r.playToServer(
                C2SRequestBalancePayload.TYPE,
                C2SRequestBalancePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    // Read-only request: it only reports the sender's stored balance and changes
                    // nothing.
                    if (srv != null) sendBalance(srv, sp);
                })
        );

        r.playToServer(
                C2SRequestMyListingsPayload.TYPE,
                C2SRequestMyListingsPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    // Sends only the sender's own listings, looked up by the sender's UUID and
                    // never by anything in the payload.
                    if (srv != null) sendMyListings(srv, sp);
                })
        );

        r.playToServer(
                C2SRequestConfigPayload.TYPE,
                C2SRequestConfigPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    // Replies to this one player only; broadcastConfigToAll sends the same data to
                    // every online player.
                    if (srv != null) sendConfig(srv, sp);
                })
        );

        r.playToServer(
                C2SBuyPayload.TYPE,
                C2SBuyPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    // handleBuy checks and performs the purchase; this handler only turns its
                    // result into packets.
                    BuyResult res = handleBuy(srv, sp, payload.listingId());

                    // The acknowledgement is sent whether the purchase succeeded or failed, so the
                    // client always gets an answer.
                    sendToPlayer(sp, new S2CBuyAckPayload(res.ok, res.msg));

                    // Only a success is followed by the full, unfiltered list (empty query) and
                    // the new balance, queued after the ack; on failure nothing else is sent.
                    if (res.ok) {
                        // refresh list + balance
                        sendList(srv, sp, "");
                        sendBalance(srv, sp);
                    }
                })
        );

        r.playToServer(
                C2SSellPayload.TYPE,
                C2SSellPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    // Slot, quantity and price come straight from the client;
                    // handleSellFromInventorySlot does every range check.
                    SellResult res = handleSellFromInventorySlot(srv, sp, payload.slot(), payload.quantity(), payload.price());

                    sendToPlayer(sp, new S2CSellAckPayload(res.ok, res.msg));

                    if (res.ok) {
                        // A posted listing changes both views, so the seller's own listings are
                        // sent first and then the public list.
                        sendMyListings(srv, sp);
                        sendList(srv, sp, "");
                    }
                })
        );

        r.playToServer(
                C2SWithdrawPayload.TYPE,
                C2SWithdrawPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    // The result is the number of currency items actually placed in the inventory,
                    // and 0 on any rejection.
                    long moved = handleWithdraw(srv, sp, payload.amount());
                    sendToPlayer(sp, new S2CWithdrawPayload(moved));
                    // The balance is sent even when moved is 0, so the client's displayed balance
                    // is resynced after a refused withdrawal too.
                    sendBalance(srv, sp);
                })
        );

        r.playToServer(
                C2SRemovePayload.TYPE,
                C2SRemovePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    var res = handleRemove(srv, sp, payload.listingId());
                    // The three-way outcome is folded into ok and a message: FAIL means failure,
                    // RETURNED means the item went back to the inventory, and any other outcome
                    // counts as success with the item queued. For example RETURNED gives ok=true
                    // with "Listing removed: item returned.".
                    boolean ok = res != MarketBoardState.RemoveOutcome.FAIL;
                    String msg = !ok
                            ? "Unable to remove this listing."
                            : (res == MarketBoardState.RemoveOutcome.RETURNED
                                ? "Listing removed: item returned."
                                : "Inventory full: item placed in queue.");
                    sendToPlayer(sp, new S2CRemoveAckPayload(ok, msg));
                    if (ok) {
                        sendMyListings(srv, sp);
                        sendList(srv, sp, "");
                    }
                })
        );

        r.playToServer(
                C2SRepricePayload.TYPE,
                C2SRepricePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    // handleReprice turns the state's reprice outcome into the ok flag and message
                    // carried by the ack.
                    RepriceResult res = handleReprice(srv, sp, payload.listingId(), payload.newPrice());
                    sendToPlayer(sp, new S2CRepriceAckPayload(res.ok, res.msg));

                    if (res.ok) {
                        sendMyListings(srv, sp);
                        sendList(srv, sp, "");
                    }
                })
        );

        // =========================================================
        //   PLUS: Client -> Server
        // =========================================================
        r.playToServer(
                C2SPlusRequestListPayload.TYPE,
                C2SPlusRequestListPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    // Same flow as the base list request, but the Plus state is read and Plus
                    // entries are sent.
                    if (srv != null) sendPlusList(srv, sp, payload.query());
                })
        );

        r.playToServer(
                C2SPlusRequestBalancesPayload.TYPE,
                C2SPlusRequestBalancesPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv != null) sendPlusBalances(srv, sp);
                })
        );

        r.playToServer(
                C2SPlusRequestMyListingsPayload.TYPE,
                C2SPlusRequestMyListingsPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv != null) sendPlusMyListings(srv, sp);
                })
        );

        r.playToServer(
                C2SPlusRequestConfigPayload.TYPE,
                C2SPlusRequestConfigPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv != null) sendPlusConfig(srv, sp);
                })
        );

        r.playToServer(
                C2SPlusBuyPayload.TYPE,
                C2SPlusBuyPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    // The ack type is the nested BuyAck; on success the Plus list and the
                    // per-currency balance map follow it.
                    BuyResult res = handlePlusBuy(srv, sp, payload.listingId());
                    sendToPlayer(sp, new S2CPlusAckPayloads.BuyAck(res.ok, res.msg));
                    if (res.ok) {
                        sendPlusList(srv, sp, "");
                        sendPlusBalances(srv, sp);
                    }
                })
        );

        r.playToServer(
                C2SPlusSellPayload.TYPE,
                C2SPlusSellPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    // The price arrives as a client-side list of entries; the handler filters it,
                    // clamps it, checks it and converts it to state entries.
                    SellResult res = handlePlusSellFromInventorySlot(srv, sp, payload.slot(), payload.quantity(), payload.price());
                    sendToPlayer(sp, new S2CPlusAckPayloads.SellAck(res.ok, res.msg));
                    if (res.ok) {
                        sendPlusMyListings(srv, sp);
                        sendPlusList(srv, sp, "");
                    }
                })
        );

        r.playToServer(
                C2SPlusWithdrawPayload.TYPE,
                C2SPlusWithdrawPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    // The currency id is echoed in the result so the client knows which of its
                    // balances the moved count belongs to.
                    long moved = handlePlusWithdraw(srv, sp, payload.currencyId(), payload.amount());
                    sendToPlayer(sp, new S2CPlusAckPayloads.WithdrawResult(payload.currencyId(), moved));
                    sendPlusBalances(srv, sp);
                })
        );

        r.playToServer(
                C2SPlusRemovePayload.TYPE,
                C2SPlusRemovePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    // The Plus remove only returns a boolean, so the messages are fixed and do not
                    // say whether the item was returned or queued.
                    boolean ok = handlePlusRemove(srv, sp, payload.listingId());
                    sendToPlayer(sp, new S2CPlusAckPayloads.RemoveAck(ok, ok ? "Listing removed." : "Unable to remove this listing."));
                    if (ok) {
                        sendPlusMyListings(srv, sp);
                        sendPlusList(srv, sp, "");
                    }
                })
        );

        r.playToServer(
                C2SPlusRepricePayload.TYPE,
                C2SPlusRepricePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> {
                    Player p = ctx.player();
                    if (!(p instanceof ServerPlayer sp)) return;
                    MinecraftServer srv = sp.level().getServer();
                    if (srv == null) return;

                    // The new price is a list of entries, rebuilt and checked in handlePlusReprice
                    // the same way as for a new listing.
                    RepriceResult res = handlePlusReprice(srv, sp, payload.listingId(), payload.price());
                    sendToPlayer(sp, new S2CPlusAckPayloads.RepriceAck(res.ok, res.msg));
                    if (res.ok) {
                        sendPlusMyListings(srv, sp);
                        sendPlusList(srv, sp, "");
                    }
                })
        );

        // -------- Server -> Client (handler calls client-only classes WITHOUT static imports)
        r.playToClient(
                OpenScreenS2CPayload.TYPE,
                OpenScreenS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleOpen", new Class[]{boolean.class},
                        new Object[]{payload.manage()}
                ))
        );

        // Each S2C handler only forwards payload fields; the method name and parameter classes
        // must match a public static method of ClientPacketHandlers.
        r.playToClient(
                OpenPlusScreenS2CPayload.TYPE,
                OpenPlusScreenS2CPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleOpenPlus", new Class[]{boolean.class},
                        new Object[]{payload.manage()}
                ))
        );

        // Declared as List.class, so the client method's parameter has to be declared exactly as
        // java.util.List; getMethod does no widening.
        r.playToClient(
                S2CListPayload.TYPE,
                S2CListPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleList",
                        new Class[]{List.class},
                        new Object[]{payload.entries()}
                ))
        );

        // The signature uses the primitive long.class while the value is passed boxed;
        // Method.invoke unboxes it. Declaring the client parameter as Long would make the lookup
        // fail, and the packet would be dropped silently.
        r.playToClient(
                S2CBalancePayload.TYPE,
                S2CBalancePayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleBalance", new Class[]{long.class},
                        new Object[]{payload.balance()}
                ))
        );

        r.playToClient(
                S2CMyListingsPayload.TYPE,
                S2CMyListingsPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleMyListings", new Class[]{List.class},
                        new Object[]{payload.entries()}
                ))
        );

        // The argument order ok, msg must follow the client method's parameter order; the four
        // base acks and the four Plus acks all use this boolean, String shape.
        r.playToClient(
                S2CBuyAckPayload.TYPE,
                S2CBuyAckPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleBuyAck", new Class[]{boolean.class, String.class},
                        new Object[]{payload.ok(), payload.msg()}
                ))
        );

        r.playToClient(
                S2CSellAckPayload.TYPE,
                S2CSellAckPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleSellAck", new Class[]{boolean.class, String.class},
                        new Object[]{payload.ok(), payload.msg()}
                ))
        );

        r.playToClient(
                S2CRemoveAckPayload.TYPE,
                S2CRemoveAckPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleRemoveAck", new Class[]{boolean.class, String.class},
                        new Object[]{payload.ok(), payload.msg()}
                ))
        );

        r.playToClient(
                S2CRepriceAckPayload.TYPE,
                S2CRepriceAckPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleRepriceAck", new Class[]{boolean.class, String.class},
                        new Object[]{payload.ok(), payload.msg()}
                ))
        );

        // The three values are passed in the order stack, id string, sound flag, which has to be
        // the parameter order of the client handleConfig.
        r.playToClient(
                S2CConfigPayload.TYPE,
                S2CConfigPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleConfig",
                        new Class[]{ItemStack.class, String.class, boolean.class},
                        new Object[]{payload.currencyStack(), payload.currencyId(), payload.soundEnabled()}
                ))
        );

        // Carries only the count moved; the new balance arrives in a separate balance payload sent
        // right after it.
        r.playToClient(
                S2CWithdrawPayload.TYPE,
                S2CWithdrawPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handleWithdraw", new Class[]{long.class},
                        new Object[]{payload.moved()}
                ))
        );

        // =========================================================
        //   PLUS: Server -> Client
        // =========================================================
        r.playToClient(
                S2CPlusListPayload.TYPE,
                S2CPlusListPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handlePlusList",
                        new Class[]{List.class},
                        new Object[]{payload.entries()}
                ))
        );

        // The parameter class is exactly java.util.Map, so the client method must declare Map and
        // not a concrete map type.
        r.playToClient(
                S2CPlusBalancesPayload.TYPE,
                S2CPlusBalancesPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handlePlusBalances",
                        new Class[]{java.util.Map.class},
                        new Object[]{payload.balances()}
                ))
        );

        r.playToClient(
                S2CPlusMyListingsPayload.TYPE,
                S2CPlusMyListingsPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handlePlusMyListings",
                        new Class[]{List.class},
                        new Object[]{payload.entries()}
                ))
        );

        // Icons are passed before ids here; the client handlePlusConfig must take the two lists in
        // this order.
        r.playToClient(
                S2CPlusConfigPayload.TYPE,
                S2CPlusConfigPayload.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handlePlusConfig",
                        new Class[]{List.class, List.class, boolean.class},
                        new Object[]{payload.currencyIcons(), payload.currencyIds(), payload.soundEnabled()}
                ))
        );

        r.playToClient(
                S2CPlusAckPayloads.BuyAck.TYPE,
                S2CPlusAckPayloads.BuyAck.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handlePlusBuyAck", new Class[]{boolean.class, String.class},
                        new Object[]{payload.ok(), payload.msg()}
                ))
        );

        r.playToClient(
                S2CPlusAckPayloads.SellAck.TYPE,
                S2CPlusAckPayloads.SellAck.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handlePlusSellAck", new Class[]{boolean.class, String.class},
                        new Object[]{payload.ok(), payload.msg()}
                ))
        );

        r.playToClient(
                S2CPlusAckPayloads.RemoveAck.TYPE,
                S2CPlusAckPayloads.RemoveAck.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handlePlusRemoveAck", new Class[]{boolean.class, String.class},
                        new Object[]{payload.ok(), payload.msg()}
                ))
        );

        r.playToClient(
                S2CPlusAckPayloads.RepriceAck.TYPE,
                S2CPlusAckPayloads.RepriceAck.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handlePlusRepriceAck", new Class[]{boolean.class, String.class},
                        new Object[]{payload.ok(), payload.msg()}
                ))
        );

        // This is the only ack whose signature is String, long, carrying the currency id followed
        // by the moved count.
        r.playToClient(
                S2CPlusAckPayloads.WithdrawResult.TYPE,
                S2CPlusAckPayloads.WithdrawResult.STREAM_CODEC,
                (payload, ctx) -> ctx.enqueueWork(() -> invokeClient(
                        "handlePlusWithdraw", new Class[]{String.class, long.class},
                        new Object[]{payload.currencyId(), payload.moved()}
                ))
        );
    }

    /**
     * Loads ClientPacketHandlers by name without initializing it, finds the public static method
     * by exact signature and calls it with a null receiver. Any failure on the way is swallowed: a
     * missing class, a missing method, or an exception thrown inside the handler. In every such
     * case the packet is ignored with no log.
     */
    private static void invokeClient(String method, Class<?>[] sig, Object[] args) {
        // When the client Minecraft class cannot be resolved, nothing is looked up at all.
        if (!isClient()) return;
        try {
            // The class is resolved through this class's own loader, and initialize=false defers
            // its static initializers until the method call.
            Class<?> c = Class.forName("com.example.marketboard.net.ClientPacketHandlers", false, Networking.class.getClassLoader());
            Method m = c.getMethod(method, sig);
            // The null receiver works only because the target methods are static; an exception
            // from inside the handler arrives wrapped and is swallowed by the catch.
            m.invoke(null, args);
        } catch (Throwable ignored) {}
    }

    /**
     * Reports true only when net.minecraft.client.Minecraft can be resolved from this class's
     * loader; on a dedicated server that class is absent, so the lookup throws and the result is
     * false.
     */
    private static boolean isClient() {
        try {
            Class.forName("net.minecraft.client.Minecraft", false, Networking.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // =========================
    // Reflective sendToServer
    // =========================
    public static void sendToServer(CustomPacketPayload payload) {
        // A null payload is ignored; otherwise two send paths are tried in turn and the first that
        // works returns.
        if (payload == null) return;

        // Try Minecraft.getInstance().getConnection().send(new ServerboundCustomPayloadPacket(payload))
        try {
            // The client instance and its connection are reached through reflection, so this class
            // holds no direct reference to client classes.
            Class<?> mcCls = Class.forName("net.minecraft.client.Minecraft", false, Networking.class.getClassLoader());
            Object mc = mcCls.getMethod("getInstance").invoke(null);
            Object conn = mcCls.getMethod("getConnection").invoke(mc);
            // A null connection means no play connection exists; the code then falls through to
            // the PacketDistributor path below. A thrown exception does the same.
            if (conn != null) {
                Class<?> pktCls = Class.forName("net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket", false, Networking.class.getClassLoader());
                // The payload is wrapped in a serverbound custom-payload packet, whose constructor
                // is looked up by its CustomPacketPayload parameter type.
                Object pkt = pktCls.getConstructor(Class.forName("net.minecraft.network.protocol.common.custom.CustomPacketPayload", false, Networking.class.getClassLoader()))
                        .newInstance(payload);
                // send is looked up on the connection's runtime class with the Packet parameter
                // type; after a successful invoke the method returns, so the fallback does not
                // send the payload a second time.
                conn.getClass().getMethod("send", Class.forName("net.minecraft.network.protocol.Packet", false, Networking.class.getClassLoader()))
                        .invoke(conn, pkt);
                return;
            }
        } catch (Throwable ignored) {
        }

        // Fallback: any static single-argument PacketDistributor method whose name mentions "server"
        try {
            // Public methods of PacketDistributor are scanned, and the first one that is static,
            // has "server" in its lowercased name and takes one parameter accepting this payload
            // is invoked. getMethods returns methods in no fixed order, so if several match, which
            // one runs is not fixed.
            for (Method m : PacketDistributor.class.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers())) continue;
                String name = m.getName().toLowerCase();
                if (!name.contains("server")) continue;
                Class<?>[] p = m.getParameterTypes();
                // If no method matches, the loop ends and the payload is not sent, with no error
                // shown.
                if (p.length == 1 && p[0].isInstance(payload)) {
                    m.invoke(null, payload);
                    return;
                }
            }
        } catch (Throwable ignored) {}
    }

    // =========================
    // Helpers
    // =========================

    /** server -> player packet send */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Null player or payload turns the call into a no-op instead of reaching
        // PacketDistributor.
        if (player == null || payload == null) return;
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * The base board state is looked up through the server on every call; no reference is kept
     * between packets.
     */
    private static MarketBoardState getState(MinecraftServer server) {
        return MarketBoardState.getAnyOverworld(server);
    }

    private static void sendList(MinecraftServer server, ServerPlayer player, String query) {
        MarketBoardState st = getState(server);
        // Expired listings are pruned with the current wall-clock time before the snapshot is
        // taken, so the list sent never holds listings that were already past expiry at this
        // moment.
        long now = System.currentTimeMillis();
        st.pruneExpired(now);

        // The query is normalized once: null becomes empty, and "  Dia " becomes "dia", which then
        // matches any listing whose lowercased hover name contains it, such as "diamond sword".
        String q = (query == null) ? "" : query.trim().toLowerCase(Locale.ROOT);

        List<MBNetTypes.ListingEntry> out = new ArrayList<>();
        // An empty query skips the name test, so every listing in the snapshot is sent.
        for (MarketBoardState.ListingData l : st.getListingsSnapshot()) {
            if (!q.isEmpty()) {
                String name = l.stack().getHoverName().getString().toLowerCase(Locale.ROOT);
                if (!name.contains(q)) continue;
            }

            // The seller UUID is resolved to a display name on the server for each listing, so the
            // client gets a readable name rather than a UUID.
            String sellerName = MarketBoardUtil.resolveSellerName(server, l.seller());

            // Each stack is copied, so the payload never shares an ItemStack object with the
            // stored listing.
            out.add(new MBNetTypes.ListingEntry(
                    l.id(),
                    l.stack().copy(),
                    l.priceDiamonds(),
                    sellerName
            ));
        }

        sendToPlayer(player, new S2CListPayload(out));
    }

    private static void sendBalance(MinecraftServer server, ServerPlayer player) {
        MarketBoardState st = getState(server);
        // The balance is read by the player's UUID and sent as a single long.
        long bal = st.getBalance(player.getUUID());
        sendToPlayer(player, new S2CBalancePayload(bal));
    }

    private static void sendMyListings(MinecraftServer server, ServerPlayer player) {
        MarketBoardState st = getState(server);

        List<MBNetTypes.MyListingEntry> out = new ArrayList<>();
        // Only listings owned by this UUID are sent, each with its creation time and a copied
        // stack.
        for (MarketBoardState.ListingData l : st.getListingsFor(player.getUUID())) {
            out.add(new MBNetTypes.MyListingEntry(l.id(), l.stack().copy(), l.priceDiamonds(), l.createdAtMs()));
        }
        sendToPlayer(player, new S2CMyListingsPayload(out));
    }

    private static void sendConfig(MinecraftServer server, ServerPlayer player) {
        MarketBoardState st = getState(server);

        // The currency is sent as a one-item stack for display, together with its id string and
        // the block-sound flag.
        Item currency = st.getCurrencyItem();
        sendToPlayer(player, new S2CConfigPayload(
                new ItemStack(currency),
                st.getCurrencyItemIdString(),
                st.isBlockSoundEnabled()
        ));
    }

    public static void broadcastConfigToAll(MinecraftServer server) {
        // With a null server nothing is sent; otherwise each player online at the time of the call
        // gets its own config packet.
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            sendConfig(server, p);
        }
    }

    public static void broadcastPlusConfigToAll(MinecraftServer server) {
        // Same broadcast for the Plus config, again one packet per online player.
        if (server == null) return;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            sendPlusConfig(server, p);
        }
    }

    // =========================
    // Actions (server side)
    // =========================

    private record BuyResult(boolean ok, String msg) {}

    /**
     * Checks run in this order: the listing exists, self-buy is allowed or the buyer is not the
     * seller, and the buyer holds at least price units of the currency item. The transfer itself
     * and the final ok come from buyListing.
     */
    private static BuyResult handleBuy(MinecraftServer server, ServerPlayer player, java.util.UUID listingId) {
        MarketBoardState st = getState(server);

        Optional<MarketBoardState.ListingData> opt = st.findListing(listingId);
        if (opt.isEmpty()) return new BuyResult(false, "Listing not found.");

        MarketBoardState.ListingData listing = opt.get();

        // The self-buy test applies only when the state disallows it; with it allowed, a seller
        // may buy their own listing.
        if (!st.isSelfBuyAllowed() && player.getUUID().equals(listing.seller())) {
            return new BuyResult(false, "Self-buy disabled.");
        }

        int price = listing.priceDiamonds();
        Item currency = st.getCurrencyItem();

        // Only a precheck: with a price of 5 and 3 currency items held, the result is "Not enough"
        // followed by the currency's display name.
        if (!MarketBoardUtil.hasItem(player, currency, price)) {
            return new BuyResult(false, "Not enough " + new ItemStack(currency).getHoverName().getString() + ".");
        }

        boolean ok = st.buyListing(player, listingId);
        // A false from buyListing turns into a generic failure message with no further detail.
        return new BuyResult(ok, ok ? "Purchase completed." : "Purchase failed.");
    }

    /**
     * Validates the cheap inputs first, then the listing limit, then the slot contents. The items
     * are taken from the slot before the listing is created, and put back if creation fails.
     */
    private static SellResult handleSellFromInventorySlot(MinecraftServer server, ServerPlayer seller, int slot, int quantity, int price) {

        // Zero or negative quantity or price is rejected with the same generic message as a bad
        // slot.
        if (quantity <= 0 || price <= 0)
            return new SellResult(false, "Listing failed.");

        // Only indexes below Inventory.INVENTORY_SIZE are accepted, so slots at or past that index
        // cannot be sold from.
        if (slot < 0 || slot >= Inventory.INVENTORY_SIZE)
            return new SellResult(false, "Listing failed.");
        // The cap is inclusive: 999999 passes and 1000000 is refused with its own message.
        if (price > 999999) return new SellResult(false, "Max price: 999999.");

        MarketBoardState st = getState(server);

        // The comparison is >=, so with a limit of 5 and 5 listings already posted the new one is
        // refused.
        if (st.countListings(seller.getUUID()) >= st.getMaxListingsPerPlayer()) {
            return new SellResult(false, "Listing limit reached (" + st.getMaxListingsPerPlayer() + ").");
        }

        // Inventory-only
        ItemStack stack = seller.getInventory().getItem(slot);
        // An empty or air stack in the slot is treated as nothing to sell.
        if (stack.isEmpty() || stack.is(Items.AIR))
            return new SellResult(false, "Empty slot.");

        // prevent selling currency item
        if (stack.is(st.getCurrencyItem()))
            return new SellResult(false, "You cannot sell the current currency item.");

        // A quantity above the slot's count is refused rather than clamped, which differs from the
        // Plus sell.
        if (quantity > stack.getCount())
            return new SellResult(false, "Invalid quantity.");

        // The listed stack is a copy of the slot's stack, so it keeps its components while
        // carrying only the requested count.
        ItemStack toSell = stack.copy();
        toSell.setCount(quantity);

        // We remove first; if createListing fails, restore.
        stack.shrink(quantity);

        // Example: a slot of 10 selling 4 is left with 6; if createListing fails, the 4 are grown
        // back to make 10.
        boolean ok = st.createListing(seller, toSell, price);
        if (!ok) {
            // rollback
            ItemStack cur = seller.getInventory().getItem(slot);
            // If selling emptied the slot, the copied stack itself is put back; otherwise whatever
            // now sits in the slot is grown by the quantity.
            if (cur.isEmpty()) {
                seller.getInventory().setItem(slot, toSell);
            } else {
                cur.grow(quantity);
            }
            return new SellResult(false, "Listing failed.");
        }

        return new SellResult(true, "Listing posted.");
    }

    private record SellResult(boolean ok, String msg) {}

    /**
     * A null id fails at once; all other checks, price limits included, belong to
     * tryUpdateListingPriceAtomic.
     */
    private static RepriceResult handleReprice(MinecraftServer server, ServerPlayer player, java.util.UUID listingId, int newPrice) {
        if (listingId == null) return new RepriceResult(false, "Listing not found.");

        MarketBoardState st = getState(server);

        MarketBoardState.RepriceOutcome out = st.tryUpdateListingPriceAtomic(player, listingId, newPrice);
        // The switch expression covers all four outcomes with no default, so a new outcome
        // constant makes this stop compiling until it gets a message here.
        return switch (out) {
            case OK -> new RepriceResult(true, "Price updated.");
            case INVALID_PRICE -> new RepriceResult(false, "Invalid price (max: 999999).");
            case NOT_FOUND -> new RepriceResult(false, "Listing not found.");
            case NOT_OWNER -> new RepriceResult(false, "Unable to edit this listing.");
        };
    }

    private record RepriceResult(boolean ok, String msg) {}

    /**
     * Returns how many currency items actually reached the inventory. Nothing is debited until the
     * whole amount is known to fit, and any undelivered rest is credited back.
     */
    private static long handleWithdraw(MinecraftServer server, ServerPlayer player, long amount) {
        if (amount <= 0) return 0;

        MarketBoardState st = getState(server);

        Item currency = st.getCurrencyItem();

        // item must fully fit in inventory without dropping
        if (!MarketBoardUtil.canFitItem(player, currency, amount)) {
            // If the full amount cannot fit, no balance is debited and 0 is returned.
            return 0;
        }

        // Debit only after fit check
        boolean ok = st.tryWithdrawCurrency(player.getUUID(), amount);
        // A false from tryWithdrawCurrency ends the call with 0; no items have been created at
        // that point.
        if (!ok) return 0;

        // split into multiple stacks (max stack size may be < amount)
        int stackMax = Math.max(1, new ItemStack(currency).getMaxStackSize());
        // stackMax is at least 1, so each pass of the loop hands out at least one item and left
        // keeps going down.
        long left = amount;
        // Example with a stack size of 64 and amount 150: payouts of 64, 64 and 22; if all fit,
        // left ends at 0 and 150 is returned.
        while (left > 0) {
            int give = (int) Math.min(stackMax, left);
            ItemStack payout = new ItemStack(currency, give);
            MarketBoardUtil.insertIntoInventory(player, payout);

            // The count still left in payout after insertion is what did not fit, so delivered is
            // give minus that remainder.
            int delivered = give - payout.getCount();
            left -= delivered;

            // If the last 22 only place 10, then 12 are credited back, left is 12, the loop stops
            // and 138 is returned.
            if (!payout.isEmpty()) {
                // Should not happen because of pre-check, but credit back the remainder if it does.
                st.addBalance(player.getUUID(), payout.getCount());
                break;
            }
        }

        return amount - left;
    }

    // -------------------------
    // REMOVE
    // -------------------------
    private static MarketBoardState.RemoveOutcome handleRemove(MinecraftServer server, ServerPlayer player, java.util.UUID listingId) {
        // The state method decides ownership, return and queueing; the current time is passed in
        // for the queued entry.
        MarketBoardState st = getState(server);
        long now = System.currentTimeMillis();
        return st.removeListingToPlayerOrPending(player, listingId, now);
    }

    // =========================================================
    //   PLUS SERVER-SIDE HANDLERS
    // =========================================================

    private static MarketBoardPlusState getPlusState(MinecraftServer server) {
        // The Plus board keeps its own state, separate from the base board, and is also fetched on
        // every call.
        return MarketBoardPlusState.getAnyOverworld(server);
    }

    private static void sendPlusList(MinecraftServer server, ServerPlayer player, String query) {
        MarketBoardPlusState st = getPlusState(server);
        long now = System.currentTimeMillis();
        // As in the base list, listings already expired at this moment are pruned before the
        // snapshot is taken.
        st.pruneExpired(now);

        String q = (query == null) ? "" : query.trim().toLowerCase(Locale.ROOT);

        List<S2CPlusListPayload.Entry> out = new ArrayList<>();
        for (MarketBoardPlusState.ListingData l : st.getListingsSnapshot()) {
            if (!q.isEmpty()) {
                String name = l.stack().getHoverName().getString().toLowerCase(Locale.ROOT);
                if (!name.contains(q)) continue;
            }
            String sellerName = MarketBoardUtil.resolveSellerName(server, l.seller());
            // The price is passed as the listing's entry list, so the client can show several
            // currencies per listing.
            out.add(new S2CPlusListPayload.Entry(l.id(), l.stack().copy(), l.price(), sellerName));
        }

        sendToPlayer(player, new S2CPlusListPayload(out));
    }

    private static void sendPlusBalances(MinecraftServer server, ServerPlayer player) {
        MarketBoardPlusState st = getPlusState(server);
        // The balances go out as one snapshot for this player, covering every currency in a single
        // payload.
        sendToPlayer(player, new S2CPlusBalancesPayload(st.getBalancesSnapshot(player.getUUID())));
    }

    private static void sendPlusMyListings(MinecraftServer server, ServerPlayer player) {
        MarketBoardPlusState st = getPlusState(server);
        List<S2CPlusMyListingsPayload.Entry> out = new ArrayList<>();
        for (MarketBoardPlusState.ListingData l : st.getListingsFor(player.getUUID())) {
            // Each entry carries a copied stack, the price list and the creation time.
            out.add(new S2CPlusMyListingsPayload.Entry(l.id(), l.stack().copy(), l.price(), l.createdAtMs()));
        }
        sendToPlayer(player, new S2CPlusMyListingsPayload(out));
    }

    private static void sendPlusConfig(MinecraftServer server, ServerPlayer player) {
        MarketBoardPlusState st = getPlusState(server);
        // The ids and icons are built in the same order, so icons.get(i) is the display stack for
        // ids.get(i).
        List<String> ids = st.getAllowedCurrencyIds();

        List<ItemStack> icons = new ArrayList<>();
        for (String id : ids) {
            Item it = st.getCurrencyItem(id);
            icons.add(new ItemStack(it));
        }

        sendToPlayer(player, new S2CPlusConfigPayload(ids, icons, st.isBlockSoundEnabled()));
    }

    /**
     * Checks every price entry against the buyer's inventory and checks the bought stack fits
     * before any currency is taken. It then removes the currencies, gives the item, credits the
     * seller's per-currency balances, removes the listing and notifies the seller.
     */
    private static BuyResult handlePlusBuy(MinecraftServer server, ServerPlayer buyer, java.util.UUID listingId) {
        MarketBoardPlusState st = getPlusState(server);
        long now = System.currentTimeMillis();
        // Pruning runs before the lookup, so a listing that has just expired is reported as not
        // found.
        st.pruneExpired(now);

        // A null id fails after pruning, with a generic message.
        if (listingId == null) return new BuyResult(false, "Purchase failed.");

        Optional<MarketBoardPlusState.ListingData> opt = st.findListing(listingId);
        if (opt.isEmpty()) return new BuyResult(false, "Listing not found.");

        MarketBoardPlusState.ListingData l = opt.get();

        // self-buy disabled in plus too
        if (!st.isSelfBuyAllowed() && l.seller().equals(buyer.getUUID())) {
            // With self-buy disallowed, a seller's attempt to buy their own listing stops here,
            // before any inventory check.
            return new BuyResult(false, "Buying your own listing is disabled.");
        }

        List<MarketBoardPlusState.PriceEntry> price = l.price();
        // A missing or empty price list is refused, so a Plus listing is never handed out for
        // nothing.
        if (price == null || price.isEmpty()) return new BuyResult(false, "Invalid price.");

        // 1) check the buyer holds enough of each currency
        for (MarketBoardPlusState.PriceEntry pe : price) {
            // Null entries and non-positive amounts are skipped the same way in all three price
            // loops, so they are never checked, charged or credited.
            if (pe == null) continue;
            String cur = pe.currencyId();
            int amt = pe.amount();
            if (amt <= 0) continue;
            Item it = st.getCurrencyItem(cur);
            // The first currency the buyer lacks ends the check with the insufficient-funds
            // message; nothing has been taken yet.
            if (!MarketBoardUtil.hasItem(buyer, it, amt)) {
                return new BuyResult(false, "Purchase failed: insufficient funds.");
            }
        }

        // 2) must fully fit the item (do not drop)
        if (!MarketBoardUtil.canFullyInsertInventory(buyer, l.stack())) {
            // A full inventory fails the purchase before any currency is removed.
            return new BuyResult(false, "Purchase failed: inventory full.");
        }

        // 3) extract
        for (MarketBoardPlusState.PriceEntry pe : price) {
            if (pe == null) continue;
            int amt = pe.amount();
            if (amt <= 0) continue;
            Item it = st.getCurrencyItem(pe.currencyId());
            // Currencies are removed entry by entry in list order; a false from removeItems ends
            // the loop with a failure message.
            boolean ok = MarketBoardUtil.removeItems(buyer, it, amt);
            if (!ok) {
                // no rollback of currencies already removed
                return new BuyResult(false, "Purchase failed.");
            }
        }

        // insert item
        ItemStack bought = l.stack().copy();
        // The listed stack is copied before insertion; whatever count is left in the copy after
        // insertion goes to giveOrDrop.
        MarketBoardUtil.insertIntoInventory(buyer, bought);
        if (!bought.isEmpty()) {
            // safety: if something weird happened, drop remainder
            MarketBoardUtil.giveOrDrop(buyer, bought);
        }

        // credit seller per currency (credit-only)
        for (MarketBoardPlusState.PriceEntry pe : price) {
            // The seller is paid as a stored balance for each currency, not as items, so being
            // offline does not matter for the payment.
            if (pe == null || pe.amount() <= 0) continue;
            st.addBalance(l.seller(), pe.currencyId(), pe.amount());
        }

        // remove listing
        st.removeListing(listingId);

        // refresh seller if online, otherwise queue a message
        try {
            // Notifying the seller sits in its own try block, so an exception here cannot change
            // the already-successful result.
            ServerPlayer seller = server.getPlayerList().getPlayer(l.seller());
            if (seller != null) {
                // if seller online, refresh balances now
                sendPlusBalances(server, seller);
            } else {
                // An offline seller gets a queued message instead of a balance refresh.
                st.addPendingMsg(l.seller(), "Sale completed: proceeds available on the Market Board (+).\n");
            }
        } catch (Throwable ignored) {}

        return new BuyResult(true, "Purchase successful.");
    }

    /**
     * Enforces the listing limit and the slot, clamps the quantity, turns the client price into at
     * most three clamped entries, and checks each currency is allowed and not repeated. Only after
     * all of that are the items taken and the listing added.
     */
    private static SellResult handlePlusSellFromInventorySlot(MinecraftServer server, ServerPlayer seller, int slot, int quantity, List<ClientMarketBoardPlusData.PriceEntry> clientPrice) {
        MarketBoardPlusState st = getPlusState(server);
        long now = System.currentTimeMillis();
        // Expired listings are pruned first, so they do not count toward the listing limit checked
        // below.
        st.pruneExpired(now);

        if (seller == null) return new SellResult(false, "Listing failed.");
        // enforce listing limit
        int max = st.getMaxListingsPerPlayer();
        // As in the base sell, the comparison is >=, so reaching the limit exactly blocks the next
        // listing.
        if (st.countListings(seller.getUUID()) >= max) return new SellResult(false, "Listing limit reached (" + max + ").");

        // The slot range here is the inventory's whole container size, wider than the base sell's
        // INVENTORY_SIZE bound.
        if (slot < 0 || slot >= seller.getInventory().getContainerSize()) return new SellResult(false, "Invalid slot.");
        ItemStack stack = seller.getInventory().getItem(slot);
        if (stack.isEmpty()) return new SellResult(false, "Empty slot.");

        // The quantity is clamped rather than refused: 0 with 5 held gives 1, and 10 with 5 held
        // gives 5.
        int q = Math.max(1, Math.min(quantity, stack.getCount()));

        // convert price list from client (at most 3 entries)
        List<MarketBoardPlusState.PriceEntry> price = new ArrayList<>();
        if (clientPrice != null) {
            for (ClientMarketBoardPlusData.PriceEntry pe : clientPrice) {
                if (pe == null) continue;
                String cur = pe.currencyId();
                int amt = pe.amount();
                if (amt <= 0) continue;
                // Amounts above 9999 are lowered to 9999, so 12000 is listed as 9999; zero or
                // negative amounts were already skipped.
                if (amt > 9999) amt = 9999;
                if (cur == null || cur.isBlank()) continue;
                price.add(new MarketBoardPlusState.PriceEntry(cur, amt));
                // Collection stops at three kept entries, so any later client entries are ignored.
                if (price.size() >= 3) break;
            }
        }
        if (price.isEmpty()) {
            // fallback to default currency
            String def = st.getAllowedCurrencyIds().get(0);
            // With no usable entries, the price becomes 1 of the first allowed currency.
            price.add(new MarketBoardPlusState.PriceEntry(def, 1));
        }

        // validate currency IDs are allowed
        Set<String> seen = new HashSet<>();
        List<String> allowed = st.getAllowedCurrencyIds();
        for (MarketBoardPlusState.PriceEntry pe : price) {
            // Each entry must name an allowed id; for example two entries with the same id "a"
            // pass this check and then fail on the duplicate check with "Duplicate currency: a".
            if (!allowed.contains(pe.currencyId())) return new SellResult(false, "Unauthorized currency: " + pe.currencyId());
            if (!seen.add(pe.currencyId())) return new SellResult(false, "Duplicate currency: " + pe.currencyId());
        }

        // remove from inventory now
        ItemStack sold = stack.copy();
        // The slot is changed only here, after every check has passed, so a refused sell leaves
        // the inventory as it was.
        sold.setCount(q);
        stack.shrink(q);

        // create listing
        st.addListing(seller.getUUID(), sold, price, now);

        return new SellResult(true, "Listing created.");
    }

    /**
     * Same fit-then-debit-then-pay-out flow as the base withdraw, but the debit and any
     * credit-back are made against the given currency's balance.
     */
    private static long handlePlusWithdraw(MinecraftServer server, ServerPlayer player, String currencyId, long amount) {
        if (player == null) return 0;
        if (amount <= 0) return 0;

        MarketBoardPlusState st = getPlusState(server);
        // A null id is replaced once, so the item lookup, the debit and any credit-back all use
        // the same key.
        String cur = (currencyId == null) ? "" : currencyId;

        Item it = st.getCurrencyItem(cur);

        // must fit
        if (!MarketBoardUtil.canFitItem(player, it, amount)) return 0;

        // debit
        boolean ok = st.tryWithdraw(player.getUUID(), cur, amount);
        // Nothing has been given yet when the debit fails, so returning 0 leaves inventory and
        // balance unchanged.
        if (!ok) return 0;

        int stackMax = Math.max(1, new ItemStack(it).getMaxStackSize());
        long left = amount;
        // Each pass gives at most one stack; a remainder left in payout is credited back to the
        // same currency, and only delivered items are counted in the result.
        while (left > 0) {
            int give = (int) Math.min(stackMax, left);
            ItemStack payout = new ItemStack(it, give);
            MarketBoardUtil.insertIntoInventory(player, payout);

            int delivered = give - payout.getCount();
            left -= delivered;

            if (!payout.isEmpty()) {
                // credit back the undelivered part
                st.addBalance(player.getUUID(), cur, payout.getCount());
                break;
            }
        }

        return amount - left;
    }

    /**
     * Removes a Plus listing for its seller or an op, and the item always goes back to the seller,
     * not to whoever asked.
     */
    private static boolean handlePlusRemove(MinecraftServer server, ServerPlayer player, java.util.UUID listingId) {
        if (player == null || listingId == null) return false;
        MarketBoardPlusState st = getPlusState(server);

        Optional<MarketBoardPlusState.ListingData> opt = st.findListing(listingId);
        if (opt.isEmpty()) return false;
        MarketBoardPlusState.ListingData l = opt.get();

        // The seller or a player passing isOp2 may remove the listing; anyone else gets false and
        // nothing changes.
        boolean allowed = l.seller().equals(player.getUUID()) || MarketBoardUtil.isOp2(player);
        if (!allowed) return false;

        // the item goes back to the seller, also when an operator removes the listing
        ServerPlayer owner = server.getPlayerList().getPlayer(l.seller());
        ItemStack stack = l.stack().copy();
        // The item is inserted directly only when the owner is online and the whole stack fits;
        // otherwise it goes to the owner's pending queue.
        if (owner != null && MarketBoardUtil.canFullyInsertInventory(owner, stack)) {
            MarketBoardUtil.insertIntoInventory(owner, stack);
        } else {
            // The queued item is stamped with the current time, and a message is queued for the
            // same owner.
            st.addPendingItem(l.seller(), stack, System.currentTimeMillis());
            st.addPendingMsg(l.seller(), "Inventory full: item placed in queue.");
        }

        // The listing is removed after the item has been placed or queued.
        st.removeListing(listingId);
        return true;
    }

    /**
     * Same seller-or-op rule as removal. The client price is rebuilt into one to three entries
     * clamped to 9999, every id must be allowed and unique, and the state's updatePrice gives the
     * final result.
     */
    private static RepriceResult handlePlusReprice(MinecraftServer server, ServerPlayer player, java.util.UUID listingId, List<ClientMarketBoardPlusData.PriceEntry> clientPrice) {
        if (player == null || listingId == null) return new RepriceResult(false, "Failed.");
        MarketBoardPlusState st = getPlusState(server);

        Optional<MarketBoardPlusState.ListingData> opt = st.findListing(listingId);
        if (opt.isEmpty()) return new RepriceResult(false, "Listing not found.");

        MarketBoardPlusState.ListingData l = opt.get();
        // The permission check comes before the price is parsed, so a non-owner is refused
        // whatever price was sent.
        boolean allowed = l.seller().equals(player.getUUID()) || MarketBoardUtil.isOp2(player);
        if (!allowed) return new RepriceResult(false, "Permission denied.");

        // rebuild price list (1..3)
        List<MarketBoardPlusState.PriceEntry> price = new ArrayList<>();
        if (clientPrice != null) {
            for (ClientMarketBoardPlusData.PriceEntry pe : clientPrice) {
                if (pe == null) continue;
                if (pe.amount() <= 0) continue;
                String cur = pe.currencyId();
                if (cur == null || cur.isBlank()) continue;
                // Each kept amount is clamped to 9999 while the entry is built, as in the Plus
                // sell.
                price.add(new MarketBoardPlusState.PriceEntry(cur, Math.min(9999, pe.amount())));
                if (price.size() >= 3) break;
            }
        }
        // Unlike the Plus sell there is no default price here; an empty rebuilt list is refused.
        if (price.isEmpty()) return new RepriceResult(false, "Invalid price.");

        // validate allowed
        List<String> allowedIds = st.getAllowedCurrencyIds();
        Set<String> seen = new HashSet<>();
        for (MarketBoardPlusState.PriceEntry pe : price) {
            // Ids are checked in list order, so the first unauthorized or repeated id decides the
            // message.
            if (!allowedIds.contains(pe.currencyId())) return new RepriceResult(false, "Unauthorized currency: " + pe.currencyId());
            if (!seen.add(pe.currencyId())) return new RepriceResult(false, "Duplicate currency: " + pe.currencyId());
        }

        // The ok flag is updatePrice's own result, and a false produces the generic "Failed."
        // message.
        boolean ok = st.updatePrice(listingId, price);
        return new RepriceResult(ok, ok ? "Price updated." : "Failed.");
    }
}
