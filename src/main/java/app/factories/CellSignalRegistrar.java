/*
 * Builds, once per construction, a LiveData pipeline that turns raw cell data into signals in the
 * SignalStore. mergeCellSources folds the cell list, the cached signal strengths, the registration
 * cell identity and the network type into one cells stream. From that stream the constructor
 * derives a rolling list of recent cells and a single best registered cell, then registers these
 * along with values taken from the registered cell. The helper methods run later, whenever a
 * source emits, and use the mapper to build or update CellStrategy objects.
 */
package app.factories;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import app.cell.convert.CellInfoMapper;
import app.cell.model.CellStrategy;
import app.cell.source.CellListSource;
import app.livedata.LiveDataTransformations;
import app.logging.Log2;
import app.signal.SignalStrengthCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.rendator.rfcore.signal.NetworkType2;
import pl.rendator.rfcore.signal.RegistrationSignal;
import pl.rendator.rfcore.signal.SignalStore;

@Singleton
public class CellSignalRegistrar {
    private static final String TAG = "b";
    private final CellInfoMapper cellMapper;
    private final LiveDataTransformations transformer;

    /**
     * All registration happens here, so each instance that is built calls registerSignal for every
     * signal again.
     */
    @Inject
    public CellSignalRegistrar(SignalStore signalStore, CellInfoMapper cellMapper, CellListSource cellListSource, SignalStrengthCache strengthCache, LiveDataTransformations transformer, RegistrationSignal registrationSignal) {
        this.cellMapper = cellMapper;
        this.transformer = transformer;
        LiveData<List<CellStrategy>> cellsResource = mergeCellSources(
                cellListSource.getCells(), strengthCache.getEntries(), registrationSignal.cellIdentity, signalStore.NETWORK_TYPE.getValue());

        // The function owns one RecentCellList of up to 10 entries and returns that same list on
        // every emission, so the list accumulates across updates. A null input returns it
        // unchanged.
        LiveData<List<CellStrategy>> last10CellsResource = transformer.mapOnDispatcher(cellsResource, new Function<List<CellStrategy>, List<CellStrategy>>() {
            final LinkedList<CellStrategy> recentCells = new RecentCellList(false, 10);

            public List<CellStrategy> apply(List<CellStrategy> input) {
                if (input == null) {
                    return recentCells;
                }
                // Walking the input backwards with addFirst puts the input's order at the head.
                // For [A, B], addFirst(B) then addFirst(A) gives [A, B, older...]. Cells already
                // present are moved rather than duplicated.
                for (int i = input.size() - 1; i >= 0; --i) {
                    recentCells.addFirst(input.get(i));
                }
                return recentCells;
            }
        });

        LiveData<CellStrategy> registeredCellResource = transformer.mapOnDispatcher(cellsResource, new Function<List<CellStrategy>, CellStrategy>() {
            private boolean isBetter(CellStrategy inputRegisteredCell, CellStrategy currentRegisteredCell) {
                // There is always a "better" thing to take than null.
                if (currentRegisteredCell == null) {
                    return true;
                }

                // A dual connectivity cell wins over one without it.
                if (!currentRegisteredCell.isDualConnectivity()) {
                    if (inputRegisteredCell.isDualConnectivity()) {
                        return true;
                    }

                    // Otherwise, the cell with higher CQI wins.
                    return hasBetterCqi(currentRegisteredCell, inputRegisteredCell);
                }

                // A cell without dual connectivity never replaces one with it.
                if (!inputRegisteredCell.isDualConnectivity()) {
                    return false;
                }

                // Both have dual connectivity: compare their primary cells.
                return hasBetterCqi(currentRegisteredCell.getPrimary(), inputRegisteredCell.getPrimary());
            }

            // A known, higher value wins; Integer.MAX_VALUE means unknown.
            private boolean hasBetterCqi(CellStrategy currentRegisteredCell, CellStrategy inputRegisteredCell) {
                int inputCellCqi = inputRegisteredCell.getCqi();
                // A null current always loses, and a tie keeps the current cell, so among equal
                // registered cells the earliest in the list stays. Example: current CQI 5 and
                // input CQI 7 gives true. An input of Integer.MAX_VALUE gives false whatever the
                // current value is.
                return currentRegisteredCell == null || inputCellCqi != Integer.MAX_VALUE && inputCellCqi > currentRegisteredCell.getCqi();
            }

            // Keeps only registered cells and lets isBetter pick among them. It yields null for an
            // empty list or when no cell is registered, and the CID, LAC and STRENGTH mappings
            // pass that null on.
            public CellStrategy apply(List<CellStrategy> input) {
                if (input == null) {
                    return null;
                }

                CellStrategy registeredCell = null;
                for (CellStrategy source : input) {
                    if (source.isRegistered() && isBetter(source, registeredCell)) {
                        registeredCell = source;
                    }
                }

                Log2.debug(TAG, "Registered cell: " + (registeredCell == null ? "unknown" : registeredCell.toString()));
                return registeredCell;
            }
        });

        // CID carries the registered cell's global cell id, or null when no cell is registered.
        signalStore.registerSignal(signalStore.CID, transformer.mapOnDispatcher(registeredCellResource, new Function<CellStrategy, Long>() {
            public Long apply(CellStrategy from) {
                return from == null ? null : from.getGlobalCellId();
            }
        }));

        // LAC is fed from the registered cell's getRssi() value.
        signalStore.registerSignal(signalStore.LAC, transformer.mapOnDispatcher(registeredCellResource, new Function<CellStrategy, Integer>() {
            public Integer apply(CellStrategy from) {
                return from == null ? null : from.getRssi();
            }
        }));

        signalStore.registerSignal(signalStore.CELLS, cellsResource);

        signalStore.registerSignal(signalStore.LAST_10_CELLS, last10CellsResource);

        signalStore.registerSignal(signalStore.REGISTERED_CELL, registeredCellResource);

        // Uses androidx Transformations.map instead of transformer.mapOnDispatcher, so this
        // mapping runs on the main thread.
        signalStore.registerSignal(signalStore.STRENGTH, Transformations.map(registeredCellResource,
                from -> from == null ? null : from.getCqi()));
    }

