// Part of the stand-in backend (see StubServer): answers each call, "<File>.php" with its "act",
// in the envelope the app reads: {"code": "200" or an error code, "message", "data"}.
package stubserver;

import java.io.File;
import java.util.Map;

final class Backend {
    private final File dataDir;
    private final String baseUrl;

    Backend(File dataDir, String baseUrl) {
        this.dataDir = dataDir;
        this.baseUrl = baseUrl;
    }

    String answer(String file, Map<String, String> params) {
        return "{\"code\":\"404\",\"message\":\"unknown call " + file + " act=" + params.get("act") + "\"}";
    }
}
