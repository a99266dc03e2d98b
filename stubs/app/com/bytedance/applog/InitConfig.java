// Stand-in for the ByteDance analytics SDK (com.bytedance.applog), which is not served: a plain
// local replacement with only the members the app calls.
package com.bytedance.applog;

/**
 * Settings handed to {@link AppLog#init}: app id, channel, where to send, and the logger and
 * encryptor the app installs.
 */
public class InitConfig {

    /** Receives the SDK's own diagnostic messages. */
    public interface ILogger {
        void log(String message, Throwable throwable);
    }

    /** Encrypts the first {@code length} bytes of an upload body. */
    public interface IEncryptor {
        byte[] encrypt(byte[] data, int length);
    }

    private final String aid;
    private final String channel;
    private boolean autoTrackEnabled = true;
    private UriConfig uriConfig;
    private boolean logEnable;
    private ILogger logger;
    private IEncryptor encryptor;
    private boolean autoStart = true;
    private boolean harmonyEnable;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public UriConfig getUriConfig() {
        return uriConfig;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public IEncryptor getEncryptor() {
        return encryptor;
    }

    public void setEncryptor(IEncryptor encryptor) {
        this.encryptor = encryptor;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setHarmonyEnable(boolean harmonyEnable) {
        this.harmonyEnable = harmonyEnable;
    }

    @Override
    public String toString() {
        return "InitConfig{aid=" + aid + ", channel=" + channel + ", autoTrack=" + autoTrackEnabled
                + ", uri=" + uriConfig + ", logEnable=" + logEnable + ", autoStart=" + autoStart
                + ", harmony=" + harmonyEnable + "}";
    }
}
