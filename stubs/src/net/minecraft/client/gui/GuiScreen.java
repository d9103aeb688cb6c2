// Stand-in for Minecraft 1.7.10's screen base class; not part of the mod.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    protected Minecraft field_146297_k;
    protected List<GuiButton> field_146292_n = new ArrayList<GuiButton>();
    public int field_146294_l;
    public int field_146295_m;
    protected FontRenderer field_146289_q;
    private GuiButton selectedButton;
    private int eventButton = -1;

    /** Sets the client, font and size, then builds the screen. */
    public void setWorldAndResolution(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        this.field_146292_n.clear();
        func_73866_w_();
    }

    public void func_73866_w_() {
    }

    /** Called when another screen, or none, replaces this one. */
    public void func_146281_b() {
    }

    public List<GuiButton> buttons() {
        return field_146292_n;
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTick) {
        for (GuiButton button : new ArrayList<GuiButton>(field_146292_n)) {
            button.func_146112_a(field_146297_k, mouseX, mouseY);
        }
    }

    protected void func_146284_a(GuiButton button) {
    }

    public boolean func_73868_f() {
        return true;
    }

    /** Handles the queued mouse and key events. */
    public void handleInput() {
        while (Mouse.next()) func_146274_d();
        while (Keyboard.next()) {
            if (Keyboard.getEventKeyState()) keyTyped(Keyboard.getEventKey());
        }
    }

    /** ESC closes the screen. */
    protected void keyTyped(int key) {
        if (key == Keyboard.KEY_ESCAPE) field_146297_k.func_147108_a(null);
    }

    /** Turns the current mouse event into a press, release or drag at GUI coordinates. */
    public void func_146274_d() {
        int x = Mouse.getEventX() * field_146294_l / field_146297_k.field_71443_c;
        int y = field_146295_m - Mouse.getEventY() * field_146295_m / field_146297_k.field_71440_d - 1;
        int button = Mouse.getEventButton();
        if (Mouse.getEventButtonState()) {
            eventButton = button;
            func_73864_a(x, y, button);
        } else if (button != -1) {
            eventButton = -1;
            func_146286_b(x, y, button);
        } else if (eventButton != -1) {
            func_146273_a(x, y, eventButton, 0L);
        }
    }

    /** The first button pressed is held and its action runs. */
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (GuiButton candidate : new ArrayList<GuiButton>(field_146292_n)) {
            if (candidate.func_146116_c(field_146297_k, mouseX, mouseY)) {
                selectedButton = candidate;
                func_146284_a(candidate);
                return;
            }
        }
    }

    protected void func_146286_b(int mouseX, int mouseY, int state) {
        if (selectedButton != null && state == 0) {
            selectedButton.func_146118_a(mouseX, mouseY);
            selectedButton = null;
        }
    }

    protected void func_146273_a(int mouseX, int mouseY, int button, long timeSinceClick) {
    }
}
