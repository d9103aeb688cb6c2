// Stand-in for Minecraft 1.7.10's font: every character is 6 wide, "§x" codes take no room, and
// drawn text goes to the draw log; not part of the mod.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import stubs.DrawLog;

public class FontRenderer {
    public int field_78288_b = 9;

    public int func_78256_a(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00A7') i++; else width += 6;
        }
        return width;
    }

    public int func_78276_b(String text, int x, int y, int colour) {
        DrawLog.text(text, x, y, colour);
        return x + func_78256_a(text);
    }

    public int func_78261_a(String text, int x, int y, int colour) {
        return func_78276_b(text, x, y, colour);
    }

    /** Cuts the text to at most width. */
    public String func_78269_a(String text, int width) {
        int end = 0;
        while (end < text.length() && func_78256_a(text.substring(0, end + 1)) <= width) end++;
        return text.substring(0, end);
    }

    /** Wraps the text at spaces into lines of at most width; a word too long is cut. */
    public List<String> func_78271_c(String text, int width) {
        List<String> lines = new ArrayList<String>();
        String line = "";
        for (String word : text.split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (func_78256_a(joined) <= width) {
                line = joined;
                continue;
            }
            if (!line.isEmpty()) lines.add(line);
            line = word;
            while (func_78256_a(line) > width && line.length() > 1) {
                String part = func_78269_a(line, width);
                if (part.isEmpty()) part = line.substring(0, 1);
                lines.add(part);
                line = line.substring(part.length());
            }
        }
        if (!line.isEmpty()) lines.add(line);
        return lines;
    }
}
