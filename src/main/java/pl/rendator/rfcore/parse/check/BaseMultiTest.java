/*
 * Runs a sequence of child tests as one composite test and keeps the children it produced. The
 * persisted multi-test passes its test provider and creator to a TestRunner in toTest. The
 * runner's execute pulls tests from that provider one by one, prepares each one, records the ready
 * ones in a shared list and reports them to the test manager. Afterwards fromTest reads that list
 * to set an error for the first failed child. Lookups by class search the list first, then a
 * pinned copy, then the stored "tests" list. MultiTestFactory unpins a test's children whenever
 * that test is queued.
 */
package pl.rendator.rfcore.parse.check;

import com.parse.ParseObject;

import app.di3.ParseTestQueue;
import app.registry.ParseHelper;
import app.sequence.TestSequence;
import app.registry.Components;
import live.ValueStore;
import net.dalvetix.StateTask;
import net.dalvetix.Subtest;
import net.dalvetix.TestResult;
import pl.rendator.rfcore.parse.check.template.creator.TestCreator;
import pl.rendator.rfcore.parse.check.template.creator.TestCreatorAware;
import testmanager.TestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for tests composed of multiple other tests.
 * 
 */
public abstract class BaseMultiTest<IT extends BaseMultiTest.TestRunner<T>, T extends BaseParseTest<? extends TestResult>> extends BaseParseTest<IT> implements
        TestCreatorAware<T>
{

    /**
     * Queue of multi-tests that also unpins, through ParseHelper, each child test held by a queued
     * test's runner.
     */
    public static class MultiTestFactory<F extends BaseMultiTest<?, ?>> extends ParseTestQueue<F>
    {

        public MultiTestFactory(Class<F> testClass, String type)
        {
            super(testClass, type);
        }

        @Override
        public void add(F test)
        {
            // The test itself is queued first and its children are unpinned afterwards; a null
            // child list skips the unpinning but keeps the add.
            super.add(test);
            List<? extends BaseParseTest<?>> tests = test.getCreatedTests();
            if (tests == null)
            {
                return;
            }
            for (BaseParseTest<?> parseTest : tests)
            {
                ParseHelper.unpin(parseTest);
            }
        }
    }

    /**
     * Runs the tests supplied by a provider one after another.
     * 
     */
    public static class TestRunner<T extends BaseParseTest<? extends TestResult>> extends StateTask
    {

        /** Current test provider */
        private volatile TestSequence<T> currentProvider;
        /** Fallback test provider */
        private volatile TestSequence<T> fallbackProvider;
        /** Test creator */
        private volatile TestCreator<T> creator;

        /** Simple name of this class */
        private final String className = TestRunner.class.getSimpleName();
        /** Currently running test */
        private volatile T currentTest = null;
        /** List of created tests */
        private final List<T> createdTests;

        /**
         * The list is created once and never replaced, so the outer class can lock on the same
         * instance it gets from getTests.
         */
        public TestRunner()
        {
            createdTests = new ArrayList<T>();
        }

        public void setCreator(TestCreator<T> creator)
        {
            this.creator = creator;
        }

        @Override
        public boolean isReady()
        {
            return true;
        }

        @Override
        public String getName2()
        {
            return null;
        }

        @Override
        public void cancel()
        {
            // Can run while execute is active on another thread, which is why the fields it reads
            // are volatile. The provider is stopped before the test in progress is cancelled, and
            // either step is skipped when its field is null.
            if (currentProvider != null)
            {
                currentProvider.stop();
            }
            if (currentTest != null)
            {
                currentTest.cancel();
            }
        }

        @Override
        public void execute()
        {
            // The provider comes from the getFallbackProvider hook; if it returns null the run
            // ends at once with no tests recorded.
            markRunning();
            currentProvider = getFallbackProvider(creator);
            if (currentProvider != null)
            {
                TestManager testManager = Components.component.getTestManager();
                while (currentProvider.hasNext())
                {
                    // A null test from the provider is skipped and the loop goes on to the next
                    // one.
                    currentTest = currentProvider.next(creator);
                    if (currentTest == null)
                    {
                        continue;
                    }
                    // Each test is prepared with toTest before readiness is checked; only ready
                    // tests are recorded and passed to the test manager's runner, and the others
                    // are dropped.
                    currentTest.toTest();
                    if (currentTest.isReady())
                    {
                        // Locked because findCreatedTest in the outer class reads and extends this
                        // same list.
                        synchronized (createdTests)
                        {
                            createdTests.add(currentTest);
                        }
                        testManager.getTestRunner().onFinished(currentTest);
                    }
                }
            }
            // Cleared before markDone so that getProgress returns 0 and getCurrentTest returns
            // null once the run has ended.
            currentTest = null;
            markDone();
        }

        @Override
        public void done()
        {

        }

        /** @see net.dalvetix.StateTask#getProgress() */
        @Override
        public int getProgress()
        {
            // Progress is 0 until there is a provider, a current test and a subtest. After that,
            // the provider's progress is multiplied by task progress / 100 + 1 in integer
            // arithmetic: provider 40 with subtest 50 gives 40 * (0 + 1) = 40, and with subtest
            // 100 it gives 40 * 2 = 80.
            if (currentProvider == null || currentTest == null)
            {
                return 0;
            }
            else
            {
                Subtest task = currentTest.getTest();
                if (task == null)
                {
                    return 0;
                }
                return currentProvider.getProgress() * (task.getProgress() / 100 + 1);
            }
        }

        @Override
        public boolean getSuccess()
        {
            // Success means that no recorded test failed; when no tests are recorded the result is
            // true.
            if (createdTests == null)
            {
                return true;
            }
            for (T test : createdTests)
            {
                if (!test.getSuccess())
                {
                    return false;
                }
            }
            return true;
        }

        public List<T> getTests()
        {
            return createdTests;
        }

        public T getCurrentTest()
        {
            return currentTest;
        }

        /**
         * Hook that lets subclasses choose the provider; this version ignores the creator and
         * returns the provider set by setFallbackProvider.
         */
        protected TestSequence<T> getFallbackProvider(TestCreator<T> creator)
        {
            return fallbackProvider;
        }

        public void setFallbackProvider(TestSequence<T> fallbackProvider)
        {
            this.fallbackProvider = fallbackProvider;
        }
    }

    public static final int UNKNOWN_INDEX = -1;

    /** User provider test sequence */
    private TestSequence<T> testProvider;
    /** Test creator */
    private TestCreator<T> testCreator;

    /**
     * Searches memory first: the first recorded test whose class is cl or a subclass of it is
     * returned, and null entries are skipped. If nothing matches and this test is pinned, a pinned
     * object of class cl is loaded under this test's pin id and appended to the list, so later
     * lookups find it in memory.
     */
    private <TS extends T> TS findCreatedTest(Class<TS> cl)
    {
        synchronized (getCreatedTests())
        {
            for (T test : getCreatedTests())
            {
                if (test == null)
                {
                    continue;
                }
                if (cl.isAssignableFrom(test.getClass()))
                {
                    return cl.cast(test);
                }
            }
        }
        if (!isPinned())
        {
            return null;
        }

        BaseParseTest<?> test = ParseHelper.loadPinnedObjectById(getPinId(), cl);
        if (test == null)
        {
            return null;
        }
        @SuppressWarnings("unchecked")
        TS loaded = (TS) test;
        synchronized (getCreatedTests())
        {
            getCreatedTests().add(loaded);
        }
        return loaded;
    }

    public static <T extends BaseMultiTest<?, ?>> ValueStore<T> createDefaultMultiFactory(Class<T> cl, String type)
    {
        return new MultiTestFactory<T>(cl, type);
    }

    /**
     * Returns the runner's own list, so tests added here and tests added by execute are visible to
     * both.
     */
    public List<T> getCreatedTests()
    {
        return getTest().getTests();
    }

    public T getCurrentTest()
    {
        return getTest().getCurrentTest();
    }

    /**
     * Recorded or pinned tests are searched first. Only if none is found are the objects stored
     * under the "tests" key searched.
     */
    public <TS extends T> TS getParseTest(Class<TS> cl)
    {
        TS cachedParseTest = findCreatedTest(cl);
        if (cachedParseTest != null)
        {
            return cachedParseTest;
        }

        return findInList(getList("tests"), cl);
    }

    @Override
    public void setTestCreator(TestCreator<T> creator)
    {
        this.testCreator = creator;
    }

    public void setTestProvider(TestSequence<T> testProvider)
    {
        this.testProvider = testProvider;
    }

    @Override
    public void fromTest(IT netTest)
    {
        super.fromTest(netTest);

        // After the base copy, the first failing recorded test sets the error with its zero-based
        // index. For example, a failure in the second test gives "Failed 1: " followed by its
        // class name, and later failures are not reported.
        List<T> createdTests = getCreatedTests();
        if (createdTests == null)
        {
            return;
        }
        for (int i = 0; i < createdTests.size(); i++)
        {
            BaseParseTest<?> test = createdTests.get(i);
            if (test != null && !test.getSuccess())
            {

                setError("Failed " + i + ": " + test.getClassName());
                break;
            }
        }
    }

    @Override
    public void toTest(IT netTest)
    {
        // The runner's execute reads the provider and the creator, so both are set on it here,
        // before the base class transfer.
        netTest.setFallbackProvider(testProvider);
        netTest.setCreator(testCreator);

        super.toTest(netTest);
    }

    /**
     * Uses the same class rule as findCreatedTest, but a match is refreshed from its stored object
     * before it is returned; a null list or no match gives null.
     */
    private <TS extends T> TS findInList(List<ParseObject> list, Class<TS> cl)
    {
        if (list == null)
        {
            return null;
        }
        for (ParseObject obj : list)
        {
            if (obj == null)
            {
                continue;
            }
            if (cl.isAssignableFrom(obj.getClass()))
            {
                TS result = cl.cast(obj);
                result.refreshFromObject();
                return result;
            }
        }
        return null;
    }
}
