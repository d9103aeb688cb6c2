// Stand-in for Forge's config property; not part of the mod.
package net.minecraftforge.common.config;

/**
 * One typed value of a config file: B boolean, I int, D double, S string. The value is kept as
 * text, as in the file.
 */
public class Property {
    final char type;
    String value;
    String comment;
    boolean changed;

    Property(char type, String value) {
        this.type = type;
        this.value = value;
    }

    public double getDouble() {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    int getInt(int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    boolean getBoolean(boolean defaultValue) {
        return "true".equalsIgnoreCase(value) ? true : "false".equalsIgnoreCase(value) ? false : defaultValue;
    }

    private void setValue(String newValue) {
        if (!newValue.equals(value)) {
            value = newValue;
            changed = true;
        }
    }

    public void set(boolean newValue) {
        setValue(Boolean.toString(newValue));
    }

    public void set(int newValue) {
        setValue(Integer.toString(newValue));
    }

    public void set(double newValue) {
        setValue(Double.toString(newValue));
    }

    public void set(String newValue) {
        setValue(newValue);
    }
}
