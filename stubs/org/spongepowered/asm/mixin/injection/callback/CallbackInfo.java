/* Stand-in for Mixin (not served by any registry): handed to each injected handler. */
package org.spongepowered.asm.mixin.injection.callback;

/**
 * An empty class here, unlike Mixin's CallbackInfo, which offers cancel() and isCancelled().
 */
public class CallbackInfo {
}