    private LiveData<List<CellStrategy>> mergeCellSources(LiveData<List<CellStrategy>> sourceCells, LiveData<List<SignalStrengthCache.CachedSignalStrength>> strengths, LiveData<Object> dataCellIdentity, LiveData<NetworkType2> networkType) {
        // Each new cell list first passes through addFake5gCell, using the network type current at
        // that moment.
        LiveData<List<CellStrategy>> fakeCellsResource = transformer.mapOnDispatcher(sourceCells, input -> addFake5gCell(networkType.getValue(), input));

        MediatorLiveData<List<CellStrategy>> cells = new MediatorLiveData<>();

        // The network type is observed so that its getValue() is up to date when the cells arrive.
        cells.addSource(networkType, ignore -> {
        });

        // Identity and strength updates are applied to the list that has already been merged. The
        // apply helpers return the same instance when nothing changed, so the reference check
        // skips emitting an unchanged value.
        cells.addSource(dataCellIdentity, dataCellIdentity1 -> {
            List<CellStrategy> cellStrategies = cells.getValue();
            List<CellStrategy> cellStrategies1 = applyCellIdentity(cellStrategies, dataCellIdentity.getValue());
            if (cellStrategies != cellStrategies1) {
                cells.setValue(cellStrategies1);
            }
        });

        cells.addSource(strengths, input -> {
            List<CellStrategy> cellStrategies = cells.getValue();
            List<CellStrategy> cellStrategies1 = applyCellStrength(cellStrategies, input);
            if (cellStrategies != cellStrategies1) {
                cells.setValue(cellStrategies1);
            }
        });

        // A fresh cell list carries none of the earlier updates, so the latest strengths and then
        // the latest identity are applied before it is emitted. This source always emits.
        cells.addSource(fakeCellsResource, input -> {
            input = applyCellStrength(input, strengths.getValue());
            input = applyCellIdentity(input, dataCellIdentity.getValue());
            cells.setValue(input);
        });

        return cells;
    }

    /**
     * In NR NSA mode, when no cell reports dual connectivity, adds a fake secondary 5G cell
     * right after the registered cell.
     *
     * @param networkType current network type
     * @param source cells to extend
     * @return the extended list, or {@code source} if nothing was added
     */
    protected List<CellStrategy> addFake5gCell(NetworkType2 networkType, List<CellStrategy> source) {
        if (networkType == NetworkType2.NR_NSA && source != null) {
            CellStrategy registeredCell = null;
            // Any dual-connectivity cell means no fake cell is needed, and the list is returned as
            // is. If several cells are registered, the last one in the list is used.
            for (CellStrategy srcCell : source) {
                if (srcCell.isDualConnectivity()) {
                    return source;
                }

                if (srcCell.isRegistered()) {
                    registeredCell = srcCell;
                }
            }

            if (registeredCell == null) {
                return source;
            }

            // Copies the list and inserts the fake cell right after the registered cell: [A, R, B]
            // becomes [A, R, F, B].
            List<CellStrategy> outputCells = new ArrayList<>();
            for (CellStrategy srcCell : source) {
                outputCells.add(srcCell);

                if (srcCell == registeredCell) {
                    Log2.debug(TAG, "Adding fake 5G cell for " + srcCell);

                    // The fake cell starts as a 5G secondary cell from the mapper and is then
                    // combined with the registered cell.
                    CellStrategy fakeCell = cellMapper
                            .mapType(CellStrategy.Technology._5G, false, CellStrategy.CellType.SECONDARY);
                    outputCells.add(cellMapper.combine(fakeCell, registeredCell));
                }
            }
            return outputCells;
        } else {
            return source;
        }
    }

