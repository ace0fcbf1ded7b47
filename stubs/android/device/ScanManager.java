// Stand-in for the device maker's SDK class android.device.ScanManager (the built-in barcode
// scanner service); keeps trigger lock, output mode, properties and symbology switches in memory.
package android.device;

import android.device.scanner.configuration.Symbology;
import java.util.HashMap;
import java.util.Map;

public class ScanManager {
    private static boolean triggerLocked;
    private static int outputMode;
    private static final Map<Integer, String> properties = new HashMap<>();
    private static final Map<Integer, Integer> intProperties = new HashMap<>();
    private static final Map<Symbology, Boolean> symbologies = new HashMap<>();

    public void lockTrigger() {
        triggerLocked = true;
    }

    public void unlockTrigger() {
        triggerLocked = false;
    }

    public boolean getTriggerLockState() {
        return triggerLocked;
    }

    public void switchOutputMode(int mode) {
        outputMode = mode;
    }

    public int getOutputMode() {
        return outputMode;
    }

    public String getPropertyString(int id) {
        String value = properties.get(id);
        return value == null ? "" : value;
    }

    public void setPropertyString(int id, String value) {
        properties.put(id, value);
    }

    public void setPropertyInts(int[] ids, int[] values) {
        for (int i = 0; i < ids.length && i < values.length; i++) {
            intProperties.put(ids[i], values[i]);
        }
    }

    public void setParameterString(int[] ids, String[] values) {
        for (int i = 0; i < ids.length && i < values.length; i++) {
            properties.put(ids[i], values[i]);
        }
    }

    public void resetScannerParameters() {
        properties.clear();
        intProperties.clear();
        symbologies.clear();
    }

    public void enableSymbology(Symbology symbology, boolean enable) {
        symbologies.put(symbology, enable);
    }
}
