/*
 * Adapts a BaseParseTest to the SDK's ITest interface. The id comes from the wrapped test's object
 * id, and the type is converted by the injected TestTypeMapper on every call.
 */
package app.di4;

import j$.util.Objects;

import pl.rendator.rfcore.parse.check.BaseParseTest;
import pl.rendator.sdk.TestType;
import pl.rendator.sdk.v2.ISpeedtestManager;

public class ParseTestItem implements ISpeedtestManager.ITest {
    public final BaseParseTest<?> parseTest;

    private final TestTypeMapper typeMapper;

    public ParseTestItem(BaseParseTest<?> parseTest, TestTypeMapper typeMapper) {
        this.parseTest = parseTest;
        this.typeMapper = typeMapper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParseTestItem that = (ParseTestItem) o;
        // Equality depends only on the wrapped test, as hashCode does, so the mapper never affects
        // lookups in maps or sets.
        return parseTest.equals(that.parseTest);
    }

    @Override
    public String getId() {
        return parseTest.getObjectId();
    }

    @Override
    public TestType getTestType() {
        return typeMapper.toTestType(parseTest.getType());
    }

    @Override
    public int hashCode() {
        return Objects.hash(parseTest);
    }
}
