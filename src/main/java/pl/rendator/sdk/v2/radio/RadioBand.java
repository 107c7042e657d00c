/*
 * Lists the recognised radio bands, each pairing a RadioAccessTechnology with a lowercase
 * hyphenated band string, and turns incoming text into a constant by either that string or the
 * Java constant name. Both lookups trim the input and scan values() in declaration order, using
 * case-sensitive whole-string equality. When nothing matches they return UNKNOWN, and they log any
 * unmatched non-null input through Log2. The constants are immutable and the lookups keep no state
 * of their own, so they need no setup and can be called in any order or from any thread.
 */
package pl.rendator.sdk.v2.radio;

import app.logging.Log2;

/**
 * Ordinals follow declaration order, which is not grouped by technology because GSM entries sit
 * among BC entries. Inserting a constant shifts the ordinal of every later one, so anything that
 * stores ordinal() or depends on values() order sees the change.
 */
public enum RadioBand {
    /**
     * UNKNOWN's bandName is null, so forBandName can never match it directly and returns it only
     * as the fallback; forName("UNKNOWN") does return it, without logging.
     */
    UNKNOWN(RadioAccessTechnology.UNKNOWN, null),
    /**
     * BC_* constants carry RadioAccessTechnology.UNKNOWN as their rat, so grouping bands by rat
     * puts them together with UNKNOWN. They still resolve by their own strings, e.g. "bc-2" gives
     * BC_2.
     */
    BC_0_A_SYSTEM(RadioAccessTechnology.UNKNOWN, "bc-0-a-system"),
    BC_0_B_SYSTEM(RadioAccessTechnology.UNKNOWN, "bc-0-b-system"),
    BC_1_ALL_BLOCKS(RadioAccessTechnology.UNKNOWN, "bc-1-all-blocks"),
    BC_2(RadioAccessTechnology.UNKNOWN, "bc-2"),
    BC_3_A_SYSTEM(RadioAccessTechnology.UNKNOWN, "bc-3-a-system"),
    BC_4_ALL_BLOCKS(RadioAccessTechnology.UNKNOWN, "bc-4-all-blocks"),
    BC_5_ALL_BLOCKS(RadioAccessTechnology.UNKNOWN, "bc-5-all-blocks"),
    GSM_DCS_1800(RadioAccessTechnology.GSM, "gsm-dcs-1800"),
    GSM_900_EXTENDED(RadioAccessTechnology.GSM, "gsm-900-extended"),
    GSM_900_PRIMARY(RadioAccessTechnology.GSM, "gsm-900-primary"),
    BC_6(RadioAccessTechnology.UNKNOWN, "bc-6"),
    BC_7(RadioAccessTechnology.UNKNOWN, "bc-7"),
    BC_8(RadioAccessTechnology.UNKNOWN, "bc-8"),
    BC_9(RadioAccessTechnology.UNKNOWN, "bc-9"),
    BC_10(RadioAccessTechnology.UNKNOWN, "bc-10"),
    BC_11(RadioAccessTechnology.UNKNOWN, "bc-11"),
    GSM_450(RadioAccessTechnology.GSM, "gsm-450"),
    GSM_480(RadioAccessTechnology.GSM, "gsm-480"),
    GSM_750(RadioAccessTechnology.GSM, "gsm-750"),
    GSM_850(RadioAccessTechnology.GSM, "gsm-850"),
    GSM_900_RAILWAYS(RadioAccessTechnology.GSM, "gsm-900-railways"),
    GSM_PCS_1900(RadioAccessTechnology.GSM, "gsm-pcs-1900"),
    /**
     * These WCDMA_* strings begin with "wcdma-" while their rat is UMTS, so the technology cannot
     * be derived from the string prefix; read the rat field instead.
     */
    WCDMA_2100(RadioAccessTechnology.UMTS, "wcdma-2100"),
    WCDMA_PCS_1900(RadioAccessTechnology.UMTS, "wcdma-pcs-1900"),
    WCDMA_DCS_1800(RadioAccessTechnology.UMTS, "wcdma-dcs-1800"),
    WCDMA_1700_US(RadioAccessTechnology.UMTS, "wcdma-1700-us"),
    WCDMA_850_US(RadioAccessTechnology.UMTS, "wcdma-850-us"),
    WCDMA_800(RadioAccessTechnology.UMTS, "wcdma-800"),
    BC_12(RadioAccessTechnology.UNKNOWN, "bc-12"),
    BC_14(RadioAccessTechnology.UNKNOWN, "bc-14"),
    BC_15(RadioAccessTechnology.UNKNOWN, "bc-15"),
    WCDMA_2600(RadioAccessTechnology.UMTS, "wcdma-2600"),
    WCDMA_900(RadioAccessTechnology.UMTS, "wcdma-900"),
    WCDMA_1700_JAPAN(RadioAccessTechnology.UMTS, "wcdma-1700-japan"),
    BC_16(RadioAccessTechnology.UNKNOWN, "bc-16"),
    BC_17(RadioAccessTechnology.UNKNOWN, "bc-17"),
    BC_18(RadioAccessTechnology.UNKNOWN, "bc-18"),
    BC_19(RadioAccessTechnology.UNKNOWN, "bc-19"),
    WCDMA_850_JAPAN(RadioAccessTechnology.UMTS, "wcdma-850-japan"),
    WCDMA_1500(RadioAccessTechnology.UMTS, "wcdma-1500"),
    /**
     * EUTRAN_* and E_EUTRAN_* constants both map to LTE, and their bandName strings differ only by
     * the leading "e-". Because matching compares whole strings, "eutran-1" yields EUTRAN_1 and
     * "e-eutran-1" yields E_EUTRAN_1, never each other. A number not listed, e.g. "eutran-15",
     * falls through to UNKNOWN and is logged.
     */
    EUTRAN_1(RadioAccessTechnology.LTE, "eutran-1"),
    EUTRAN_2(RadioAccessTechnology.LTE, "eutran-2"),
    EUTRAN_3(RadioAccessTechnology.LTE, "eutran-3"),
    EUTRAN_4(RadioAccessTechnology.LTE, "eutran-4"),
    EUTRAN_5(RadioAccessTechnology.LTE, "eutran-5"),
    EUTRAN_6(RadioAccessTechnology.LTE, "eutran-6"),
    EUTRAN_7(RadioAccessTechnology.LTE, "eutran-7"),
    EUTRAN_8(RadioAccessTechnology.LTE, "eutran-8"),
    EUTRAN_9(RadioAccessTechnology.LTE, "eutran-9"),
    EUTRAN_10(RadioAccessTechnology.LTE, "eutran-10"),
    EUTRAN_11(RadioAccessTechnology.LTE, "eutran-11"),
    EUTRAN_12(RadioAccessTechnology.LTE, "eutran-12"),
    EUTRAN_13(RadioAccessTechnology.LTE, "eutran-13"),
    EUTRAN_14(RadioAccessTechnology.LTE, "eutran-14"),
    EUTRAN_17(RadioAccessTechnology.LTE, "eutran-17"),
    EUTRAN_18(RadioAccessTechnology.LTE, "eutran-18"),
    EUTRAN_19(RadioAccessTechnology.LTE, "eutran-19"),
    EUTRAN_20(RadioAccessTechnology.LTE, "eutran-20"),
    EUTRAN_21(RadioAccessTechnology.LTE, "eutran-21"),
    EUTRAN_24(RadioAccessTechnology.LTE, "eutran-24"),
    EUTRAN_25(RadioAccessTechnology.LTE, "eutran-25"),
    EUTRAN_26(RadioAccessTechnology.LTE, "eutran-26"),
    EUTRAN_27(RadioAccessTechnology.LTE, "eutran-27"),
    EUTRAN_28(RadioAccessTechnology.LTE, "eutran-28"),
    EUTRAN_29(RadioAccessTechnology.LTE, "eutran-29"),
    EUTRAN_30(RadioAccessTechnology.LTE, "eutran-30"),
    EUTRAN_31(RadioAccessTechnology.LTE, "eutran-31"),
    EUTRAN_32(RadioAccessTechnology.LTE, "eutran-32"),
    EUTRAN_33(RadioAccessTechnology.LTE, "eutran-33"),
    EUTRAN_34(RadioAccessTechnology.LTE, "eutran-34"),
    EUTRAN_35(RadioAccessTechnology.LTE, "eutran-35"),
    EUTRAN_36(RadioAccessTechnology.LTE, "eutran-36"),
    EUTRAN_37(RadioAccessTechnology.LTE, "eutran-37"),
    EUTRAN_38(RadioAccessTechnology.LTE, "eutran-38"),
    EUTRAN_39(RadioAccessTechnology.LTE, "eutran-39"),
    EUTRAN_40(RadioAccessTechnology.LTE, "eutran-40"),
    EUTRAN_41(RadioAccessTechnology.LTE, "eutran-41"),
    EUTRAN_42(RadioAccessTechnology.LTE, "eutran-42"),
    EUTRAN_43(RadioAccessTechnology.LTE, "eutran-43"),
    /**
     * The E_EUTRAN_* numbers are not the same set as the EUTRAN_* numbers: "e-eutran-23" resolves
     * to E_EUTRAN_23, but "eutran-23" returns UNKNOWN.
     */
    E_EUTRAN_1(RadioAccessTechnology.LTE, "e-eutran-1"),
    E_EUTRAN_2(RadioAccessTechnology.LTE, "e-eutran-2"),
    E_EUTRAN_3(RadioAccessTechnology.LTE, "e-eutran-3"),
    E_EUTRAN_4(RadioAccessTechnology.LTE, "e-eutran-4"),
    E_EUTRAN_5(RadioAccessTechnology.LTE, "e-eutran-5"),
    E_EUTRAN_6(RadioAccessTechnology.LTE, "e-eutran-6"),
    E_EUTRAN_7(RadioAccessTechnology.LTE, "e-eutran-7"),
    E_EUTRAN_8(RadioAccessTechnology.LTE, "e-eutran-8"),
    E_EUTRAN_9(RadioAccessTechnology.LTE, "e-eutran-9"),
    E_EUTRAN_10(RadioAccessTechnology.LTE, "e-eutran-10"),
    E_EUTRAN_11(RadioAccessTechnology.LTE, "e-eutran-11"),
    E_EUTRAN_12(RadioAccessTechnology.LTE, "e-eutran-12"),
    E_EUTRAN_13(RadioAccessTechnology.LTE, "e-eutran-13"),
    E_EUTRAN_14(RadioAccessTechnology.LTE, "e-eutran-14"),
    E_EUTRAN_17(RadioAccessTechnology.LTE, "e-eutran-17"),
    E_EUTRAN_18(RadioAccessTechnology.LTE, "e-eutran-18"),
    E_EUTRAN_19(RadioAccessTechnology.LTE, "e-eutran-19"),
    E_EUTRAN_20(RadioAccessTechnology.LTE, "e-eutran-20"),
    E_EUTRAN_21(RadioAccessTechnology.LTE, "e-eutran-21"),
    E_EUTRAN_23(RadioAccessTechnology.LTE, "e-eutran-23"),
    E_EUTRAN_24(RadioAccessTechnology.LTE, "e-eutran-24"),
    E_EUTRAN_25(RadioAccessTechnology.LTE, "e-eutran-25"),
    E_EUTRAN_26(RadioAccessTechnology.LTE, "e-eutran-26"),
    E_EUTRAN_27(RadioAccessTechnology.LTE, "e-eutran-27"),
    E_EUTRAN_28(RadioAccessTechnology.LTE, "e-eutran-28"),
    E_EUTRAN_29(RadioAccessTechnology.LTE, "e-eutran-29"),
    E_EUTRAN_30(RadioAccessTechnology.LTE, "e-eutran-30"),
    E_EUTRAN_31(RadioAccessTechnology.LTE, "e-eutran-31"),
    E_EUTRAN_32(RadioAccessTechnology.LTE, "e-eutran-32"),
    E_EUTRAN_33(RadioAccessTechnology.LTE, "e-eutran-33"),
    E_EUTRAN_34(RadioAccessTechnology.LTE, "e-eutran-34"),
    E_EUTRAN_35(RadioAccessTechnology.LTE, "e-eutran-35"),
    E_EUTRAN_36(RadioAccessTechnology.LTE, "e-eutran-36"),
    E_EUTRAN_37(RadioAccessTechnology.LTE, "e-eutran-37"),
    E_EUTRAN_38(RadioAccessTechnology.LTE, "e-eutran-38"),
    E_EUTRAN_39(RadioAccessTechnology.LTE, "e-eutran-39"),
    E_EUTRAN_40(RadioAccessTechnology.LTE, "e-eutran-40"),
    E_EUTRAN_41(RadioAccessTechnology.LTE, "e-eutran-41"),
    E_EUTRAN_42(RadioAccessTechnology.LTE, "e-eutran-42"),
    E_EUTRAN_43(RadioAccessTechnology.LTE, "e-eutran-43"),
    E_EUTRAN_46(RadioAccessTechnology.LTE, "e-eutran-46"),
    E_EUTRAN_47(RadioAccessTechnology.LTE, "e-eutran-47"),
    E_EUTRAN_48(RadioAccessTechnology.LTE, "e-eutran-48"),
    E_EUTRAN_66(RadioAccessTechnology.LTE, "e-eutran-66"),
    E_EUTRAN_71(RadioAccessTechnology.LTE, "e-eutran-71"),
    E_EUTRAN_125(RadioAccessTechnology.LTE, "e-eutran-125"),
    E_EUTRAN_126(RadioAccessTechnology.LTE, "e-eutran-126"),
    E_EUTRAN_127(RadioAccessTechnology.LTE, "e-eutran-127"),
    E_EUTRAN_250(RadioAccessTechnology.LTE, "e-eutran-250"),
    /**
     * NGRAN_* and N_NGRAN_* constants all map to _5GNR and, like the LTE pairs, are told apart
     * only by the exact string, e.g. "ngran-78" gives NGRAN_78 and "n-ngran-78" gives N_NGRAN_78.
     */
    NGRAN_1(RadioAccessTechnology._5GNR, "ngran-1"),
    NGRAN_2(RadioAccessTechnology._5GNR, "ngran-2"),
    NGRAN_3(RadioAccessTechnology._5GNR, "ngran-3"),
    NGRAN_5(RadioAccessTechnology._5GNR, "ngran-5"),
    NGRAN_7(RadioAccessTechnology._5GNR, "ngran-7"),
    NGRAN_8(RadioAccessTechnology._5GNR, "ngran-8"),
    NGRAN_12(RadioAccessTechnology._5GNR, "ngran-12"),
    NGRAN_13(RadioAccessTechnology._5GNR, "ngran-13"),
    NGRAN_14(RadioAccessTechnology._5GNR, "ngran-14"),
    NGRAN_18(RadioAccessTechnology._5GNR, "ngran-18"),
    NGRAN_20(RadioAccessTechnology._5GNR, "ngran-20"),
    NGRAN_25(RadioAccessTechnology._5GNR, "ngran-25"),
    NGRAN_26(RadioAccessTechnology._5GNR, "ngran-26"),
    NGRAN_28(RadioAccessTechnology._5GNR, "ngran-28"),
    NGRAN_29(RadioAccessTechnology._5GNR, "ngran-29"),
    NGRAN_30(RadioAccessTechnology._5GNR, "ngran-30"),
    NGRAN_34(RadioAccessTechnology._5GNR, "ngran-34"),
    NGRAN_38(RadioAccessTechnology._5GNR, "ngran-38"),
    NGRAN_39(RadioAccessTechnology._5GNR, "ngran-39"),
    NGRAN_40(RadioAccessTechnology._5GNR, "ngran-40"),
    NGRAN_41(RadioAccessTechnology._5GNR, "ngran-41"),
    NGRAN_48(RadioAccessTechnology._5GNR, "ngran-48"),
    NGRAN_50(RadioAccessTechnology._5GNR, "ngran-50"),
    NGRAN_51(RadioAccessTechnology._5GNR, "ngran-51"),
    NGRAN_53(RadioAccessTechnology._5GNR, "ngran-53"),
    NGRAN_65(RadioAccessTechnology._5GNR, "ngran-65"),
    NGRAN_66(RadioAccessTechnology._5GNR, "ngran-66"),
    NGRAN_70(RadioAccessTechnology._5GNR, "ngran-70"),
    NGRAN_71(RadioAccessTechnology._5GNR, "ngran-71"),
    NGRAN_74(RadioAccessTechnology._5GNR, "ngran-74"),
    NGRAN_75(RadioAccessTechnology._5GNR, "ngran-75"),
    NGRAN_76(RadioAccessTechnology._5GNR, "ngran-76"),
    NGRAN_77(RadioAccessTechnology._5GNR, "ngran-77"),
    NGRAN_78(RadioAccessTechnology._5GNR, "ngran-78"),
    NGRAN_79(RadioAccessTechnology._5GNR, "ngran-79"),
    NGRAN_80(RadioAccessTechnology._5GNR, "ngran-80"),
    NGRAN_81(RadioAccessTechnology._5GNR, "ngran-81"),
    NGRAN_82(RadioAccessTechnology._5GNR, "ngran-82"),
    NGRAN_83(RadioAccessTechnology._5GNR, "ngran-83"),
    NGRAN_84(RadioAccessTechnology._5GNR, "ngran-84"),
    NGRAN_86(RadioAccessTechnology._5GNR, "ngran-86"),
    NGRAN_89(RadioAccessTechnology._5GNR, "ngran-89"),
    NGRAN_90(RadioAccessTechnology._5GNR, "ngran-90"),
    NGRAN_91(RadioAccessTechnology._5GNR, "ngran-91"),
    NGRAN_92(RadioAccessTechnology._5GNR, "ngran-92"),
    NGRAN_93(RadioAccessTechnology._5GNR, "ngran-93"),
    NGRAN_94(RadioAccessTechnology._5GNR, "ngran-94"),
    NGRAN_95(RadioAccessTechnology._5GNR, "ngran-95"),
    NGRAN_257(RadioAccessTechnology._5GNR, "ngran-257"),
    NGRAN_258(RadioAccessTechnology._5GNR, "ngran-258"),
    NGRAN_260(RadioAccessTechnology._5GNR, "ngran-260"),
    NGRAN_261(RadioAccessTechnology._5GNR, "ngran-261"),
    /**
     * The N_NGRAN_* numbers match the NGRAN_* list one for one, so each number listed resolves
     * under both prefixes.
     */
    N_NGRAN_1(RadioAccessTechnology._5GNR, "n-ngran-1"),
    N_NGRAN_2(RadioAccessTechnology._5GNR, "n-ngran-2"),
    N_NGRAN_3(RadioAccessTechnology._5GNR, "n-ngran-3"),
    N_NGRAN_5(RadioAccessTechnology._5GNR, "n-ngran-5"),
    N_NGRAN_7(RadioAccessTechnology._5GNR, "n-ngran-7"),
    N_NGRAN_8(RadioAccessTechnology._5GNR, "n-ngran-8"),
    N_NGRAN_12(RadioAccessTechnology._5GNR, "n-ngran-12"),
    N_NGRAN_13(RadioAccessTechnology._5GNR, "n-ngran-13"),
    N_NGRAN_14(RadioAccessTechnology._5GNR, "n-ngran-14"),
    N_NGRAN_18(RadioAccessTechnology._5GNR, "n-ngran-18"),
    N_NGRAN_20(RadioAccessTechnology._5GNR, "n-ngran-20"),
    N_NGRAN_25(RadioAccessTechnology._5GNR, "n-ngran-25"),
    N_NGRAN_26(RadioAccessTechnology._5GNR, "n-ngran-26"),
    N_NGRAN_28(RadioAccessTechnology._5GNR, "n-ngran-28"),
    N_NGRAN_29(RadioAccessTechnology._5GNR, "n-ngran-29"),
    N_NGRAN_30(RadioAccessTechnology._5GNR, "n-ngran-30"),
    N_NGRAN_34(RadioAccessTechnology._5GNR, "n-ngran-34"),
    N_NGRAN_38(RadioAccessTechnology._5GNR, "n-ngran-38"),
    N_NGRAN_39(RadioAccessTechnology._5GNR, "n-ngran-39"),
    N_NGRAN_40(RadioAccessTechnology._5GNR, "n-ngran-40"),
    N_NGRAN_41(RadioAccessTechnology._5GNR, "n-ngran-41"),
    N_NGRAN_48(RadioAccessTechnology._5GNR, "n-ngran-48"),
    N_NGRAN_50(RadioAccessTechnology._5GNR, "n-ngran-50"),
    N_NGRAN_51(RadioAccessTechnology._5GNR, "n-ngran-51"),
    N_NGRAN_53(RadioAccessTechnology._5GNR, "n-ngran-53"),
    N_NGRAN_65(RadioAccessTechnology._5GNR, "n-ngran-65"),
    N_NGRAN_66(RadioAccessTechnology._5GNR, "n-ngran-66"),
    N_NGRAN_70(RadioAccessTechnology._5GNR, "n-ngran-70"),
    N_NGRAN_71(RadioAccessTechnology._5GNR, "n-ngran-71"),
    N_NGRAN_74(RadioAccessTechnology._5GNR, "n-ngran-74"),
    N_NGRAN_75(RadioAccessTechnology._5GNR, "n-ngran-75"),
    N_NGRAN_76(RadioAccessTechnology._5GNR, "n-ngran-76"),
    N_NGRAN_77(RadioAccessTechnology._5GNR, "n-ngran-77"),
    N_NGRAN_78(RadioAccessTechnology._5GNR, "n-ngran-78"),
    N_NGRAN_79(RadioAccessTechnology._5GNR, "n-ngran-79"),
    N_NGRAN_80(RadioAccessTechnology._5GNR, "n-ngran-80"),
    N_NGRAN_81(RadioAccessTechnology._5GNR, "n-ngran-81"),
    N_NGRAN_82(RadioAccessTechnology._5GNR, "n-ngran-82"),
    N_NGRAN_83(RadioAccessTechnology._5GNR, "n-ngran-83"),
    N_NGRAN_84(RadioAccessTechnology._5GNR, "n-ngran-84"),
    N_NGRAN_86(RadioAccessTechnology._5GNR, "n-ngran-86"),
    N_NGRAN_89(RadioAccessTechnology._5GNR, "n-ngran-89"),
    N_NGRAN_90(RadioAccessTechnology._5GNR, "n-ngran-90"),
    N_NGRAN_91(RadioAccessTechnology._5GNR, "n-ngran-91"),
    N_NGRAN_92(RadioAccessTechnology._5GNR, "n-ngran-92"),
    N_NGRAN_93(RadioAccessTechnology._5GNR, "n-ngran-93"),
    N_NGRAN_94(RadioAccessTechnology._5GNR, "n-ngran-94"),
    N_NGRAN_95(RadioAccessTechnology._5GNR, "n-ngran-95"),
    N_NGRAN_257(RadioAccessTechnology._5GNR, "n-ngran-257"),
    N_NGRAN_258(RadioAccessTechnology._5GNR, "n-ngran-258"),
    N_NGRAN_260(RadioAccessTechnology._5GNR, "n-ngran-260"),
    /**
     * A new constant needs a bandName not used by any other constant, because forBandName returns
     * the first match in declaration order and would shadow a later duplicate.
     */
    N_NGRAN_261(RadioAccessTechnology._5GNR, "n-ngran-261");


