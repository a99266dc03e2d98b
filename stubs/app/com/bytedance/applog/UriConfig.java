// Stand-in for the ByteDance analytics SDK (com.bytedance.applog), which is not served: a plain
// local replacement with only the members the app calls.
package com.bytedance.applog;

/**
 * Where the analytics SDK would send its data. The stand-in sends nothing; it only keeps the
 * domain so that it shows in its log.
 */
public class UriConfig {

    private final String domain;
    private final String[] reportUrls;

    private UriConfig(String domain, String[] reportUrls) {
        this.domain = domain;
        this.reportUrls = reportUrls;
    }

    /** Builds the configuration for one domain; reportUrls may be null. */
    public static UriConfig createByDomain(String domain, String[] reportUrls) {
        return new UriConfig(domain, reportUrls);
    }

    @Override
    public String toString() {
        return "UriConfig{domain=" + domain + ", reportUrls="
                + (reportUrls == null ? "null" : String.join(",", reportUrls)) + "}";
    }
}
