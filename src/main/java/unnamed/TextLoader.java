/*
 * Reads the suite's MIDlet-Version property from the running MIDlet into appVersion, leaving it
 * empty when the property is absent.
 */
package unnamed;

import com.kitmaker.tunel3d.main.Tunnel3DMidlet;

public final class TextLoader {
    /** The suite's MIDlet-Version, which About shows. */
    public static String appVersion = "";

    public static void load() {
        String version = Tunnel3DMidlet.ms_vMIDlet.getAppProperty("MIDlet-Version");
        appVersion = version == null ? "" : version;
    }
}
