/*
 * Scans one file path with the media scanner: the caller passes the connection to setScanner
 * before it connects, scanning starts on connect, and it disconnects once that path finishes.
 */
package com.minevel.Utilities;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MyMediaConnectorClient implements  MediaScannerConnection.MediaScannerConnectionClient{

	
	MediaScannerConnection scanner ;

	String file;

	public MyMediaConnectorClient(String path) {
		file = path;
	}

	public void setScanner(MediaScannerConnection msc){
		scanner = msc;
	}

	@Override
	public void onMediaScannerConnected() {
		scanner.scanFile(file, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri){
		if(path.equals(file)) 
			scanner.disconnect();
	}
};
