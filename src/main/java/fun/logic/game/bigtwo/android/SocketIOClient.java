/*
 * Keeps one static Socket.IO client for the JS side. connect turns ws URLs into http(s), drops any
 * earlier socket, and forwards connect, message, disconnect, reconnect and reconnect_error events
 * to cc.ugio functions run on the GL thread. Message text never goes into the JS call: each
 * payload is stored under a random UUID in a concurrent map, JS gets only the id, and getmessage
 * hands over and removes the text. pull emits a "pull" event and, on acknowledgement, stores the
 * reply the same way before calling cc.ug.Plugin.callback with the caller's cid.
 */
package fun.logic.game.bigtwo.android;

import android.util.Log;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import ug.UGSDK;

public class SocketIOClient{
	static private Socket socket = null;
	/**
	 * Entries stay until getmessage takes them; an id that JS never asks for stays in the map.
	 */
	static private Map<String, String> map = new ConcurrentHashMap<String, String>();
	static public void connect(String url){
		try{
			android.util.Log.e("js","1connect to "+url);
			url = url.replace("wss://", "https://");
			url = url.replace("ws://", "http://");
			// Only a whole "/ws" path segment goes; a host or segment that merely starts with ws stays.
			url = url.replaceAll("(?<!/)/ws(?=/|\\?|$)", "/");
			// The earlier socket is disconnected and then replaced, so only the newest one is
			// kept.
			if(socket!=null)
				socket.disconnect();
			android.util.Log.e("js","connect to "+url);
			IO.Options opt = new IO.Options(); 
			// Reconnect waits start at 1 s and grow to at most 5 s; a connect attempt times out
			// after 2 s.
			opt.reconnection = true;
			opt.reconnectionDelay = 1000L;
			opt.reconnectionDelayMax = 5000L;
			opt.timeout = 2000L;
			socket = IO.socket(url, opt);
			// Each listener posts to runOnGLThread so evalString runs on the GL thread and not on
			// the socket's event thread.
			socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
	  			@Override
	  			public void call(Object... args) {
	  				android.util.Log.e("js", "EVENT_CONNECT");
	  				UGSDK.context.runOnGLThread(new Runnable() {
                  		public void run(){
                      		try{
                          		final String cb = "cc.ugio.connect()";
                          		Cocos2dxJavascriptJavaBridge.evalString(cb);
                      		}
                      		catch(Exception e){
                          		e.printStackTrace();
                      		}
                  		}
              		});
	  			}
			}).on("message", new Emitter.Listener() {
		  		@Override
		  		public void call(final Object... args) {
		  			android.util.Log.e("js", "message");
		  			UGSDK.context.runOnGLThread(new Runnable() {
                  		public void run(){
                      		try{
                      			String uid = UUID.randomUUID().toString();
                      			// The payload is stored before the id is sent to JS, so the text
                      			// is there when JS asks for it.
                      			map.put(uid, args[0].toString());
                          		final String cb = "cc.ugio.message(\""+uid+"\")";
                          		Cocos2dxJavascriptJavaBridge.evalString(cb);
                      		}
                      		catch(Exception e){
                          		e.printStackTrace();
                      		}
                  		}
              		});
		  		}
			}).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
		  		@Override
		  		public void call(Object... args) {
		  			android.util.Log.e("js", "EVENT_DISCONNECT");
		  			UGSDK.context.runOnGLThread(new Runnable() {
                  		public void run(){
                      		try{
                          		final String cb = "cc.ugio.disconnect()";
                          		Cocos2dxJavascriptJavaBridge.evalString(cb);
                      		}
                      		catch(Exception e){
                          		e.printStackTrace();
                      		}
                  		}
              		});
		  		}
			}).on("reconnect", new Emitter.Listener() {
		  		@Override
		  		public void call(Object... args) {
		  			android.util.Log.e("js", "EVENT_RECONNECT");
		  			UGSDK.context.runOnGLThread(new Runnable() {
                  		public void run(){
                      		try{
                          		final String cb = "cc.ugio.reconnect()";
                          		Cocos2dxJavascriptJavaBridge.evalString(cb);
                      		}
                      		catch(Exception e){
                          		e.printStackTrace();
                      		}
                  		}
              		});
		  		}
			}).on("reconnect_error", new Emitter.Listener() {
		  		@Override
		  		public void call(Object... args) {
		  			android.util.Log.e("js", "EVENT_RECONNECT_ERROR");
		  			UGSDK.context.runOnGLThread(new Runnable() {
                  		public void run(){
                      		try{
                          		final String cb = "cc.ugio.reconnect_error()";
                          		Cocos2dxJavascriptJavaBridge.evalString(cb);
                      		}
                      		catch(Exception e){
                          		e.printStackTrace();
                      		}
                  		}
              		});
		  		}
			});
			// All listeners are attached before connecting, so an early connect event is not
			// missed.
			socket.connect();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	static public void pull(final String data, final String cid){
		try{
			android.util.Log.e("js pull","called");
			// With no socket nothing is emitted and the cid is never answered.
			if(socket!=null){
				socket.emit("pull", data, new Ack(){
					public void call(Object... args) {
						final String uid = UUID.randomUUID().toString();
                      	// The reply is stored before the callback is posted, so the id is ready
                      	// when JS reads it.
                      	map.put(uid, args[0].toString());
                      	UGSDK.context.runOnGLThread(new Runnable() {
                      		public void run(){
                          		try{
                              		// The third argument is the id, not the data; JS passes it to
                              		// getmessage.
                              		final String cb = "cc.ug.Plugin.callback(\""+cid+"\", 1, \""+uid+"\")";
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
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	static public boolean isConnected(){
		boolean ans = false;
		try{
			if(socket!=null){
				ans = socket.connected();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ans;
	}
	static public String getmessage(String uid){
		String ans = "";
		if(map!=null){
			// Get and remove: a second call with the same id, or an unknown id, returns "".
			if(map.containsKey(uid)){
				ans = map.remove(uid);
				if(ans==null)
					ans = "";
			}
		}
		return ans;
	}
	static public void disconnect(){
		try{
			if(socket!=null){
				socket.disconnect();
				// Cleared so isConnected gives false and pull does nothing until the next connect.
				socket = null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
