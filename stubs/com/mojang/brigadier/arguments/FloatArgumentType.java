/* Stand-in for Brigadier (not served by any registry): a float argument within a range. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float min;
    private final float max;

    private FloatArgumentType(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static FloatArgumentType floatArg(float min) {
        return floatArg(min, Float.MAX_VALUE);
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    /**
     * Float.parseFloat also takes words such as 1e3, 2f or NaN, which Brigadier's number reader
     * refuses; NaN passes both range checks.
     */
    @Override
    public Float parse(String word) throws CommandSyntaxException {
        float value;
        try {
            value = Float.parseFloat(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid float '" + word + "'");
        }
        if (value < min) throw new CommandSyntaxException("Float must not be less than " + min + ", found " + value);
        if (value > max) throw new CommandSyntaxException("Float must not be more than " + max + ", found " + value);
        return value;
    }
}
