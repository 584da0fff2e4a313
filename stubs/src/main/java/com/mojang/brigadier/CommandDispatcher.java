// Stand-in for Brigadier's CommandDispatcher: registers command trees and parses and runs input.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Tokens split on spaces. A token naming a literal child tries only that literal; otherwise
     * the argument children are tried in registration order and the first that parses wins. A
     * node whose requirement fails is invisible.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        // Splitting on spaces means no argument can span words or quotes, unlike Brigadier, whose
        // reader parses quoted and greedy strings.
        for (String token : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            ArgumentBuilder<S, ?> literal = children.stream().filter(child -> child instanceof LiteralArgumentBuilder<?> named
                    && named.getLiteral().equals(token)).findFirst().orElse(null);
            if (literal != null) {
                if (literal.getRequirement().test(source)) next = literal;
            } else {
                for (ArgumentBuilder<S, ?> child : children) {
                    if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.getRequirement().test(source)) continue;
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(token));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (error == null) error = e;
                    }
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
            children = node.getChildren();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
