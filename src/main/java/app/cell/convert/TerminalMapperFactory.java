/*
 * Dagger factory for TerminalMapper: create stores the provider, and each get builds a new
 * TerminalMapper around that same provider through newInstance.
 */
package app.cell.convert;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TerminalMapperFactory implements Factory<TerminalMapper> {
  private final Provider<CellInfoMapper> mapperProvider;

  public TerminalMapperFactory(Provider<CellInfoMapper> mapperProvider) {
    this.mapperProvider = mapperProvider;
  }

  @Override
  public TerminalMapper get() {
    return newInstance(mapperProvider);
  }

  public static TerminalMapperFactory create(Provider<CellInfoMapper> mapperProvider) {
    return new TerminalMapperFactory(mapperProvider);
  }

  /**
   * Can be called directly, without a factory instance.
   */
  public static TerminalMapper newInstance(Provider<CellInfoMapper> mapperProvider) {
    return new TerminalMapper(mapperProvider);
  }
}
