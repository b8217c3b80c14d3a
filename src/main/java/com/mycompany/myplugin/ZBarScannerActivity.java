/*
 * Shows the camera preview on a full-screen SurfaceView and tries to decode each preview frame
 * with ZXing, limited to the formats in ZBAR_TYPES. On the first frame that decodes, it returns
 * the text and the matching ZBar type number with RESULT_OK, then finishes. The camera is opened
 * in onResume and released in onPause. The surface arrives separately through the holder
 * callbacks, so both onResume and surfaceCreated call startPreview, which runs only once both are
 * present. A static helper turns a ZBar type number into its lowercase name.
 */
package com.mycompany.myplugin;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

// Shows the camera preview and decodes its frames; answers the barcode's text and its ZBar symbol type
public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    // ZBar's symbol type numbers of the formats that the reader looks for
    private static final Map<BarcodeFormat, Integer> ZBAR_TYPES = new EnumMap<BarcodeFormat, Integer>(BarcodeFormat.class);
    static {
        ZBAR_TYPES.put(BarcodeFormat.EAN_8, 8);
        ZBAR_TYPES.put(BarcodeFormat.UPC_E, 9);
        ZBAR_TYPES.put(BarcodeFormat.UPC_A, 12);
        ZBAR_TYPES.put(BarcodeFormat.EAN_13, 13);
        ZBAR_TYPES.put(BarcodeFormat.ITF, 25);
        ZBAR_TYPES.put(BarcodeFormat.RSS_14, 34);
        ZBAR_TYPES.put(BarcodeFormat.RSS_EXPANDED, 35);
        ZBAR_TYPES.put(BarcodeFormat.CODE_39, 39);
        ZBAR_TYPES.put(BarcodeFormat.PDF_417, 57);
        ZBAR_TYPES.put(BarcodeFormat.QR_CODE, 64);
        ZBAR_TYPES.put(BarcodeFormat.CODE_93, 93);
        ZBAR_TYPES.put(BarcodeFormat.CODE_128, 128);
    }

    /**
     * Null whenever no camera is open: before onResume, after a failed open, and after onPause.
     */
    Camera mCamera;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so startPreview never binds a surface
     * that is gone.
     */
    private SurfaceHolder mHolder;
    /**
     * Reused for every frame; its hints are set once in onCreate and it is reset after each decode
     * attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The map's keys become the only formats tried, which keeps each decoded format among the
        // map's keys.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, ZBAR_TYPES.keySet());
        mReader.setHints(hints);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opens the first back-facing camera. It throws RuntimeException when the camera is
            // busy and returns null on devices without one, so both cases end in the null check.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            Intent dataIntent = new Intent();
            // The caller gets RESULT_CANCELED with an error message, and the activity closes
            // without a preview.
            dataIntent.putExtra(ZBarConstants.ERROR_INFO, "Camera unavailable");
            setResult(RESULT_CANCELED, dataIntent);
            finish();
            return;
        }
        // Registered before the preview starts, so every frame reaches onPreviewFrame.
        mCamera.setPreviewCallback(this);
        // Starts the preview at once when the surface already exists, as on a resume; otherwise
        // surfaceCreated starts it later.
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is removed before release so that no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field makes startPreview and a later onPause skip the released camera.
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // Starts the preview here when the camera was opened before the surface existed.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }

    private void startPreview() {
        // Whichever of the camera and the surface comes second is the call that starts the
        // preview.
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // The preview failure is only logged; the activity stays open but gets no frames.
            Log.e("ZBarScanner", e.toString());
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame's first width×height bytes are taken as luminance over the whole frame,
        // without mirroring; a 640×480 preview gives 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            // decodeWithState keeps the format hints set in onCreate rather than clearing them.
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Returning leaves the camera running, so the next preview frame gets another try.
            return; // no barcode in this frame: wait for the next
        } finally {
            // Runs on both success and failure, so no state from one frame carries over to the
            // next.
            mReader.reset();
        }
        Intent dataIntent = new Intent();
        dataIntent.putExtra(ZBarConstants.SCAN_RESULT, result.getText());
        // The format is looked up in ZBAR_TYPES; for example, QR_CODE gives 64.
        dataIntent.putExtra(ZBarConstants.SCAN_RESULT_TYPE, ZBAR_TYPES.get(result.getBarcodeFormat()).intValue());
        setResult(RESULT_OK, dataIntent);
        finish();
    }

    /**
     * Maps a ZBar symbol type number to its name through the switch, for example 64 to "qrcode".
     * The switch covers more numbers than ZBAR_TYPES, such as 10 "isbn10" and 512 "addon"; any
     * unknown number, like 3, returns "none", the same as 0.
     */
    public static String getStringfromZBarSymbolType(int zbar_symbol_type_t)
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
