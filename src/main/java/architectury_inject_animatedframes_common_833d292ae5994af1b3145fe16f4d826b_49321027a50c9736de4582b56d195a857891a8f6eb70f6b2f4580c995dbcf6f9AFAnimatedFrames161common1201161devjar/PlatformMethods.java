/*
 * Supplies a constant platform target name; getCurrentTarget returns "forge" on every call, with
 * no runtime detection.
 */
package architectury_inject_animatedframes_common_833d292ae5994af1b3145fe16f4d826b_49321027a50c9736de4582b56d195a857891a8f6eb70f6b2f4580c995dbcf6f9AFAnimatedFrames161common1201161devjar;

public final class PlatformMethods {

    public static String getCurrentTarget() {
        return "forge";
    }
}
