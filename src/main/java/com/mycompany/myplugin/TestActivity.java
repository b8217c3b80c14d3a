package com.mycompany.myplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TestActivity extends Activity {
    private static final int ZBAR_SCANNER_REQUEST  = 0;
    private static final int ZBAR_QR_SCANNER_REQUEST  = 1;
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
            final String scanResultType = this.getStringfromZBarSymbolType(data.getIntExtra(ZBarConstants.SCAN_RESULT_TYPE,0));
            broadCastIntent.putExtra(SCAN_RESULT,scanResult);
            broadCastIntent.putExtra(SCAN_RESULT_TYPE,scanResultType);
        }
        else if (resultCode == RESULT_CANCELED)
        {
        	broadCastIntent.putExtra(SCAN_RESULT,"none");
        	broadCastIntent.putExtra(SCAN_RESULT_TYPE,"none");
    
        }
        broadCastIntent.setAction(BROADCAST_BARCODE);
  	  sendBroadcast(broadCastIntent);
        finish();
    }
    
    private String getStringfromZBarSymbolType(int zbar_symbol_type_t)
    {
    	String ans = "none";
    	switch(zbar_symbol_type_t)
    	{
    	
    case 0: //none
    	//this should never exist.
    	ans = "none";
    	break;
    case 1: //partial
    	ans = "partial";
    	break;
    case 2: //ean2
    	ans = "ean2";
    	break;
    case 5: //ean5
    	ans = "ean5";
    	break;
    case 8: //ean8
    	ans = "ean8";
    	break;
    case 9: //upce
    	ans = "upce";
    	break;
    case 10: //isbn10
    	ans = "isbn10";
    	break;
    case 12: //upca
    	ans = "upca";
    	break;
    case 13: //ean13
    	ans = "ean13";
    	break;
    case 14:  //isbn13
    	ans = "isbn13";
    	break;
    case 15: //composite
    	ans = "composite";
    	break;
    case 25: //i25
    	ans = "i25";
    	break;
    case 34: //databar
    	ans = "databar";
    	break;
    case 35: //databar_exp
    	ans = "databar_exp";
    	break;
    case 39: //code39
    	ans = "code39";
    	break;
    case 57: //pdf417
    	ans = "pdf417";
    	break;
    case 64: //qrcode
    	ans = "qrcode";
    	break;
    case 93: //code93
    	ans = "code93";
    	break;
    case 128: //code128
    	ans = "code128";
    	break;
    case 255: //symbol
    	ans = "symbol";
    	break;
    case 512: //addon
    	ans = "addon";
    	break;
    case 1280: //addon2
    	ans = "addon2";
    	break;
    case 1792: //addon5
    	ans = "addon5";
    	break;
    default:
    	break;
    		
    	}
    	
    return ans;
    }
}
