/*
 * Keeps only the low bits of a boxed int or long under a fixed mask, passing null and the type's
 * MAX_VALUE through unmasked; for example MASK_6.applyMask(100) gives 100 & 63 = 36, while
 * Integer.MAX_VALUE comes back as is.
 */
package pl.rendator.rfcore.signal;

public enum BitMask {
    MASK_6(63L),
    MASK_9(511L),
    MASK_16(65535L),
    MASK_18(262143L),
    MASK_24(16777215L),
    MASK_28(268435455L),
    MASK_36(68719476735L);

    private final long mask;
    private final int defaultInt;
    private final long defaultLong;

    private BitMask(long mask) {
        this.defaultInt = Integer.MAX_VALUE;
        this.defaultLong = Long.MAX_VALUE;
        this.mask = mask;
    }

    public Integer applyMask(Integer n) {
        if (n == null) {
            return null;
        } else if (n == defaultInt) {
            return defaultInt;
        } else {
            return (int) (n & mask);
        }
    }

    public Long applyMask(Long n) {
        if (n == null) {
            return null;
        } else if (n == defaultLong) {
            return defaultLong;
        } else {
            return n & mask;
        }
    }
}
