/*
 * Starts the barcode scanner as soon as it is created and waits for its result. It then
 * rebroadcasts that result with the BROADCAST_BARCODE action and finishes itself. A successful
 * scan carries the scanned text and a type name, while a cancel puts "none" in both extras.
 * Listeners only need to register for that action to receive scans.
 */
package com.mycompany.myplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TestActivity extends Activity {
    private static final int ZBAR_SCANNER_REQUEST  = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST  = 1;
    /**
     * Action and extra keys for the rebroadcast intent; they differ from the ZBarConstants keys
     * read from the scanner's result.
     */
    public static String BROADCAST_BARCODE = "com.pelnofen.barcode";
    public static String SCAN_RESULT = "com.pelnofen.barcode.scan_result";
    public static String SCAN_RESULT_TYPE = "com.pelnofen.barcode.scan_resulttype";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this,ZBarScannerActivity .class);
        startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  Intent broadCastIntent = new Intent();
        if(resultCode == RESULT_OK) {
            final String scanResult = data.getStringExtra(ZBarConstants.SCAN_RESULT);
            // The symbol type integer defaults to 0 when absent and is turned into a name by the
            // scanner activity.
            final String scanResultType = ZBarScannerActivity.getStringfromZBarSymbolType(data.getIntExtra(ZBarConstants.SCAN_RESULT_TYPE,0));
            broadCastIntent.putExtra(SCAN_RESULT,scanResult);
            broadCastIntent.putExtra(SCAN_RESULT_TYPE,scanResultType);
        }
        else if (resultCode == RESULT_CANCELED)
        {
        	broadCastIntent.putExtra(SCAN_RESULT,"none");
        	broadCastIntent.putExtra(SCAN_RESULT_TYPE,"none");
    
        }
        // A result code other than OK or CANCELED still broadcasts, but with no extras.
        broadCastIntent.setAction(BROADCAST_BARCODE);
  	  sendBroadcast(broadCastIntent);
        // Finishes after one scan, so each launch produces a single broadcast.
        finish();
    }
}
