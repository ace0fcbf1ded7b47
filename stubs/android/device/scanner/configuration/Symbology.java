// Stand-in for the device maker's SDK class android.device.scanner.configuration.Symbology
// (a barcode symbology id); one instance per id.
package android.device.scanner.configuration;

import java.util.HashMap;
import java.util.Map;

public final class Symbology {
    private static final Map<Integer, Symbology> ALL = new HashMap<>();

    private final int value;

    private Symbology(int value) {
        this.value = value;
    }

    public static synchronized Symbology fromInt(int value) {
        Symbology s = ALL.get(value);
        if (s == null) {
            s = new Symbology(value);
            ALL.put(value, s);
        }
        return s;
    }

    public int toInt() {
        return value;
    }
}
