/*
 * Lets game script pick a square, cropped image from the device and receive it as Base64 text in a
 * file. browse stores the script callback name and id in static fields, then starts a
 * pick-and-crop activity under request code 1002. onActivityResult handles that code: it
 * PNG-encodes the returned bitmap, writes its Base64 form to a cache file and calls the stored
 * callback on the GL thread with the file path. The static fields are shared, so a second browse
 * before the first result replaces the callback that result will reach.
 */
package ug.cocos.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import ug.UGSDK;
import ug.UGSDKPlugin;

public class ImagePickerPlugin extends UGSDKPlugin{
	/**
	 * The check is by class, so repeated calls never add a second instance.
	 */
	public static void register(){
		if(!UGSDK.hasPlugin(ImagePickerPlugin.class))
			UGSDK.registerPlugin(new ImagePickerPlugin());
	}
	public ImagePickerPlugin(){
		Log.e("SDK","init:"+"ImagePickerPlugin");
	}

	private static String callbackFunction;
	private static String callbackUUID;
	/**
	 * width and height become the crop's outputX and outputY with a 1:1 aspect. return-data asks
	 * for the bitmap inline in the result extras, which onActivityResult reads back as "data".
	 */
	public static void browse(String callbackFunction,String callbackUUID,int width,int height){
		Log.i("ImagePicker",callbackFunction + ":" + callbackUUID + ":" + width + ":" + height);
		ImagePickerPlugin.callbackUUID = callbackUUID;
		ImagePickerPlugin.callbackFunction = callbackFunction;
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", true);
        UGSDK.context.startActivityForResult(intent, 1002);
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Log.e("ImagePickerPlugin", "onActivityResult");
        // Results for other request codes are ignored here.
        if (requestCode == 1002) {
            if(resultCode == Activity.RESULT_OK){
                Bundle extras = data.getExtras();
                if(extras != null && extras.getParcelable("data") != null){
                    Bitmap bmp = extras.getParcelable("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    // The bitmap is recycled once its bytes are copied, and it is not used after
                    // this.
                    bmp.recycle();
                    String base64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                    final String s;
                    // This stays empty if the write fails, so the callback then gets status 1 with
                    // an empty path.
                    String fn = "";
                    try{
                        // The same cache file name is reused, so each pick overwrites the previous
                        // Base64 text.
                        File file = new File(UGSDK.context.getCacheDir() + "/thumbnail_upload.txt");
                        file.createNewFile();
                        try (FileOutputStream filecon = new FileOutputStream(file)) {
                            filecon.write(base64.getBytes());
                        }
                        fn = file.getAbsolutePath();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // This final copy lets the Runnable below capture the path.
                    s = fn;
                    // The script call is evaluated on the GL thread through runOnGLThread.
                    UGSDK.context.runOnGLThread(
                            new Runnable() {
                                public void run (){
                                    // Produces fn("uuid", 1, "/path"). Cancel or a result without
                                    // the "data" bitmap produces fn("uuid", -1).
                                    Cocos2dxJavascriptJavaBridge.evalString(callbackFunction +"(\""+callbackUUID + "\", 1, \""+ s+ "\")");
                                }
                            }
                    );
                }else{
                    UGSDK.context.runOnGLThread(
                            new Runnable() {
                                public void run (){
                                    Cocos2dxJavascriptJavaBridge.evalString(callbackFunction +"(\""+callbackUUID + "\", -1)");
                                }
                            }
                    );
                }
            }else{
                UGSDK.context.runOnGLThread(
                        new Runnable() {
                            public void run (){
                                Cocos2dxJavascriptJavaBridge.evalString(callbackFunction +"(\""+callbackUUID + "\", -1)");
                            }
                        }
                );
            }
        }
    }
}
