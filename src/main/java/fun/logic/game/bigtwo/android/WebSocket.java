/*
 * Bridges OkHttp WebSockets and HTTP calls to the Cocos JS side. createWebsocket returns a UUID at
 * once and opens the socket later on a four-thread pool; the constructor registers it under that
 * id in the static instance map and asks for every other id to be disposed. Incoming frames are
 * stored in pendingMessage under a fresh UUID, binary ones decompressed by UGSDK.decompress and
 * text ones as they are; JS gets the id through cc.ws.onmessage and fetches the text with
 * retrieveMessage. get, post and isHostAvailable run on a sixteen-thread pool and answer
 * cc.ug.Plugin.callback with cid, status 1 or -1 and a Base64 body, each JS call posted to the GL
 * thread.
 */
package fun.logic.game.bigtwo.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import ug.UGSDK;

public class WebSocket extends WebSocketListener{
	/**
	 * HTTP work has its own pool, so slow requests do not hold up socket creation and disposal on
	 * pool.
	 */
	private static ExecutorService httppool = Executors.newFixedThreadPool(16);
    private static ExecutorService pool = Executors.newFixedThreadPool(4);
    /**
     * Only sockets still registered here pass their frames on; onMessage drops frames for an id
     * that has been removed.
     */
    private static Map<String, okhttp3.WebSocket> instance = new ConcurrentHashMap<String, okhttp3.WebSocket>();
	/**
	 * Shared by every socket: any dispose clears it, so unread messages of all sockets are
	 * dropped.
	 */
	private static Map<String, String> pendingMessage = new ConcurrentHashMap<String, String>();
    /**
     * Shared by the HTTP methods; each socket builds its own client in the constructor.
     */
    private static OkHttpClient client = new OkHttpClient();
    private String instanceid = null;
	private WebSocket(String url, String instanceid){
		this.instanceid = instanceid;
		// A read timeout of 0 means none in OkHttp, so an idle socket is not closed for lack of
		// data; connect and write still fail after 15 s.
		OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(0,  TimeUnit.MILLISECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        // newWebSocket returns at once; the connection proceeds in the background and reports
        // through this listener.
        okhttp3.WebSocket webSocket = client.newWebSocket(request, this);
        android.util.Log.e("js", instanceid + ":" + url);
        // The new id is put first so the loop keeps it; the map's iterator tolerates the removals
        // that dispose later makes on the pool thread.
        instance.put(instanceid, webSocket);
        Iterator<String> it = instance.keySet().iterator();
        while(it.hasNext()){
        	final String id = it.next();
        	if(!id.equals(instanceid)){
        		dispose(id);
        	}
        }
	}
	public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
        UGSDK.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports true when no ConnectivityManager is available, false when there is no active
        // network, else whether that network is available.
        boolean network = true;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if(networkInfo != null){
                network = networkInfo.isAvailable();
            }
            else{
                network = false;
            }
        }
        return network;
    }
	public static String createWebsocket(final String url){
		// The id is returned before the socket exists; sendMessage with it before the constructor
		// runs finds no socket and sends nothing.
		final String instanceid = UUID.randomUUID().toString();
		pool.submit(new Runnable(){
			public void run(){
				try{
					Thread.sleep(100L);
					new WebSocket(url, instanceid);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		return instanceid;
	}
	public static void dispose(final String instanceid){
		// An unknown id is ignored; removal runs later on the pool, so the id is still present
		// just after dispose returns.
		if(instance.containsKey(instanceid)){
			pool.submit(new Runnable() {
	      		public void run(){
					okhttp3.WebSocket webSocket = instance.get(instanceid);
			  		if(webSocket!=null){
			  			// 1000 is the normal-closure code of the WebSocket standard.
			  			webSocket.close(1000, "user disconnect");
			  		}
			  		instance.remove(instanceid);
			  		pendingMessage.clear();
	      		}
	  		});
		}
	}
  	public static String retrieveMessage(String uid){
  		String message;
  		// Get and remove: a second call with the same id, or an unknown id, returns "".
  		if (pendingMessage.containsKey(uid)) {
		    message = pendingMessage.get(uid);
		    pendingMessage.remove(uid);
		    if(message==null)
		    	message = "";
  		}
  		else{
  			message = "";
  		}
  		return message;
  	}
	public static void sendMessage(String instanceid, String text){
		okhttp3.WebSocket webSocket = instance.get(instanceid);
		if(webSocket!=null){
			// Text goes out compressed as a binary frame; when compression gives null, nothing is
			// sent.
			byte[] bytes = UGSDK.compress(text);
			if (bytes != null) {
				webSocket.send(ByteString.of(bytes));
			}
		}
	}
	public static String decodeBase64(String b64){
		String s = "";
		try{
			// Bad Base64 or decoding failure is printed and "" is returned.
			byte[] data = Base64.decode(b64, Base64.DEFAULT);
			s = new String(data, "UTF-8");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return s;
	}
	public static void isHostAvailable(final String wsurl, final String cid){
		android.util.Log.e("js", "isHostAvailable");
		httppool.submit(new Runnable(){
            public void run(){
                boolean result = false;
                try{
                	android.util.Log.e("js", wsurl);
					String url = wsurl.replace("wss://", "https://");
					url = url.replace("ws://", "http://");
					Request request = new Request.Builder().url(url).build();
					Response httpResponse = client.newCall(request).execute();
					android.util.Log.e("js", "status:"+httpResponse.code());
					httpResponse.close();
                	if(httpResponse.code()==200){
                		result = true;
                	}
                	else{
                		result = false;
                	}
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // Any exception leaves result false, so JS gets -1 with an empty payload.
                final int r = result?1:-1; 
                UGSDK.context.runOnGLThread(new Runnable() {
                      public void run(){
                          try{
                              final String cb = "cc.ug.Plugin.callback(\""+cid+"\", "+r+", \"\")";
                              Cocos2dxJavascriptJavaBridge.evalString(cb);
                          }
                          catch(Exception e){
                              e.printStackTrace();
                          }
                      }
                  });
            }
        });
	}
	public static void get(final String url, final String cid){
		httppool.submit(new Runnable(){
            public void run(){
                try{
                	Request request = new Request.Builder().url(url).build();
					Response response = client.newCall(request).execute();
					// isSuccessful covers 2xx codes; the whole body is read into memory before
					// encoding.
					if(response.isSuccessful()){
						// Newlines are stripped because Base64.DEFAULT breaks lines, which would
						// split the JS string literal.
						final String b64 = Base64.encodeToString(response.body().bytes(), Base64.DEFAULT).replace("\n", "");
						UGSDK.context.runOnGLThread(new Runnable() {
                      		public void run(){
                          		try{
                              		final String cb = "cc.ug.Plugin.callback(\""+cid+"\", 1, \""+b64+"\")";
                              		Cocos2dxJavascriptJavaBridge.evalString(cb);
                          		}
                          		catch(Exception e){
                              		e.printStackTrace();
                          		}
                      		}
                  		});
					}
					else{
						// A non-2xx status gets -1 and an empty payload.
						response.close();
						UGSDK.context.runOnGLThread(new Runnable() {
                      		public void run(){
                          		try{
                              		Cocos2dxJavascriptJavaBridge.evalString("cc.ug.Plugin.callback(\""+cid+"\", -1, \"\")");
                          		}
                          		catch(Exception e){
                              		e.printStackTrace();
                          		}
                      		}
                  		});
					}
                }
                catch(Exception e){
                    // Network or body errors also answer -1, so JS is not left waiting on a failed
                    // request.
                    e.printStackTrace();
                    UGSDK.context.runOnGLThread(new Runnable() {
                      		public void run(){
                          		try{
                              		Cocos2dxJavascriptJavaBridge.evalString("cc.ug.Plugin.callback(\""+cid+"\", -1, \"\")");
                          		}
                          		catch(Exception e){
                              		e.printStackTrace();
                          		}
                      		}
                  		});
                }
            }
        });
	}
	public static void post(final String url, final String json, final String cid){
		httppool.submit(new Runnable(){
            public void run(){
                try{
                	// Each top-level key becomes a form field, its value read as a string;
                	// addEncoded sends names and values as already percent-encoded, so a value
                	// holding "&" must be escaped by the caller.
                	JSONObject obj = new JSONObject(json);
                	Iterator<String> it = obj.keys();
                	FormBody.Builder builder = new FormBody.Builder();
                	while(it.hasNext()){
                		final String k = it.next();
                		builder.addEncoded(k, obj.getString(k));
                	}
                	RequestBody formBody = builder.build();
					Request request = new Request.Builder().url(url).post(formBody).build();
					Response response = client.newCall(request).execute();
					// A null cid makes the post fire-and-forget: the request is still sent but no
					// callback is posted.
					if(cid!=null){
						if(response.isSuccessful()){
							final String b64 = Base64.encodeToString(response.body().bytes(), Base64.DEFAULT).replace("\n", "");
							UGSDK.context.runOnGLThread(new Runnable() {
	                      		public void run(){
	                          		try{
	                              		Cocos2dxJavascriptJavaBridge.evalString("cc.ug.Plugin.callback(\""+cid+"\", 1, \""+b64+"\")");
	                          		}
	                          		catch(Exception e){
	                              		e.printStackTrace();
	                          		}
	                      		}
	                  		});
						}
						else{
							UGSDK.context.runOnGLThread(new Runnable() {
	                      		public void run(){
	                          		try{
	                              		Cocos2dxJavascriptJavaBridge.evalString("cc.ug.Plugin.callback(\""+cid+"\", -1, \"\")");
	                          		}
	                          		catch(Exception e){
	                              		e.printStackTrace();
	                          		}
	                      		}
	                  		});
						}
					}
					response.close();
                }
                catch(Exception e){
                    e.printStackTrace();
                    if(cid!=null){
                    	UGSDK.context.runOnGLThread(new Runnable() {
	                      	public void run(){
	                          	try{
	                              	Cocos2dxJavascriptJavaBridge.evalString("cc.ug.Plugin.callback(\""+cid+"\", -1, \"\")");
	                          	}
	                          	catch(Exception e){
	                              	e.printStackTrace();
	                          	}
	                      	}
	                  	});
                    }
                }
            }
        });
	}
    @Override
    public void onOpen(okhttp3.WebSocket webSocket, Response response) {
    	// This frame is sent before JS is told the socket is open.
    	webSocket.send("{\"topic\":\"compress\"}");
        UGSDK.context.runOnGLThread(new Runnable() {
            public void run(){
                try{
                    Cocos2dxJavascriptJavaBridge.evalString("cc.ws.onopen(\""+instanceid+"\")");
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
	@Override
	public void onMessage(okhttp3.WebSocket webSocket, okio.ByteString bytes) {
		// Frames reaching a socket whose id was disposed are dropped.
		if(instance.containsKey(instanceid)){
			final String uid = UUID.randomUUID().toString();
			// Binary frames are decompressed before storing; text frames in the other onMessage
			// are stored unchanged.
			String str = UGSDK.decompress(bytes.toByteArray());
			pendingMessage.put(uid, str);
			UGSDK.context.runOnGLThread(new Runnable() {
	            public void run(){
	                try{
	                    Cocos2dxJavascriptJavaBridge.evalString("cc.ws.onmessage(\""+instanceid+"\",\""+uid+"\")");
	                }
	                catch(Exception e){
	                    e.printStackTrace();
	                }
	            }
	        });
		}
    }
    /**
     * Same flow as the binary handler, but the text is stored as received.
     */
    @Override
    public void onMessage(okhttp3.WebSocket webSocket, String text) {
    	if(instance.containsKey(instanceid)){
			final String uid = UUID.randomUUID().toString();
			pendingMessage.put(uid, text);
			UGSDK.context.runOnGLThread(new Runnable() {
	            public void run(){
	                try{
	                    Cocos2dxJavascriptJavaBridge.evalString("cc.ws.onmessage(\""+instanceid+"\",\""+uid+"\")");
	                }
	                catch(Exception e){
	                    e.printStackTrace();
	                }
	            }
	        });
		}
    }
    @Override
    public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
    	android.util.Log.w("js", "socket closing");
        // Answers the peer's close with code 1000; the instance entry stays until dispose is
        // called.
        webSocket.close(1000, null);
        UGSDK.context.runOnGLThread(new Runnable() {
            public void run(){
                try{
                    Cocos2dxJavascriptJavaBridge.evalString("cc.ws.onclose(\""+instanceid+"\")");
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
    	android.util.Log.w("js", "socket failed");
        t.printStackTrace();
        // A failure reports onerror only; no onclose is posted for it.
        UGSDK.context.runOnGLThread(new Runnable() {
            public void run(){
                try{
                    Cocos2dxJavascriptJavaBridge.evalString("cc.ws.onerror(\""+instanceid+"\")");
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
