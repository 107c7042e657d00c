/*
 * Describes a measurement server as a Parse object holding a name, an address, three ports and a
 * numeric type code, and turns it into test objects. The type code maps to a TargetType constant.
 * That constant's four factory methods ask Components.component for a session, point it at the
 * target's address and matching port, and set per-type parameters. init must run before the static
 * built-in targets and the candidate list are read, since they stay null until it builds them from
 * string resources.
 */
package pl.rendator.rfcore.parse;

import android.content.Context;

import com.parse.ParseClassName;

import app.registry.Components;
import app.speedtest.HttpDownloadTest;
import app.speedtest.HttpUploadTest;
import app.speedtest.TcpLatencyTest;
import app.di2.TieredTargets;
import app.transfer.DownloadSession;
import app.transfer.PingSession;
import app.transfer.UploadSession;
import net.dalvetix.FileSettings;
import net.dalvetix.LatencyStats;
import net.dalvetix.PingStats;
import net.dalvetix.RttResult;
import net.dalvetix.UploadConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.rendator.sdk.R;

@ParseClassName(Target.PARSE_CLASS_NAME)
public class Target extends BaseParseObject {

    public static final String PARSE_CLASS_NAME = "Target";

    /**
     * Built by init and null before it runs; it uses the default address resource with port 8888
     * for latency, upload and download.
     */
    public static Target TILETON_TCP_TARGET;

    /**
     * Same instance as TILETON_TCP_TARGET, so after init both names refer to one object.
     */
    public static Target DEFAULT_TARGET;

    /**
     * Each property wraps one key of this record and is given the owning object at construction.
     */
    private final Property.StringProperty name = new Property.StringProperty(this, "name");

    private final Property.StringProperty address = new Property.StringProperty(this, "address");

    private final Property.IntegerProperty latencyPort = new Property.IntegerProperty(this, "latencyPort");

    private final Property.IntegerProperty uploadPort = new Property.IntegerProperty(this, "uploadPort");

    private final Property.IntegerProperty downloadPort = new Property.IntegerProperty(this, "downloadPort");

    private final Property.IntegerProperty type = new Property.IntegerProperty(this, "type");

    /**
     * Holds the five built-in targets as its first list and an empty second list; null until init
     * runs.
     */
    public static TieredTargets DEFAULT_CANDIDATES;

    /**
     * For servers that use one port for every test, e.g. port 8080 becomes the latency, upload and
     * download port.
     */
    private static Target createTarget(String appId, TargetType type, String name, String address, int port) {
        return createTargetWithPorts(appId, type, name, address, port, port, port);
    }

    /**
     * Builds an in-memory Target with a fixed object id. Every value is set with false as the
     * second argument, and the type is stored as its integer code, e.g. ALKOO is saved as 1.
     */
    private static Target createTargetWithPorts(String appId, TargetType type, String name, String address, int latencyPort, int uploadPort, int downloadPort) {
        Target target = new Target();
        target.setObjectId(appId);
        target.name.setValue(name, false);
        target.address.setValue(address, false);
        target.latencyPort.setValue(latencyPort, false);
        target.uploadPort.setValue(uploadPort, false);
        target.downloadPort.setValue(downloadPort, false);
        target.type.setValue(type.getCode(), false);
        return target;
    }

    /**
     * Rebuilds every built-in target and replaces the statics on each call, so references taken
     * before a later call keep pointing at the old objects. Components.component must already be
     * set up.
     */
    public static void init() {
        final List<Target> targets = new ArrayList<>();
        // The built-in addresses are resources, so each build points them at its own servers.
        final Context context = Components.component.getContext();
        final String defaultAddress = context.getString(R.string.default_target_address);
        final String fallbackAddress = context.getString(R.string.fallback_target_address);
        // The TCP target comes first in the list and also becomes the default.
        TILETON_TCP_TARGET = createTarget("rWZKoNS0TL", TargetType.TILETON_TCP, "(PL) Sample TCP", defaultAddress, 8888);
        DEFAULT_TARGET = TILETON_TCP_TARGET;

        targets.add(TILETON_TCP_TARGET);

        // The four ALKOO entries differ only in id and name; all share the fallback address and
        // port 8080.
        targets.add(createTarget("2H9KMQBZcO", TargetType.ALKOO, "(PL) Warsaw Orange Polska S.A.", fallbackAddress, 8080));

        targets.add(createTarget("1OfMQrIGIH", TargetType.ALKOO, "(DE) Munich P3 communications GmbH", fallbackAddress, 8080));

        targets.add(createTarget("rhIdnOygLk", TargetType.ALKOO, "(US) New York City, NY Dataspindle LLC", fallbackAddress, 8080));

        targets.add(createTarget("YVebX7d70t", TargetType.ALKOO, "(TR) Istanbul Vodafone TR", fallbackAddress, 8080));

        // The first argument holds all five targets in insertion order; the second is empty.
        DEFAULT_CANDIDATES = new TieredTargets(targets, Collections.emptyList());
    }


    /**
     * Equality looks only at the address, not at name, ports or type. Any non-Target, including
     * null, is unequal because instanceof fails.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof Target)) return false;

        if(null == address)
            return false;

        return address.equals(((Target) o).getAddress());
    }

    public String getAddress() {
        return address.getValue();
    }

    /**
     * Each get...Test method maps the stored type code to a TargetType and lets that constant
     * build the test for this target.
     */
    public RttResult getDistanceTest() {
        return getType().createDistanceTest(this);
    }

    public int getDownloadPort() {
        return downloadPort.getValue().intValue();
    }

