// Stand-in for Forge's config file (Minecraft 1.7.10); not part of the mod.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes a Forge-style file: "name {" opens a category, "}" closes it, "# text" is a
 * comment and "T:key=value" a typed entry. A key asked for and missing is created from its default
 * and marks the file changed; save() writes every category and clears that mark.
 */
public class Configuration {
    private final File file;
    private final Map<String, Map<String, Property>> categories = new TreeMap<String, Map<String, Property>>();
    private boolean changed;

    public Configuration(File file) {
        this.file = file;
        load();
    }

    public void load() {
        categories.clear();
        changed = false;
        if (!file.exists()) return;
        try {
            Map<String, Property> category = null;
            for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.endsWith("{")) {
                    category = category(line.substring(0, line.length() - 1).trim());
                } else if (line.equals("}")) {
                    // Nested categories are not tracked here: any "}" ends category mode, and a
                    // nested "name {" opens a separate top-level category. Forge keeps child
                    // categories under their parent.
                    category = null;
                } else if (category != null && line.length() > 2 && line.charAt(1) == ':' && line.indexOf('=') > 2) {
                    int eq = line.indexOf('=');
                    category.put(line.substring(2, eq), new Property(line.charAt(0), line.substring(eq + 1)));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    public void save() {
        List<String> lines = new ArrayList<String>();
        lines.add("# Configuration file");
        for (Map.Entry<String, Map<String, Property>> category : categories.entrySet()) {
            lines.add("");
            lines.add(category.getKey() + " {");
            for (Map.Entry<String, Property> entry : category.getValue().entrySet()) {
                Property prop = entry.getValue();
                if (prop.comment != null) lines.add("    # " + prop.comment);
                lines.add("    " + prop.type + ":" + entry.getKey() + "=" + prop.value);
                prop.changed = false;
            }
            lines.add("}");
        }
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
        changed = false;
    }

    public boolean hasChanged() {
        if (changed) return true;
        for (Map<String, Property> category : categories.values()) {
            for (Property prop : category.values()) {
                if (prop.changed) return true;
            }
        }
        return false;
    }

    private Map<String, Property> category(String name) {
        Map<String, Property> category = categories.get(name);
        if (category == null) {
            category = new TreeMap<String, Property>();
            categories.put(name, category);
        }
        return category;
    }

    private Property get(String category, String key, char type, String defaultValue, String comment) {
        Map<String, Property> entries = category(category);
        Property prop = entries.get(key);
        if (prop == null) {
            prop = new Property(type, defaultValue);
            entries.put(key, prop);
            changed = true;
        }
        if (comment != null) prop.comment = comment;
        return prop;
    }

    public Property get(String category, String key, boolean defaultValue) {
        return get(category, key, 'B', Boolean.toString(defaultValue), null);
    }

    public Property get(String category, String key, int defaultValue) {
        return get(category, key, 'I', Integer.toString(defaultValue), null);
    }

    public Property get(String category, String key, double defaultValue) {
        return get(category, key, 'D', Double.toString(defaultValue), null);
    }

    public Property get(String category, String key, double defaultValue, String comment) {
        return get(category, key, 'D', Double.toString(defaultValue), comment);
    }

    public Property get(String category, String key, String defaultValue) {
        return get(category, key, 'S', defaultValue, null);
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment) {
        return get(category, name, 'B', Boolean.toString(defaultValue), comment + " [default: " + defaultValue + "]")
                .getBoolean(defaultValue);
    }

    /** The result is kept within minValue..maxValue; the file keeps what it holds. */
    public int getInt(String name, String category, int defaultValue, int minValue, int maxValue, String comment) {
        int value = get(category, name, 'I', Integer.toString(defaultValue),
                comment + " [range: " + minValue + " ~ " + maxValue + ", default: " + defaultValue + "]").getInt(defaultValue);
        return Math.max(minValue, Math.min(maxValue, value));
    }

    public String getString(String name, String category, String defaultValue, String comment) {
        return get(category, name, 'S', defaultValue, comment + " [default: " + defaultValue + "]").value;
    }
}
