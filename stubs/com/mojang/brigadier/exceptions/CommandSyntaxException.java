/* Stand-in for Brigadier (not served by any registry): a command refused, with the message shown to the player. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
