/*
 * Feeds GSM, WCDMA, LTE and NR cells made with Robolectric's builders through one CellInfoMapper,
 * and checks the class that comes out, what its getters return and which fields its JSON holds.
 * chain() wires every mapper stage from its factory class. The empty DelegateFactory at the top
 * lets stages call back into the finished mapper. The WCDMA test also passes a signal update
 * through the cell. The NR test tells a secondary NR leg apart from a full cell and combines the
 * leg with an LTE cell.
 */
package app.cell.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.telephony.CellSignalStrengthWcdma;

import app.cell.model.CellStrategy;
import app.cellinfo.nr.NrCellInfoWithTiming;
import app.di.SdkConfig;
import app.factories.ProvideCellCacheFactory;
import app.factories.ProvideCellInfoRepositoryFactory;
import app.factories.ProvideCellListFactory;
import app.factories.ProvideCellMonitorFactory;
import app.factories.ProvideCellReaderFactory;
import app.factories.ProvideCellSessionFactory;
import app.factories.ProvideCellStoreFactory;
import app.factories.ProvideCellSyncFactory;
import app.factories.ProvideSignalSourceFactory;
import app.reflect.Accessor;
import app.reflect.DefaultAccessor;
import app.wcdma.WcdmaEcNoCellInfo;

import dagger.internal.DelegateFactory;

import gsm.GsmRssiCellInfo;

import javax.inject.Provider;

import lte.LteBandsCellInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;

/**
 * Android cells through the mapper chain at this API level (35: the newest class of each
 * technology). The getters carry what SignalMonitor and CellSignalRegistrar read from them: LAC/TAC
 * (getRssi), cell id, PCI (getSignalLevel), ARFCN (getPci), BSIC (getRsrp), PSC (getRsrq), dBm (getCqi).
 */
@RunWith(RobolectricTestRunner.class)
public class CellInfoMapperTest {
    /**
     * Built anew for each test, since JUnit creates one instance per test method.
     */
    private final CellInfoMapper mapper = chain();

    /** Wired as the hand-written DaggerAppComponent wires CellDependenciesModule's chain. */
    private static CellInfoMapper chain() {
        // Created empty so that stages built below can depend on the finished mapper before it
        // exists; top.get() only works once setDelegate has run at the end.
        DelegateFactory<CellInfoMapper> top = new DelegateFactory<>();
        // Every request builds a new DefaultAccessor, so the stages share no accessor state.
        Provider<Accessor> accessor = DefaultAccessor::new;
        // Stages are built in dependency order, each taking providers made before it: wcdma takes
        // gsmLte, gsmWcdmaLte takes wcdma, and so on up to gsmWcdmaLteNr. The stages given top
        // call back into the whole mapper.
        Provider<GsmLteMapper> gsmLte = ProvideSignalSourceFactory.create(top, TerminalMapperFactory.create(top));
        Provider<WcdmaMapper> wcdma = ProvideCellInfoRepositoryFactory.create(top, gsmLte, accessor);
        Provider<GsmWcdmaLteMapper> gsmWcdmaLte = ProvideCellStoreFactory.create(wcdma, accessor);
        Provider<GsmLteFallbackMapper> gsmLteFallback = ProvideCellCacheFactory.create(gsmWcdmaLte);
        Provider<GsmWcdmaLteFallbackMapper> gsmWcdmaLteFallback = ProvideCellSyncFactory.create(gsmLteFallback, accessor);
        Provider<NrMapper> nr = ProvideCellListFactory.create(top, gsmWcdmaLteFallback);
        Provider<GsmWcdmaLteNrMapper> gsmWcdmaLteNr = ProvideCellMonitorFactory.create(nr, accessor);
        // The session provider receives every stage, the reader built on gsmWcdmaLteNr and a
        // config from an empty SdkConfig builder, and becomes what top hands out.
        DelegateFactory.setDelegate(top, ProvideCellSessionFactory.create(() -> new SdkConfig.Builder().build(),
                gsmLte, wcdma, gsmWcdmaLte, gsmLteFallback, gsmWcdmaLteFallback, nr, gsmWcdmaLteNr,
                ProvideCellReaderFactory.create(gsmWcdmaLteNr)));
        // Resolves the mapper through the delegate just set.
        return top.get();
    }