    public FileSettings getDownloadTest() {
        return getType().createDownloadTest(this);
    }

    public int getLatencyPort() {
        return latencyPort.getValue().intValue();
    }

    public PingStats getLatencyTest() {
        return getType().createLatencyTest(this);
    }

    public String getName() {
        return name.getValue();
    }

    /**
     * Example: a stored code of 2 gives TILETON_TCP, while 7 matches no constant and gives
     * TILETON.
     */
    public TargetType getType() {
        return TargetType.fromCode(type.getValue().intValue());
    }

    public int getUploadPort() {
        return uploadPort.getValue().intValue();
    }

    public UploadConfig getUploadTest() {
        return getType().createUploadTest(this);
    }

    /**
     * Returns just the stored name.
     */
    @Override
    public String toString() {
        return name.getValue();
    }


    /**
     * Each constant supplies its own four factories. The code passed to the constructor is the
     * value stored in the type property and read back by fromCode.
     */
    public enum TargetType {

        /**
         * Uses LatencyStats for both distance and latency tests. Only the distance test gets the
         * sent, threshold, received and minimum RTT values; the latency test keeps whatever values
         * the session already has.
         */
        TILETON(0) {

            @Override
            public RttResult createDistanceTest(Target target) {
                final LatencyStats session = Components.component.latencyStats();
                session.setHost(target.getAddress());
                session.setPort(target.getLatencyPort());
                session.setSent(10);
                session.setThreshold(20000);
                session.setReceived(3000000);
                session.setRttMin(10000000L);
                return session;
            }

            @Override
            public FileSettings createDownloadTest(Target target) {
                final HttpDownloadTest session = Components.component.httpDownloadTest();
                session.setHost(target.getAddress());
                session.setPort(target.getDownloadPort());
                return session;
            }

            @Override
            public PingStats createLatencyTest(Target target) {
                final LatencyStats session = Components.component.latencyStats();
                session.setHost(target.getAddress());
                session.setPort(target.getLatencyPort());
                return session;
            }

            @Override
            public UploadConfig createUploadTest(Target target) {
                final HttpUploadTest session = Components.component.httpUploadTest();
                session.setHost(target.getAddress());
                session.setPort(target.getUploadPort());
                return session;
            }
        },
        /**
         * Same distance values as TILETON but built on PingSession, plus one ping per sample for
         * distance and three for latency.
         */
        ALKOO(1) {

            @Override
            public RttResult createDistanceTest(Target target) {
                final PingSession session = Components.component.pingSession();
                session.setHost(target.getAddress());
                session.setPort(target.getLatencyPort());
                session.setSent(10);
                session.setThreshold(20000);
                session.setReceived(3000000);
                session.setRttMin(10000000L);
                session.setPingsPerSample(1);
                return session;
            }

            @Override
            public FileSettings createDownloadTest(Target target) {
                final DownloadSession session = Components.component.downloadSession();
                session.setHost(target.getAddress());
                session.setPort(target.getDownloadPort());
                return session;
            }

            @Override
            public PingStats createLatencyTest(Target target) {
                final PingSession session = Components.component.pingSession();
                session.setHost(target.getAddress());
                session.setPort(target.getLatencyPort());
                session.setPingsPerSample(3);
                return session;
            }

            @Override
            public UploadConfig createUploadTest(Target target) {
                final UploadSession session = Components.component.uploadSession();
                session.setHost(target.getAddress());
                session.setPort(target.getUploadPort());
                return session;
            }
        },
        /**
         * Combines TcpLatencyTest for distance and latency, using the ALKOO per-sample counts,
         * with the HTTP download and upload tests that TILETON uses.
         */
        TILETON_TCP(2) {

            @Override
            public RttResult createDistanceTest(Target target) {
                final TcpLatencyTest session = Components.component.tcpLatencyTest();
                session.setHost(target.getAddress());
                session.setPort(target.getLatencyPort());
                session.setSent(10);
                session.setThreshold(20000);
                session.setReceived(3000000);
                session.setRttMin(10000000L);
                session.setPingsPerSample(1);
                return session;
            }

            @Override
            public FileSettings createDownloadTest(Target target) {
                final HttpDownloadTest session = Components.component.httpDownloadTest();
                session.setHost(target.getAddress());
                session.setPort(target.getDownloadPort());
                return session;
            }

            @Override
            public PingStats createLatencyTest(Target target) {
                final TcpLatencyTest session = Components.component.tcpLatencyTest();
                session.setHost(target.getAddress());
                session.setPort(target.getLatencyPort());
                session.setPingsPerSample(3);
                return session;
            }

            @Override
            public UploadConfig createUploadTest(Target target) {
                final HttpUploadTest session = Components.component.httpUploadTest();
                session.setHost(target.getAddress());
                session.setPort(target.getUploadPort());
                return session;
            }
        },
        ;

        /**
         * fromCode returns the first constant whose code matches, so a repeated code would make
         * later constants unreachable from stored data.
         */
        private final int code;

        TargetType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public abstract RttResult createDistanceTest(Target target);

        public abstract FileSettings createDownloadTest(Target target);

        public abstract PingStats createLatencyTest(Target target);

        public abstract UploadConfig createUploadTest(Target target);

        // Unknown codes fall back to TILETON.
        public static TargetType fromCode(int code) {
            // Linear scan of values() in declaration order; with three constants this is at most
            // three comparisons.
            for (TargetType type : TargetType.values()) {
                if (type.getCode() == code) return type;
            }
            return TILETON;
        }
    }
}
