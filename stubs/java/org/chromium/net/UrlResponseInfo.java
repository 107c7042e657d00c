// Stand-in for Cronet's UrlResponseInfo (see CronetEngine beside it): only the negotiated protocol,
// which net.dalvetix.CronetSource logs. ext.cronet.CronetDataSource makes one per opened response.
package org.chromium.net;

public class UrlResponseInfo {
    private final String negotiatedProtocol;

    public UrlResponseInfo(String negotiatedProtocol) {
        this.negotiatedProtocol = negotiatedProtocol;
    }

    public String getNegotiatedProtocol() {
        return negotiatedProtocol;
    }
}