    /**
     * The tag is the simple class name "RadioBand", passed as the tag argument to Log2.info in
     * both lookups.
     */
    private static final String TAG = RadioBand.class.getSimpleName();

    /**
     * Every constant passes a non-null RadioAccessTechnology here, so callers can read rat without
     * a null check; bands with no specific technology use RadioAccessTechnology.UNKNOWN.
     */
    public final RadioAccessTechnology rat;
    /**
     * Null only for UNKNOWN; for every other constant it is the exact text that forBandName
     * compares against the trimmed input.
     */
    public final String bandName;

    private RadioBand(RadioAccessTechnology rat, String bandName) {
        this.rat = rat;
        this.bandName = bandName;
    }

    /**
     * Resolves a band string such as "gsm-850" to its constant. Null returns UNKNOWN without
     * logging. Example: "  gsm-850\n" trims to "gsm-850" and returns GSM_850. "GSM-850" differs in
     * case, so it returns UNKNOWN after logging, and an empty string does the same.
     */
    public static RadioBand forBandName(String bandName) {
        if (bandName == null) {
            return UNKNOWN;
        }
        // trim() strips only leading and trailing characters up to U+0020, so inner spaces remain
        // and "gsm 850" still fails to match.
        String trimmedName = bandName.trim();
        // values() returns a fresh copy of the constant array on each call, and the loop is
        // linear, so one lookup can walk the whole list. Callers that resolve many strings may
        // want to cache the results.
        for (RadioBand band : values()) {
            // trimmedName is non-null on the left, so comparing it with UNKNOWN's null bandName
            // just yields false rather than throwing.
            if (trimmedName.equals(band.bandName)) {
                return band;
            }
        }
        // The message contains the original untrimmed argument, so stray whitespace shows up in
        // the log.
        Log2.info(TAG, "Unknown radio band " + bandName);
        return UNKNOWN;
    }

    /**
     * Resolves a Java constant name such as "N_NGRAN_78", comparing case-sensitively after
     * trimming. Unlike valueOf, which throws for null or unknown names, this returns UNKNOWN.
     * Example: " EUTRAN_7 " returns EUTRAN_7, while "eutran_7" returns UNKNOWN and is logged.
     */
    public static RadioBand forName(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        String trimmedName = name.trim();
        for (RadioBand band : values()) {
            // name() is the declared identifier, so renaming a constant changes what this method
            // accepts, but it leaves forBandName unaffected because that method compares only
            // bandName.
            if (trimmedName.equals(band.name())) {
                return band;
            }
        }
        // Reached only for non-null input that matches no identifier; "UNKNOWN" itself matched
        // above and returned without a log entry.
        Log2.info(TAG, "Unknown radio band " + name);
        return UNKNOWN;
    }

}
