/*
 * Runs a multi-threaded timed transfer and bins its bytes into 100 ms buckets. execute sizes the
 * bucket array from transferSize, starts threadCount threads that each enter run and runWorker,
 * joins them, and hands the buckets to the ThroughputStats recorder. Each worker connects and
 * waits at the awaitWorkers barrier. It then runs its warmup until onRead reports the shared
 * warmup limit reached by all workers, and then runs transfer passes until recordProgress reports
 * completion. While workers run, counters, buckets and bufferSize are updated inside methods
 * synchronized on this, and the failed flag ends every phase early.
 */
package net.dalvetix;

import app.logging.Log2;
import app.net.SocketClient;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TransferEngine extends ResultTask implements SpeedConfig {
    private static final String TAG = "c";
    private Date startDate;
    private int bucketCount;
    /**
     * Bytes per 100 ms slot measured from startUs; recordProgress fills them and execute passes
     * them on after the join.
     */
    private long[] buckets;
    private Thread[] workers;
    private int threadCount;
    private final String hostName = "";
    private long firstTimeUs = 0L;
    private long totalUs = 0L;
    private long warmupTime = 0L;
    /**
     * Warmup bytes are kept apart from transfer bytes, but both count toward byteLimit.
     */
    private int warmupBytes = 0;
    private int warmupLimit = 0;
    private int finishedWorkers = 0;
    private long startUs = 0L;
    private long elapsedUs = 0L;
    private int bytes = 0;
    private long transferSize = 0L;
    private int byteLimit = 0;
    private int arrived = 0;
    private final boolean aborted = false;
    private int bufferSize = 0;
    private int minSamples = 0;
    /**
     * Becomes OK once any transfer byte is recorded; execute sets FAIL again on a join error.
     */
    private String status = "FAIL";
    private String url = "";
    private int port = 0;
    /**
     * Atomic because runWorker reads and sets it outside the lock.
     */
    protected AtomicBoolean failed = new AtomicBoolean(false);
    private final ThroughputStats recorder;

    public TransferEngine(ThroughputStats stats) {
        this.recorder = stats;
    }

    // Maps a time span in microseconds to a 100 ms bucket index.
    private int toBucket(long micros) {
        // Example: 250,000 µs gives bucket 2.
        return (int)(micros / 100000L);
    }

    protected static long nowMicros() {
        return System.nanoTime() / 1000L;
    }

    private synchronized void markStart() {
        // Only the first worker to leave warmup sets the origin, so every worker's buckets share
        // one start time.
        if (this.startDate != null) {
            return;
        }

        this.startDate = new Date();
        this.startUs = nowMicros();
    }

    // Blocks until every worker thread has connected.
    private synchronized void awaitWorkers() {
        ++this.arrived;
        // The last thread to arrive wakes the others; an interrupt while waiting marks the run
        // failed.
        if (this.arrived < this.threadCount) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                this.failed.set(true);
            }
        } else {
            this.notifyAll();
        }

    }

    synchronized boolean recordProgress(int threadIndex, long readTime, long writeTime, int lengthRead) {
        boolean done = false;
        // A -1 read is treated as a failure and counted as zero bytes.
        if (lengthRead == -1) {
            this.failed.set(true);
            lengthRead = 0;
        }

        this.bytes += lengthRead;
        int rawStartBucket = this.toBucket(readTime - this.startUs);
        int startBucket = this.clampBucket(rawStartBucket);
        this.elapsedUs = writeTime - this.startUs;
        int rawEndBucket = this.toBucket(this.elapsedUs);
        int endBucket = this.clampBucket(rawEndBucket);
        // Bytes are spread evenly over every bucket the pass touched: 3000 bytes read from 150,000
        // to 420,000 µs after start map to raw buckets 1 and 4, so buckets 1 to 4 get 750 each.
        // The divisor uses raw buckets while indices are clamped, so the share of a span past the
        // array end is not credited.
        int avgBytes = lengthRead / (Math.abs(rawStartBucket - rawEndBucket) + 1);

        for(int i = startBucket; i <= endBucket; ++i) {
            this.buckets[i] += avgBytes;
        }

        Log2.debug(TAG, this.elapsedUs + ": " + threadIndex + " -> " + rawStartBucket + ", " + startBucket + ", " + rawEndBucket + ", " + endBucket + " -> " + avgBytes + " (" + lengthRead + ")");
        // The bytes of the last ten buckets drive the adaptive read buffer size.
        int windowStart = Math.max(0, endBucket - 9);
        int count = 0;

        for(int i = windowStart; i <= endBucket; ++i) {
            count += this.buckets[i];
        }

        // With bufferSize 1024, a window sum over 65,536 raises it to 4096. Once the window no
        // longer reaches bucket 0, a sum under 4096 lowers it to 256, and it never goes below 128.
        if (count > this.bufferSize * 64) {
            this.bufferSize *= 4;
            Log2.debug(TAG, this.elapsedUs + ": " + threadIndex + " -> Sum is: " + count + ", increasing buffersize to: " + this.bufferSize);
        } else if (endBucket >= 10 && count < this.bufferSize * 4 && this.bufferSize > 128) {
            this.bufferSize /= 4;
            if (this.bufferSize < 128) {
                this.bufferSize = 128;
            }

            Log2.debug(TAG, this.elapsedUs + ": " + threadIndex + " -> Sum is: " + count + ", decreasing buffersize to: " + this.bufferSize);
        }

        // The run ends when elapsed time passes transferSize or when warmup plus transfer bytes
        // pass byteLimit; a zero value disables that check.
        if (this.transferSize > 0L && this.elapsedUs > this.transferSize) {
            done = true;
        }

        if (this.byteLimit > 0 && this.bytes + this.warmupBytes > this.byteLimit) {
            done = true;
        }

        if (this.bytes > 0) {
            this.status = "OK";
        }

        return this.failed.get() ? true : done;
    }

    @Override
    public synchronized int getThreads() {
        return this.warmupBytes;
    }

    protected void reportError(String message) {
        this.setResultIfEmpty(message);
        Log2.debug(TAG, message);
    }

    @Override
    public void setDuration(int warmupTime) {
        this.warmupTime = warmupTime;
    }

    @Override
    public void execute() {
        this.markRunning();
        this.workers = new Thread[this.threadCount];
        // One bucket per 100 ms of transferSize plus one: 10,000,000 gives 101, while a
        // transferSize of 0 gives a single bucket that takes every byte.
        this.bucketCount = this.toBucket(this.transferSize) + 1;
        this.buckets = new long[this.bucketCount];

        int i;
        for(i = 0; i < this.bucketCount; ++i) {
            this.buckets[i] = 0L;
        }

        for(i = 0; i < this.threadCount; ++i) {
            // Each entry is stored before its thread starts, so run can find its own index in the
            // array.
            this.workers[i] = new Thread(this);
            this.workers[i].start();
        }

        try {
            for(i = 0; i < this.threadCount; ++i) {
                this.workers[i].join();
            }
        } catch (Exception e) {
            this.logError("Thread join exception: ", e);
            this.status = "FAIL";
        }

        // Called only after every join, so no worker is still writing buckets; the recorder gets
        // the start date, the clamped index of the last bucket reached and all buckets.
        this.recorder.compute(this.startDate, this.clampBucket(this.toBucket(this.elapsedUs)), this.buckets);
        this.markFinished();
    }

    @Override
    public int getRetries() {
        return (int)this.totalUs;
    }

    @Override
    public synchronized int getTimeout() {
        return this.warmupBytes + this.bytes;
    }

    @Override
    public int getProgress() {
        synchronized(this) {
            double progress = 0.0D;
            long sinceFirstRead;

            if (this.firstTimeUs != 0L) {
                // With a time limit, progress is the time since the first warmup read over
                // warmupTime plus transferSize; otherwise it is bytes over byteLimit. Example:
                // 5,000,000 after the first read with 2,000,000 and 8,000,000 gives 50.
                if (this.transferSize != 0L) {
                    sinceFirstRead = nowMicros() - this.firstTimeUs;
                    progress = (double)sinceFirstRead / (double)(this.warmupTime + this.transferSize);
                } else {
                    progress = (double)(this.warmupBytes + this.bytes) / (double)this.byteLimit;
                }
            }

            progress = progress < 0.0D ? 0.0D : progress;
            // Capped at 99, so 100 is never reported here.
            progress = progress >= 1.0D ? 0.99D : progress;
            return (int)(progress * 100.0D);
        }
    }

    @Override
    public int getSpeed() {
        // Uses transfer-phase time and bytes only, so warmup does not enter the rate.
        return ThroughputStats.toRate(this.elapsedUs, this.bytes);
    }

    @Override
    public boolean getSuccess() {
        return !this.failed.get();
    }

    @Override
    public ThroughputStats getStatistics() {
        return this.recorder;
    }

    @Override
    public boolean isReady() {
        // Checks run in order and the first missing setting is written with setResult. Each pair
        // of warmup and transfer limits needs at least one non-zero value, and threads must be 1
        // to 100.
        if (this.url != null && this.url.length() != 0) {
            if (this.port == 0) {
                this.setResult("Port is zero");
                return false;
            } else if (this.warmupTime == 0L && this.warmupLimit == 0) {
                this.setResult("No warmup parameter defined");
                return false;
            } else if (this.transferSize == 0L && this.byteLimit == 0) {
                this.setResult("No transfer parameter defined");
                return false;
            } else if (this.threadCount >= 1 && this.threadCount <= 100) {
                if (this.bufferSize == 0) {
                    this.setResult("Buffer size missing");
                    return false;
                } else {
                    return true;
                }
            } else {
                this.setResult("Number of threads error, current is: " + this.threadCount + ". Min 1 Max 100.");
                return false;
            }
        } else {
            this.setResult("Target empty");
            return false;
        }
    }

    @Override
    public void setBufferSize(int byteLimit) {
        // This is the byte cap used by recordProgress and by the byte-based progress.
        this.byteLimit = byteLimit;
    }

    @Override
    public void setPacketSize(int bufferSize) {
        // Initial size of the adaptive read buffer, which recordProgress later scales.
        this.bufferSize = bufferSize;
    }

    // Counts warmup bytes; once the warmup limit is hit, waits for all workers to reach it.
    synchronized boolean onRead(int bytesRead) {
        boolean limitReached = false;
        boolean done = false;
        if (bytesRead == -1) {
            this.reportError("read error");
            this.failed.set(true);
            bytesRead = 0;
        }

        this.warmupBytes += bytesRead;
        // The first warmup read of any worker starts the shared warmup clock.
        if (this.firstTimeUs == 0L) {
            this.firstTimeUs = nowMicros();
        }

        this.totalUs = nowMicros() - this.firstTimeUs;
        if (this.warmupTime > 0L && this.totalUs >= this.warmupTime) {
            limitReached = true;
        }

        if (this.warmupLimit > 0 && this.warmupBytes >= this.warmupLimit) {
            limitReached = true;
        }

        if (limitReached || done) {
            ++this.finishedWorkers;
            done = true;
        }

        // With threadCount 3, the first two workers to reach the limit wait below and the third
        // wakes them, so all leave warmup together; a failure wakes everyone at once.
        if (this.failed.get()) {
            this.notifyAll();
            done = true;
        } else if (done && this.finishedWorkers < this.threadCount) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                this.failed.set(true);
                this.notifyAll();
                done = true;
            }
        } else if (done) {
            this.notifyAll();
        }

        return done;
    }

    public int getPort() {
        return this.port;
    }

    public String getUrl() {
        return this.url;
    }

    public int getByteLimit() {
        return this.byteLimit;
    }

    @Override
    public void run() {
        long id = Thread.currentThread().getId();
        int index = -1;

        // A thread not started by execute finds no match and runs with index -1.
        for(int i = 0; i < this.threadCount; ++i) {
            Thread thread = this.workers[i];
            if (thread != null && thread.getId() == id) {
                index = i;
                break;
            }
        }

        this.runWorker(index);
    }

    private int clampBucket(int bucket) {
        // Keeps indices inside the array: with 101 buckets, 130 becomes 100 and a negative index
        // becomes 0.
        if (bucket <= 0) {
            return 0;
        } else {
            return bucket >= this.bucketCount ? this.bucketCount - 1 : bucket;
        }
    }

    private void runWorker(int threadIndex) {
        SocketClient client = this.createConnection();
        // A failed connect still goes on to the barrier, so the count of arrivals completes and
        // the other workers are not left waiting.
        if (!client.connect() || !this.connect(client)) {
            this.reportError("Download failed");
            this.failed.set(true);
        }

        this.awaitWorkers();
        if (this.failed.get()) {
            client.close();
        } else {
            // One buffer per worker serves both the warmup and the transfer phase.
            ReadBuffer buffer = new ReadBuffer(this.bufferSize);
            this.runWarmup(threadIndex, client, buffer);
            if (this.failed.get()) {
                client.close();
            } else {
                // markStart comes after warmup, so transfer timing excludes warmup.
                this.markStart();
                this.runTransfer(threadIndex, client, buffer);
                client.close();
            }
        }
    }

    protected abstract void runTransfer(int threadIndex, SocketClient client, ReadBuffer buffer);
    protected abstract boolean connect(SocketClient client);
    protected abstract void runWarmup(int threadIndex, SocketClient client, ReadBuffer buffer);

    protected abstract SocketClient createConnection();

    @Override
    public void cancel() {
    }

    protected void logError(String message, Exception e) {
        this.failWith(message, e);
        Log2.debug(TAG, message, e);
    }

    protected void resizeBuffer(ReadBuffer buffer) {
        // Applies the latest adaptive size before each transfer pass.
        buffer.reset(this.bufferSize);
    }

    @Override
    public void setThreads(int warmupLimit) {
        // Warmup byte limit checked by onRead.
        this.warmupLimit = warmupLimit;
    }

    @Override
    public int getDuration() {
        return this.bufferSize;
    }

    @Override
    public void setTimeout(int transferSize) {
        // Transfer time limit compared with elapsed microseconds in recordProgress and used to
        // size the buckets.
        this.transferSize = transferSize;
    }

    @Override
    public void done() {
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void setWarmupCount(int threadCount) {
        // Number of worker threads started by execute and awaited at both barriers.
        this.threadCount = threadCount;
    }

    @Override
    public void setPingCount(int minSamples) {
        // DownloadWorker uses this value as the socket receive buffer size.
        this.minSamples = minSamples;
    }

    @Override
    public int getPingCount() {
        return (int)this.elapsedUs;
    }

    public int getMinSamples() {
        return this.minSamples;
    }

    @Override
    public void setHost(String url) {
        this.url = url;
    }

    protected static class ReadBuffer {
        private int size;
        private byte[] data;
        private int allocated = 0;

        public ReadBuffer(int size) {
            this.allocate(size);
        }

        // Reuses the array unless a larger one is needed.
        private void allocate(int size) {
            this.size = size;
            if (this.allocated < size) {
                this.data = new byte[size];
                this.allocated = size;
            }
        }

        public void reset(int size) {
            this.allocate(size);
        }

        public boolean isFullRead(int bytesRead) {
            // Compares against the logical size, which can be smaller than the array.
            return bytesRead == this.size;
        }

        public byte[] getData() {
            return this.data;
        }

        public int getSize() {
            return this.size;
        }

        public boolean isRecent(long start, long end) {
            return end - start <= 5000L;
        }
    }
}
