// Stand-in for the emulator-check library's result callback: verdict plus the properties read.
package third.emulator;

import java.util.Map;

public interface EmulatorMapCallback {
    void onResult(boolean isEmulator, Map<String, String> resultMap);
}
