/*
 * Finds which card groups in a hand appear in a lookup table of JSON hand objects keyed by numeric
 * strings. init loads the table once on a single worker thread; getHands, on that same thread,
 * walks each index array that Combination hands out for cardCount cards, sums the chosen card
 * values into a key, and keeps every table entry that matches. The kept entries are sent as a
 * Base64 JSON array to cc.ug.Plugin.callback on the GL thread, tagged with the caller's cid.
 */
package fun.logic.game.bigtwo.android;

import android.util.Base64;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

import ug.UGSDK;

public class Evaluator{
	// One thread, so a getHands call made after init runs once the table is loaded and never reads
	// the map while init is filling it.
	static ExecutorService executor = Executors.newFixedThreadPool(1);
	/**
	 * Keys are the decimal string of a summed card value set, as built in getHands.
	 */
	static Map<String, JSONObject> combos = new HashMap<String, JSONObject>();
	static void init(final String json){
		// The size check runs on the caller's thread before the task fills the map, so two init
		// calls in a row can both submit; the second then puts the same keys again.
		if(combos.size()==0)
			executor.submit(new Runnable(){
				public void run(){
					try{
						JSONObject obj = new JSONObject(json);
						Iterator<String> it = obj.keys();
						// If reading fails partway, the keys already put stay and the rest are
						// missing.
						while(it.hasNext()){
							String k = it.next();
							JSONObject hand = obj.getJSONObject(k);
							combos.put(k, hand);
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
	}
	static void getHands(final String json, final int cardCount, final String cid){
			executor.submit(new Runnable(){
				public void run(){
					try{
						JSONArray cards = new JSONArray(json);
						Combination combination = new Combination(cards.length(), cardCount);
						JSONArray hands = new JSONArray(); 
						while(combination.hasMore()){
							int [] indices = combination.getNext();
							// E.g. cards [3, 10, 100] with cardCount 2: indices {0, 2} give 103,
							// looked up as "103".
							long combinationID = 0;
							for(int i:indices){
								combinationID += cards.getLong(i);
							}
							if(combos.containsKey(String.valueOf(combinationID))){
								hands.put(combos.get(String.valueOf(combinationID)));
							}
						}
						// Newlines are stripped because Base64.DEFAULT breaks lines, which would
						// split the JS string literal.
						final String b64 = Base64.encodeToString(hands.toString().getBytes(), Base64.DEFAULT).replace("\n", "");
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
					catch(Exception e){
                    	// On a parse or lookup failure no callback is posted, so JS gets no answer
                    	// for that cid.
                    	e.printStackTrace();
                	}
				}
			});
	}
}
