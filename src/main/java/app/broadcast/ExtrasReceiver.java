package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import app.device.DeviceController;

/**
 * One-shot receiver. It copies the wanted extras from the first broadcast it gets into results,
 * then unregisters itself.
 */
public final class ExtrasReceiver extends BroadcastReceiver {

    public final Map<String, Object> extras;
    public final Map<String, Object> results;
    public final ReceiverState host;
    public final DeviceController controller;

    public ExtrasReceiver(ReceiverState host, Map<String, ?> extras, Map<String, Object> results, DeviceController controller) {
        this.host = host;
        // Unchecked cast. The values are only inspected for their type, never written back.
        this.extras = (Map<String, Object>) extras;
        this.results = results;
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        // host.active is cleared only at the end, once results is filled: the waiter reads results
        // as soon as the flag drops.
        Iterator<Map.Entry<String, Object>> iterator = this.extras.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            if (intent != null && intent.hasExtra(entry.getKey())) {
                // The value held in extras is only a type sample. It picks the getter used to read
                // the intent, and its own value is ignored.
                Object obj = entry.getValue();
                if (obj instanceof String) {
                    // requireNonNull throws if the extra exists but does not hold a String.
                    results.put(entry.getKey(), Objects.requireNonNull(intent.getStringExtra(entry.getKey())));
                } else if (obj instanceof Integer) {
                    // The -99 fallbacks only appear when the key is present but holds another
                    // type, since hasExtra was checked first.
                    results.put(entry.getKey(), intent.getIntExtra(entry.getKey(), -99));
                } else if (obj instanceof Float) {
                    results.put(entry.getKey(), intent.getFloatExtra(entry.getKey(), -99.0F));
                } else if (obj instanceof Long) {
                    results.put(entry.getKey(), intent.getLongExtra(entry.getKey(), -99L));
                } else if (obj instanceof Object[]) {
                    // Any object-array sample is read back as a String array.
                    results.put(entry.getKey(), Objects.requireNonNull(intent.getStringArrayExtra(entry.getKey())));
                } else if (obj instanceof Parcelable) {
                    results.put(entry.getKey(), Objects.requireNonNull(intent.getParcelableExtra(entry.getKey())));
                }
            }
        }
        // After this, a second broadcast never reaches this instance.
        this.controller.getContext().unregisterReceiver(this);
        this.host.active = false;
    }

}
