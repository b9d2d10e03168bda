// Stand-in for Brigadier's ArgumentBuilder: a node of the command tree, with its children,
// its requirement and its command.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Command<S> getCommand() { return command; }

    public List<ArgumentBuilder<S, ?>> getArguments() { return arguments; }

    public boolean canUse(S source) { return requirement.test(source); }

    /** Reads this node's part of the input; false when the input is not for this node. */
    public abstract boolean parse(StringReader reader, Map<String, Object> into) throws CommandSyntaxException;
}
