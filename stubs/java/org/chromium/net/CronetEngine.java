// Stand-in for Cronet's engine (org.chromium.net). The engine is native Android code with no build
// for this machine, and the served cronet-api only finds an engine through such a native or Play
// Services provider, so this replaces the API whole (its dependency is dropped from the pom, as the
// same class names would clash). Written from what net.dalvetix.SetupAction calls: Builder(Context),
// enableQuic and build. The fetching is done by the ext.cronet.CronetDataSource stand-in over plain
// HTTP/1.1 on this machine; the engine only has to exist.
package org.chromium.net;

import android.content.Context;

public class CronetEngine {

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * Accepted and without effect: the plain HTTP fetch never negotiates QUIC.
         */
        public Builder enableQuic(boolean value) {
            return this;
        }

        public CronetEngine build() {
            return new CronetEngine();
        }
    }
}
