/*
 * Injects at the head of a Minecraft client method that receives a Screen, halting the current
 * image display and current video display before that method's own code runs.
 */
package org.talmevan.animatedframes.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.talmevan.animatedframes.MediaDisplay;
import org.talmevan.animatedframes.MediaVideoDisplay;

@Mixin(Minecraft.class)
public class MixinMinecraftClient {

    // Shuts down any active image or video playback when the client leaves the world.
    @Inject(method = "m_91320_(Lnet/minecraft/client/gui/screens/Screen;)V", at = @At("HEAD"))
    private void onDisconnect(Screen screen, CallbackInfo ci) {
        // Separate try blocks let the video stop still run if closing the image display throws,
        // and swallow both exceptions so the hooked method continues.
        try {
            MediaDisplay display = MediaDisplay.getCurrent();
            if(display != null) display.close();
        } catch (Exception ignored) {}

        try {
            MediaVideoDisplay video = MediaVideoDisplay.getCurrent();
            if(video != null) video.stop();
        } catch (Exception ignored) {}
    }
}
