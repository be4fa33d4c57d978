// Stand-in for the version checker library (not served by any registry): see README.md.
// Shows a dialog with the title and content; its button hands the URL to the system's downloads.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

public class DownloadBuilder {
    private final UIData data;
    private boolean showNotification;

    public DownloadBuilder(UIData data) {
        this.data = data;
    }

    /**
     * The flag is ignored in this stub; the library uses it to change how the download runs.
     */
    public DownloadBuilder setSilentDownload(boolean silent) {
        return this;
    }

    public DownloadBuilder setShowNotification(boolean show) {
        this.showNotification = show;
        return this;
    }

    /**
     * Ignored here; the library uses it to download again even when the file already exists.
     */
    public DownloadBuilder setForceRedownload(boolean force) {
        return this;
    }

    public void executeMission(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(data.title)
                .setMessage(data.content)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(data.downloadUrl));
                        request.setTitle(data.title);
                        request.setNotificationVisibility(showNotification
                                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                                : DownloadManager.Request.VISIBILITY_HIDDEN);
                        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                    }
                })
                .show();
    }
}
