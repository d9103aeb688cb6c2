// Part of the stand-in renderer: what the last frame drew, instead of pixels; not part of the mod.
package stubs;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

public final class DrawLog {
    private static List<String> current = new ArrayList<String>();
    private static List<String> last = new ArrayList<String>();

    private DrawLog() {
    }

    public static void beginFrame() {
        current = new ArrayList<String>();
        GL11.reset();
    }

    public static void endFrame() {
        last = current;
    }

    /** Each text at its screen position, as: text "..." x,y #colour */
    public static void text(String text, int x, int y, int colour) {
        current.add(String.format("text \"%s\" %d,%d #%08x", text, GL11.screenX(x), GL11.screenY(y), colour));
    }

    /** Each filled rectangle at its screen position, as: rect left,top..right,bottom #colour */
    public static void rect(int left, int top, int right, int bottom, int colour) {
        current.add(String.format("rect %d,%d..%d,%d #%08x", GL11.screenX(left), GL11.screenY(top),
                GL11.screenX(right), GL11.screenY(bottom), colour));
    }

    public static List<String> lastFrame() {
        return last;
    }
}
