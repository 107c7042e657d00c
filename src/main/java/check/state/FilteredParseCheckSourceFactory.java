/*
 * Dagger factory for FilteredParseCheckSource. get() resolves the ParseCheckSourceImpl provider on
 * each call and builds a new filtering wrapper around it, so each call produces fresh mapped
 * LiveData streams.
 */
package check.state;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilteredParseCheckSourceFactory implements Factory<FilteredParseCheckSource> {
    private final Provider<ParseCheckSourceImpl> sourceProvider;

    public FilteredParseCheckSourceFactory(Provider<ParseCheckSourceImpl> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    @Override
    public FilteredParseCheckSource get() {
        return newInstance(sourceProvider.get());
    }

    public static FilteredParseCheckSourceFactory create(Provider<ParseCheckSourceImpl> sourceProvider) {
        return new FilteredParseCheckSourceFactory(sourceProvider);
    }

    public static FilteredParseCheckSource newInstance(ParseCheckSourceImpl source) {
        return new FilteredParseCheckSource(source);
    }
}
