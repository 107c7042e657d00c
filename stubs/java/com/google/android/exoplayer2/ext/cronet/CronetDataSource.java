// Stand-in for ExoPlayer's Cronet extension (com.google.android.exoplayer:extension-cronet is not
// served), written from what net.dalvetix.CronetSource calls: the (CronetEngine, Executor)
// constructor, open(DataSpec) and getCurrentUrlResponseInfo(). Cronet's engine is native Android
// code, so the fetch is ExoPlayer's own DefaultHttpDataSource: plain HTTP/1.1 over
// HttpURLConnection.
package com.google.android.exoplayer2.ext.cronet;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.concurrent.Executor;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlResponseInfo;

public class CronetDataSource extends DefaultHttpDataSource {
    private UrlResponseInfo responseInfo;

    /**
     * Neither argument is used: the engine stand-in does no networking, and the reads run on the
     * loader's own thread rather than on the executor.
     */
    public CronetDataSource(CronetEngine cronetEngine, Executor executor) {
        super();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        responseInfo = null;
        long length = super.open(dataSpec);
        // HttpURLConnection speaks HTTP/1.1 only.
        responseInfo = new UrlResponseInfo("http/1.1");
        return length;
    }

    /**
     * Null until a response has been opened.
     */
    public UrlResponseInfo getCurrentUrlResponseInfo() {
        return responseInfo;
    }
}