    @Test
    public void convertsGsm() throws Exception {
        CellStrategy cell = mapper.map(CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("260").setMnc("01")
                        .setLac(1000).setCid(2000).setArfcn(50).setBsic(7).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-70).setBer(3).build()).build());
        // A registered GSM cell comes out PRIMARY, while the registered NR cell below comes out
        // NONE, so registration alone does not decide the type.
        assertEquals(GsmRssiCellInfo.class, cell.getClass());
        assertEquals(CellStrategy.CellType.PRIMARY, cell.getCellType());
        assertEquals(1000, cell.getRssi());
        assertEquals(2000L, cell.getGlobalCellId());
        assertEquals(50, cell.getPci());
        assertEquals(7, cell.getRsrp());
        assertEquals(-70, cell.getCqi());
        // MCC and bit error rate are checked through the JSON rather than through a getter.
        JSONObject json = cell.toJson();
        assertEquals("260", json.getString("mccString"));
        assertEquals(3, json.getInt("bitErrorRate"));
        // linkField joins a leading value with the ARFCN and the BSIC: here 2, 50 and 7 give
        // 2-50-7.
        assertEquals("2-50-7", json.getString("linkField"));
    }

    @Test
    public void convertsWcdmaAndTakesItsSignalUpdates() throws Exception {
        CellStrategy cell = mapper.map(CellInfoWcdmaBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc("260").setMnc("02")
                        .setLac(300).setCid(0x12345).setPsc(120).setUarfcn(10700).build())
                .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(-90).setEcno(-5).build()).build());
        assertEquals(WcdmaEcNoCellInfo.class, cell.getClass());
        assertEquals(300, cell.getRssi());
        // The cell id 0x12345 passes through unchanged, widened to a long.
        assertEquals(0x12345L, cell.getGlobalCellId());
        assertEquals(10700, cell.getPci());
        assertEquals(120, cell.getRsrq());
        assertEquals(-90, cell.getCqi());
        // Ec/No, -5 here, is checked through the JSON field ecNo.
        assertEquals(-5, cell.toJson().getInt("ecNo"));

        CellSignalStrengthWcdma stronger = CellSignalStrengthWcdmaBuilder.newBuilder().setRscp(-80).setEcno(-3).build();
        // accept hands the newer signal strength to the mapper, which returns a cell built from it
        // instead of changing this one.
        CellStrategy updated = cell.accept(mapper, stronger);
        // The result is a separate object with the new RSCP (-80) and the old cell id, while the
        // original still reads -90.
        assertNotSame(cell, updated);
        assertEquals(-80, updated.getCqi());
        assertEquals(0x12345L, updated.getGlobalCellId());
        assertEquals(-90, cell.getCqi());
    }

    @Test
    public void convertsLte() throws Exception {
        CellStrategy cell = mapper.map(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("260").setMnc("01").setCi(0x123456)
                        .setTac(4321).setPci(123).setEarfcn(1300).setBands(new int[] {3}).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-10)
                        .setRssi(-65).setRssnr(100).setCqi(9).build()).build());
        // The LTE cell maps to LteBandsCellInfo, whose JSON keeps the identity's band list.
        assertEquals(LteBandsCellInfo.class, cell.getClass());
        assertEquals(4321, cell.getRssi());
        assertEquals(0x123456L, cell.getGlobalCellId());
        assertEquals(123, cell.getSignalLevel());
        assertEquals(1300, cell.getPci());
        assertEquals(-95, cell.getCqi());
        // RSRQ, RSSI and CQI of the signal are checked through JSON fields, while getCqi itself
        // returns the RSRP, -95.
        JSONObject json = cell.toJson();
        assertEquals(-10, json.getInt("rsrq"));
        assertEquals(-65, json.getInt("rssi"));
        assertEquals(9, json.getInt("cqi"));
        assertEquals(3, json.getJSONArray("bands").getInt(0));
        // Same linkField pattern as GSM with a leading 4: EARFCN 1300 and PCI 123 give 4-1300-123.
        assertEquals("4-1300-123", json.getString("linkField"));
    }

    @Test
    public void convertsNrAndTellsASecondaryCellByItsMissingId() throws Exception {
        CellStrategy cell = mapper.map(CellInfoNrBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("260").setMnc("03").setNci(0x987654321L)
                        .setTac(77).setPci(401).setNrarfcn(632628).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-88).setSsSinr(20)
                        .setTimingAdvance(5).build()).build());
        // An NCI above the int range, 0x987654321, stays whole through getGlobalCellId.
        assertEquals(NrCellInfoWithTiming.class, cell.getClass());
        assertEquals(77, cell.getRssi());
        assertEquals(0x987654321L, cell.getGlobalCellId());
        assertEquals(401, cell.getSignalLevel());
        assertEquals(632628, cell.getPci());
        assertEquals(-88, cell.getCqi());
        assertEquals(20, cell.toJson().getInt("ssSinr"));
        // Though registered and with its own NCI, this NR cell comes out NONE rather than PRIMARY.
        assertEquals(CellStrategy.CellType.NONE, cell.getCellType());

        // An NR cell without a cell id of its own is the NR leg of an LTE cell (EN-DC).
        CellStrategy leg = mapper.map(CellInfoNrBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setPci(401).setNrarfcn(632628).build())
                .setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-88).build()).build());
        // Unregistered and carrying only PCI, NR-ARFCN and SS-RSRP, the leg comes out SECONDARY.
        assertEquals(CellStrategy.CellType.SECONDARY, leg.getCellType());
        // A minimal registered LTE anchor with cell id 0x123456 and RSRP -95.
        CellStrategy lte = mapper.map(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(0x123456).setTac(4321).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build()).build());
        // combine merges the leg into the anchor. The result reports dual connectivity and
        // registration, and takes its cell id from the LTE cell and its dBm from the NR leg: -88,
        // not the LTE -95.
        CellStrategy endc = mapper.combine(leg, lte);
        assertTrue(endc.isDualConnectivity() && endc.isRegistered());
        assertEquals(0x123456L, endc.getGlobalCellId());
        assertEquals(-88, endc.getCqi());
    }
}
