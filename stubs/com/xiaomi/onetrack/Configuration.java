package com.xiaomi.onetrack;

/** Stand-in for the tracking SDK's configuration: holds the values set. */
public class Configuration {
    public final String appId;
    public final OneTrack.Mode mode;
    public final boolean useCustomPrivacyPolicy;
    public final boolean international;
    public final boolean exceptionCatcherEnable;

    private Configuration(Builder builder) {
        appId = builder.appId;
        mode = builder.mode;
        useCustomPrivacyPolicy = builder.useCustomPrivacyPolicy;
        international = builder.international;
        exceptionCatcherEnable = builder.exceptionCatcherEnable;
    }

    public static class Builder {
        private String appId;
        private OneTrack.Mode mode;
        private boolean useCustomPrivacyPolicy;
        private boolean international;
        private boolean exceptionCatcherEnable;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setUseCustomPrivacyPolicy(boolean use) {
            this.useCustomPrivacyPolicy = use;
            return this;
        }

        public Builder setInternational(boolean international) {
            this.international = international;
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            this.exceptionCatcherEnable = enable;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
