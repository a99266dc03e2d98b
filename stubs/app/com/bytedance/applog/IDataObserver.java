// Stand-in for the ByteDance analytics SDK (com.bytedance.applog), which is not served: a plain
// local replacement with only the members the app calls.
package com.bytedance.applog;

import org.json.JSONObject;

/**
 * Callback for the ids and remote configuration the analytics SDK loads; registered through
 * {@link AppLog#addDataObserver(IDataObserver)}.
 */
public interface IDataObserver {

    /** The locally stored device id, install id and ssid are loaded. */
    void onIdLoaded(String did, String iid, String ssid);

    /** The ids came back from the server (the stand-in has none, so never called). */
    void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid,
                       String oldSsid, String newSsid);

    /** The remote configuration came back (never called by the stand-in). */
    void onRemoteConfigGet(boolean changed, JSONObject config);

    /** The remote A/B configuration came back (never called by the stand-in). */
    void onRemoteAbConfigGet(boolean changed, JSONObject abConfig);

    /** The A/B experiment ids changed (never called by the stand-in). */
    void onAbVidsChange(String vids, String extVids);
}