    protected List<CellStrategy> applyCellIdentity(List<CellStrategy> current, Object dataCellIdentity) {
        Log2.debug(TAG, "Updating dataCellIdentity with " + dataCellIdentity);
        if (current == null || dataCellIdentity == null) { // we cannot modify current if dataCellIdentity is null
            return current;
        }

        // Only registered cells are offered the identity, through accept; a null result keeps the
        // original cell. Returning current when nothing was replaced lets mergeCellSources skip
        // the emission.
        List<CellStrategy> applied = new ArrayList<>();
        boolean updateFlag = false;
        for (CellStrategy cell : current) {
            if (cell.isRegistered()) {
                CellStrategy candidate = cell.accept(cellMapper, dataCellIdentity);
                if (candidate != null) {
                    applied.add(candidate);
                    updateFlag = true;
                    continue;
                }
            }

            applied.add(cell);
        }

        return updateFlag ? applied : current;
    }

    protected List<CellStrategy> applyCellStrength(List<CellStrategy> current, List<SignalStrengthCache.CachedSignalStrength> strengths) {
        Log2.debug(TAG, "Updating cell strength with " + strengths);
        if (current == null || strengths == null) {
            return current;
        }

        List<CellStrategy> applied = new ArrayList<>();
        boolean updateFlag = false;
        for (CellStrategy cell : current) {
            CellStrategy candidate = cell;
            if (cell.isRegistered()) {
                // Every cached strength is offered to each registered cell in turn, and each
                // non-null result becomes the candidate for the next, so several strengths can be
                // layered onto one cell. Unregistered cells pass through untouched.
                for (SignalStrengthCache.CachedSignalStrength strength : strengths) {
                    Log2.debug(TAG, "Trying to apply " + strength);
                    CellStrategy tmp = candidate.accept(cellMapper, strength);
                    if (tmp != null) {
                        updateFlag = true;
                        candidate = tmp;
                    }
                }
            }

            applied.add(candidate);
        }

        return updateFlag ? applied : current;
    }

    /**
     * LinkedList of recent cells that holds at most maxSize entries and treats two cells as
     * duplicates when matches() says so. It can also empty itself when the technology changes.
     */
    private static class RecentCellList extends LinkedList<CellStrategy> {

        private CellStrategy.Technology lastCellType = null;
        private final boolean clearOnTypeChange;
        private final int maxSize;

        /**
         * Clears the list when clearOnTypeChange is set and the technology differs from the last
         * one seen. The only instance in this class passes false, so it never clears.
         */
        private void trackCellType(CellStrategy cell) {
            CellStrategy.Technology cellType = cell.getTechnology();
            if (clearOnTypeChange && cellType != lastCellType) {
                lastCellType = cellType;
                clear();
            }
        }

        /**
         * Linear search using matches() rather than equals(). Returns -1 for a null cell or when
         * nothing matches.
         */
        private int indexOf(CellStrategy cell) {
            if (cell == null) {
                return -1;
            }

            Iterator<CellStrategy> itr = iterator();

            int i = 0;
            while (itr.hasNext()) {
                if (itr.next().matches(cell)) {
                    return i;
                }
                ++i;
            }

            return -1;
        }

        private RecentCellList(boolean clearOnTypeChange, int maxSize) {
            this.maxSize = maxSize;
            this.clearOnTypeChange = clearOnTypeChange;
        }

        /**
         * Unlike LinkedList.add, a new cell goes to the front. A matching cell is replaced where
         * it stands and keeps its position.
         */
        @Override
        public boolean add(CellStrategy cell) {
            trackCellType(cell);

            int index = indexOf(cell);
            if (index < 0) {
                super.addFirst(cell);
            } else {
                super.set(index, cell);
            }

            trimToMaxSize();

            return true;
        }

        /**
         * A matching entry is removed first, so the cell moves to the front instead of appearing
         * twice.
         */
        @Override
        public void addFirst(CellStrategy cell) {
            trackCellType(cell);

            int index = indexOf(cell);
            if (index >= 0) {
                remove(index);
            }

            super.addFirst(cell);

            trimToMaxSize();
        }

        /**
         * Each add or addFirst grows the list by at most one, so removing one tail element keeps
         * it within maxSize. For example, a full list of 10 gains an 11th at the front and drops
         * its oldest entry. A maxSize of 0 or less means no limit.
         */
        private void trimToMaxSize() {
            if (maxSize > 0 && size() > maxSize) {
                removeLast();
            }
        }
    }
}
