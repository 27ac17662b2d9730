package com.minevel.Utilities;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class MyMediaConnectorClient implements  MediaScannerConnection.MediaScannerConnectionClient{

	
	MediaScannerConnection MEDIA_SCANNER_CONNECTION ;

	String file;

	public MyMediaConnectorClient(String path) {
		file = path;
	}

	public void setScanner(MediaScannerConnection msc){
		MEDIA_SCANNER_CONNECTION = msc;
	}

	@Override
	public void onMediaScannerConnected() {
		MEDIA_SCANNER_CONNECTION.scanFile(file, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri){
		if(path.equals(file)) 
			MEDIA_SCANNER_CONNECTION.disconnect();
	}
};
