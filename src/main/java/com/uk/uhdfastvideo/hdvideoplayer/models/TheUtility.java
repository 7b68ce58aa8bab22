package com.uk.uhdfastvideo.hdvideoplayer.models;

import java.util.Locale;

public class TheUtility {

    /**
     * A byte count as a person reads it, with one decimal: 1000-based units (kB, MB, ...) when si
     * is true, else 1024-based ones (KiB, MiB, ...); plain bytes below one unit.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double value = bytes;
        int exp = 0;
        // The loop stops at exp 6, matching the six prefix letters. For example, 1536 bytes with
        // si false gives 1.5 and exp 1, printed as "1.5 KiB".
        while (value >= unit && exp < 6) {
            value /= unit;
            exp++;
        }
        // Here exp is at least 1, because bytes is at least one unit.
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", value, prefix);
    }
}
