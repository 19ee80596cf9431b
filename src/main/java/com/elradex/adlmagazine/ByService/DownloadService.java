package com.elradex.adlmagazine.ByService;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.elradex.adlmagazine.FileDownloader;

import java.io.File;

/**
 * Saves the body of the extra "url" into the File "file", then reports result code 8344 with
 * "progress" 100 to the ResultReceiver "receiver".
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FileDownloader.downloadFile(intent.getStringExtra("url"), (File) intent.getSerializableExtra("file"));
        Bundle resultData = new Bundle();
        resultData.putInt("progress", 100);
        ((ResultReceiver) intent.getParcelableExtra("receiver")).send(8344, resultData);
    }
}
