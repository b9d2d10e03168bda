/*
 * Two command trees are registered here, each with a bare form, a manage form and an operator-only
 * currency branch. The open forms only send an S2C payload to the calling player. The currency
 * forms change the per-server state from getAnyOverworld and then broadcast the new config to
 * every player. itemArg resolves the shared "item" argument for both currency handlers and reports
 * unknown ids itself, so the handlers just return 0 when it gives null.
 */
package com.example.marketboard;

import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.net.Networking;
import com.example.marketboard.net.payload.OpenPlusScreenS2CPayload;
import com.example.marketboard.net.payload.OpenScreenS2CPayload;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * /marketboard [manage], /marketboardplus [manage] open the boards; the currency subcommands
 * (permission level 2) set the Market Board's currency and add Market Board + currencies.
 */
public final class MarketBoardCommands {

    private MarketBoardCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // The boolean given to each open payload is false for the bare command and true for the
        // manage literal.
        d.register(Commands.literal("marketboard")
                .executes(ctx -> open(ctx, new OpenScreenS2CPayload(false)))
                .then(Commands.literal("manage").executes(ctx -> open(ctx, new OpenScreenS2CPayload(true))))
                .then(Commands.literal("currency")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.argument("item", IdentifierArgument.id()).executes(MarketBoardCommands::setCurrency))));

        d.register(Commands.literal("marketboardplus")
                .executes(ctx -> open(ctx, new OpenPlusScreenS2CPayload(false)))
                .then(Commands.literal("manage").executes(ctx -> open(ctx, new OpenPlusScreenS2CPayload(true))))
                .then(Commands.literal("currency")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("add")
                                .then(Commands.argument("item", IdentifierArgument.id()).executes(MarketBoardCommands::addPlusCurrency)))));
    }

    /**
     * getPlayerOrException throws when the source is not a player, for example the server console,
     * and Brigadier reports that as a command failure; 1 is the success count.
     */
    private static int open(CommandContext<CommandSourceStack> ctx, CustomPacketPayload payload) throws CommandSyntaxException {
        Networking.sendToPlayer(ctx.getSource().getPlayerOrException(), payload);
        return 1;
    }

    /** The item named by the argument, or null (with a failure message) when there is none. */
    private static Item itemArg(CommandContext<CommandSourceStack> ctx) {
        Identifier id = IdentifierArgument.getId(ctx, "item");
        // getOptional is empty for an id that is not registered, and mapping that to AIR lets one
        // check reject both unknown ids and minecraft:air itself.
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR);
        if (item == Items.AIR) {
            ctx.getSource().sendFailure(Component.literal("Unknown item: " + id));
            return null;
        }
        return item;
    }

    private static int setCurrency(CommandContext<CommandSourceStack> ctx) {
        Item item = itemArg(ctx);
        if (item == null) return 0;
        // The state lives in memory only, so the new currency lasts until the server stops.
        MarketBoardState st = MarketBoardState.getAnyOverworld(ctx.getSource().getServer());
        st.setCurrencyItem(item);
        // The message reads the id back from the state after the set, and the true flag also
        // relays it to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal("Market Board currency set to " + st.getCurrencyItemIdString() + "."), true);
        // Pushes the changed currency to every online client, so open screens can show it without
        // asking for it.
        Networking.broadcastConfigToAll(ctx.getSource().getServer());
        return 1;
    }

    private static int addPlusCurrency(CommandContext<CommandSourceStack> ctx) {
        Item item = itemArg(ctx);
        if (item == null) return 0;
        // Takes the registry's own key string, which is the form stored in the allowed list and
        // compared against there.
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        MarketBoardPlusState st = MarketBoardPlusState.getAnyOverworld(ctx.getSource().getServer());
        // The duplicate check runs first so it gets its own message. The id came from the
        // registry, so a false from addAllowedCurrencyId below can only mean the list is full.
        if (st.getAllowedCurrencyIds().contains(id)) {
            ctx.getSource().sendFailure(Component.literal("Already a Market Board + currency: " + id));
            return 0;
        }
        if (!st.addAllowedCurrencyId(id)) {
            ctx.getSource().sendFailure(Component.literal("Currency limit reached (" + MarketBoardPlusState.MAX_CURRENCIES + ")."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal("Market Board + currency added: " + id), true);
        Networking.broadcastPlusConfigToAll(ctx.getSource().getServer());
        return 1;
    }
}
