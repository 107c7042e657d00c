/*
 * Cronet-backed data source that the player opens for each stream request; after the parent class
 * opens the connection, it logs the negotiated protocol and returns the parent's length unchanged.
 */
package net.dalvetix;

import com.google.android.exoplayer2.ext.cronet.CronetDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.concurrent.Executor;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlResponseInfo;

import app.logging.Log2;

class CronetSource extends CronetDataSource {
            final SetupAction setupAction;

    CronetSource(SetupAction setupAction, CronetEngine cronetEngine, Executor executor) {
        super(cronetEngine, executor);
        this.setupAction = setupAction;
    }

    @Override
            public long open(DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
                long length = super.open(dataSpec);
                // The response info is read only after open has succeeded, when the response for
                // this request exists.
                UrlResponseInfo responseInfo = getCurrentUrlResponseInfo();
                Log2.debug(StreamTester.TAG, "Negotiated protocol: " + responseInfo.getNegotiatedProtocol());
                return length;
            }
        }
