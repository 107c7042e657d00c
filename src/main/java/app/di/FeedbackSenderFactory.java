/*
 * Dagger factory for FeedbackSender that holds one Provider per constructor dependency. get()
 * resolves all four providers at the moment of the call and passes the results to newInstance, so
 * every call builds a separate FeedbackSender. The static create and newInstance let generated
 * component code build the factory or the sender directly.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.telephony.TelephonyInfoCollector;
import scoring.ResultGrader;

public final class FeedbackSenderFactory implements Factory<FeedbackSender> {
  private final Provider<Context> contextProvider;

  private final Provider<ParseConfigManager> deviceHelperProvider;

  private final Provider<TelephonyInfoCollector> dataSourceProvider;

  private final Provider<ResultGrader> keyMapperProvider;

  public FeedbackSenderFactory(Provider<Context> contextProvider,
      Provider<ParseConfigManager> deviceHelperProvider,
      Provider<TelephonyInfoCollector> dataSourceProvider,
      Provider<ResultGrader> keyMapperProvider) {
    this.contextProvider = contextProvider;
    this.deviceHelperProvider = deviceHelperProvider;
    this.dataSourceProvider = dataSourceProvider;
    this.keyMapperProvider = keyMapperProvider;
  }

  @Override
  public FeedbackSender get() {
    // Arguments follow the constructor's parameter order. Because all four types differ, a wrong
    // order fails to compile rather than misbehaving at run time.
    return newInstance(contextProvider.get(), deviceHelperProvider.get(), dataSourceProvider.get(), keyMapperProvider.get());
  }

  public static FeedbackSenderFactory create(Provider<Context> contextProvider,
      Provider<ParseConfigManager> deviceHelperProvider,
      Provider<TelephonyInfoCollector> dataSourceProvider,
      Provider<ResultGrader> keyMapperProvider) {
    return new FeedbackSenderFactory(contextProvider, deviceHelperProvider, dataSourceProvider, keyMapperProvider);
  }

  public static FeedbackSender newInstance(Context context, ParseConfigManager deviceHelper,
      TelephonyInfoCollector dataSource, ResultGrader keyMapper) {
    return new FeedbackSender(context, deviceHelper, dataSource, keyMapper);
  }
}
