package com.welrilio.wfx.launch;

import android.content.Context;

import com.example.bytedancebi.BiEventBuilder;

/**
 * Analytics events of the 32/64-bit flow: assistant package dialogs and downloads, updating a
 * clone to the other ABI, and installing it from the data dir. Each is sent as "da_abi_event"
 * with its step in "da_abi_action".
 */
public class BiStatistics {
    private static final String EVENT = "da_abi_event";

    public static void onInstallAssistantDialogShow(Context context, String pkg, int uid) {
        send("install_assistant_dialog_show", pkg, uid);
    }

    public static void onStartAssistantDialogShow(Context context, String pkg, int uid) {
        send("start_assistant_dialog_show", pkg, uid);
    }

    public static void onStartAssistantGrant(Context context, String pkg, int uid) {
        send("start_assistant_grant", pkg, uid);
    }

    public static void onAssistantDownloadStart(Context context) {
        send("assistant_download_start", null, -1);
    }

    public static void onAssistantDownloadSuccess(Context context) {
        send("assistant_download_success", null, -1);
    }

    public static void onUpdateAppDialogShow(Context context, String pkg, int uid) {
        send("update_app_dialog_show", pkg, uid);
    }

    public static void onUpdateAppDownload(Context context, String pkg, int uid) {
        send("update_app_download", pkg, uid);
    }

    public static void onUpdateAppDownloaded(Context context, String pkg, int uid) {
        send("update_app_downloaded", pkg, uid);
    }

    public static void onLocalDownloadInstalled(Context context, String pkg, int uid) {
        send("local_download_installed", pkg, uid);
    }

    public static void onInstallInDataDialogShow(Context context, String pkg, int uid) {
        send("install_in_data_dialog_show", pkg, uid);
    }

    public static void onInstallInDataDownload(Context context, String pkg, int uid) {
        send("install_in_data_download", pkg, uid);
    }

    public static void onInstallInDataDownloaded(Context context, String pkg, int uid) {
        send("install_in_data_downloaded", pkg, uid);
    }

    private static void send(String action, String pkg, int uid) {
        BiEventBuilder builder = BiEventBuilder.create().put("da_abi_action", action);
        if (pkg != null) {
            builder.put("da_pkg", pkg).put("da_uid", uid);
        }
        builder.send(EVENT);
    }
}
