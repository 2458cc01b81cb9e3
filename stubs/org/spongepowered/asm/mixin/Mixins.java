/*
 * Stand-in for Mixin (not served by any registry). Classes are not rewritten here: a config read
 * from the class path lists the mixins, and a stand-in target method calls the @Inject handlers at
 * its HEAD through callHead.
 */
package org.spongepowered.asm.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Only the "package", "mixins" and "client" entries of a config are read, so a "server" list is
 * ignored, unlike Mixin; each matching handler runs on a new instance of its mixin class rather
 * than merged into the target, and only when the target's exact class is named.
 */
public class Mixins {
    private static final Set<String> MIXIN_CLASSES = new LinkedHashSet<>();

    public static void addConfiguration(String config) {
        try (InputStream in = Mixins.class.getClassLoader().getResourceAsStream(config)) {
            if (in == null) throw new IllegalStateException("Mixin config " + config + " not found");
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher pkg = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
            String prefix = pkg.find() ? pkg.group(1) + "." : "";
            Matcher list = Pattern.compile("\"(?:mixins|client)\"\\s*:\\s*\\[([^]]*)]").matcher(json);
            while (list.find()) {
                Matcher name = Pattern.compile("\"([^\"]+)\"").matcher(list.group(1));
                while (name.find()) MIXIN_CLASSES.add(prefix + name.group(1));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Mixin config " + config + " can't be read", e);
        }
    }

    /** Corre cada handler @Inject(at = @At("HEAD")) que nombra ese método de la clase del objetivo. */
    public static void callHead(Object target, String method, Object... args) {
        Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
        handlerArgs[args.length] = new CallbackInfo();
        try {
            for (String className : MIXIN_CLASSES) {
                Class<?> mixin = Class.forName(className);
                if (!Arrays.asList(mixin.getAnnotation(Mixin.class).value()).contains(target.getClass())) continue;
                for (Method handler : mixin.getDeclaredMethods()) {
                    Inject inject = handler.getAnnotation(Inject.class);
                    if (inject == null || !"HEAD".equals(inject.at().value())) continue;
                    if (Arrays.stream(inject.method()).noneMatch(m -> m.equals(method) || m.startsWith(method + "("))) continue;
                    Constructor<?> constructor = mixin.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    handler.setAccessible(true);
                    handler.invoke(constructor.newInstance(), handlerArgs);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin handler failed for " + method, e);
        }
    }
}
