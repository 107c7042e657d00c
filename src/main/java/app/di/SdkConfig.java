/*
 * Holds settings describing the SDK and the host app: polling interval, debug and sandbox flags,
 * offline mode, scheduling mode and app and SDK version details. SdkConfig has no setters of its
 * own; Builder owns one working SdkConfig, pre-filled with defaults, that its setters mutate, and
 * readAppInfo fills package name, version and label from the Android package manager. build()
 * copies every field into a fresh SdkConfig, so a built config is not changed by later builder
 * calls and one builder can produce several configs.
 */
package app.di;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import scheduler.mode.SchedulerModeSource;

public class SdkConfig {

    /**
     * Stays 0 unless setInterval is called; the builder gives it no default.
     */
    private int interval;
    /**
     * Null unless setTargetClass is called.
     */
    private Class<?> targetClass;
    private boolean debug;
    private boolean sandbox;
    private int apiLevel;
    private String appLabel;
    private String packageName;
    private String versionName;
    private int versionCode;
    private String sdkVersionName;
    private int sdkVersionCode;
    private boolean offline;
    private SchedulerModeSource.ExecutionMode scheduleMode;

    public int getInterval() {
        return interval;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public boolean isOffline() {
        return offline;
    }

    public SchedulerModeSource.ExecutionMode getScheduleMode() {
        return scheduleMode;
    }

    public static class Builder {

        private SdkConfig config;

        /**
         * Defaults apply to anything not set later: apiLevel is the running device's SDK_INT,
         * versionName is "unknown" until readAppInfo finds package info, and scheduleMode is
         * TEST_SCHEDULE_AWARE.
         */
        public Builder() {
            config = new SdkConfig();
            config.sandbox = false;
            config.apiLevel = Build.VERSION.SDK_INT;
            config.appLabel = "";
            config.packageName = "";
            config.versionName = "unknown";
            config.versionCode = 0;
            config.sdkVersionName = "2.16.4-full";
            config.sdkVersionCode = 21604;
            config.offline = false;
            config.scheduleMode = SchedulerModeSource.ExecutionMode.TEST_SCHEDULE_AWARE;
        }

        public Builder setInterval(int interval) {
            config.interval = interval;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            config.sandbox = sandbox;
            return this;
        }

        public Builder setTargetClass(Class<?> targetClass) {
            config.targetClass = targetClass;
            return this;
        }

        /**
         * When the package lookup fails, versionName and versionCode keep their earlier values,
         * which are "unknown" and 0 unless set before. Only packageName, the version fields and
         * appLabel are touched, so other settings made before or after survive.
         */
        public Builder readAppInfo(Context context) {
            config.packageName = context.getPackageName();

            PackageInfo packageInfo = findPackageInfo(context);
            if (packageInfo != null) {
                config.versionName = packageInfo.versionName;
                config.versionCode = packageInfo.versionCode;
            }

            // loadLabel handles both a string resource label and a label given as plain text.
            config.appLabel = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            return this;
        }

        public Builder setOffline(boolean offline) {
            config.offline = offline;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot sit in a fluent chain.
         */
        public void setScheduleMode(SchedulerModeSource.ExecutionMode scheduleMode) {
            config.scheduleMode = scheduleMode;
        }

        public SdkConfig build() {
            // A new instance rather than config itself, so the builder's working copy stays
            // private and further setter calls leave configs already built unchanged.
            SdkConfig sdkConfig = new SdkConfig();

            sdkConfig.sandbox = config.sandbox;
            sdkConfig.interval = config.interval;
            sdkConfig.targetClass = config.targetClass;
            sdkConfig.debug = config.debug;
            sdkConfig.apiLevel = config.apiLevel;
            sdkConfig.appLabel = config.appLabel;
            sdkConfig.packageName = config.packageName;
            sdkConfig.versionName = config.versionName;
            sdkConfig.versionCode = config.versionCode;
            sdkConfig.sdkVersionName = config.sdkVersionName;
            sdkConfig.sdkVersionCode = config.sdkVersionCode;
            sdkConfig.offline = config.offline;
            sdkConfig.scheduleMode = config.scheduleMode;
            return sdkConfig;
        }

        /**
         * Flags 0 asks for basic package info only; a NameNotFoundException is swallowed and
         * reported as null, which readAppInfo treats as no version data.
         */
        private PackageInfo findPackageInfo(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ignore) {
            }
            return null;
        }
    }

}
