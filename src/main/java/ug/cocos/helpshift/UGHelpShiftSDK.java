/*
 * Wraps the Helpshift support SDK for calls from game script. init runs first: it initialises Core
 * with All, then installs it with the application, API key, domain and app ID, and prints any
 * install failure instead of throwing it. The show methods then open an FAQ section, a single FAQ,
 * the full FAQ list or a conversation, all on the shared UGSDK.context.
 */
package ug.cocos.helpshift;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import ug.UGSDK;
import ug.UGSDKPlugin;

public class UGHelpShiftSDK extends UGSDKPlugin {
    public static void init(String API_KEY, String DOMAIN_NAME, String APP_ID){
        InstallConfig installConfig = new InstallConfig.Builder().build();
        // The provider is set before the install call below.
        Core.init(All.getInstance());
        try {
            Core.install(UGSDK.context.getApplication(), API_KEY, DOMAIN_NAME, APP_ID, installConfig);
        } catch (Exception e){
            e.printStackTrace();
        }

    }
    public static void showFAQSection(String id){
        Support.showFAQSection(UGSDK.context, id);
    }
    public static void showSingleFAQ(String id){
        Support.showSingleFAQ(UGSDK.context, id);
    }
    public static void showFAQs(){
        Support.showFAQs(UGSDK.context);
    }
    public static void showConversation(String extraInfoJSONStr){
        try {
            // A null string opens a conversation with default settings and no metadata.
            if (extraInfoJSONStr == null) {
                Support.showConversation(UGSDK.context);
            } else {
                HashMap<String, Object> customMetadata = new HashMap<String, Object>();

                // Each top-level key becomes a metadata entry with its value read as a string, so
                // {"level":"5"} gives level -> "5". Invalid JSON jumps to the catch, and no
                // conversation opens.
                JSONObject object = new JSONObject(extraInfoJSONStr);
                Iterator<String> key = object.keys();
                while (key.hasNext()){
                    String k = key.next();
                    customMetadata.put(k,object.getString(k));
                }

                ApiConfig.Builder configBuilder = new ApiConfig.Builder();
                configBuilder.setGotoConversationAfterContactUs(true)
                        .setRequireEmail(false)
                        .setHideNameAndEmail(true)
                        .setEnableFullPrivacy(true)
                        .setShowSearchOnNewConversation(true)
                        .setShowConversationResolutionQuestion(true);
                // No issue tags are attached, only the custom metadata.
                String[] issueTags = new String[0];
                Metadata metaData = new Metadata(customMetadata, issueTags);
                configBuilder.setCustomMetadata(metaData);
                Support.showConversation(UGSDK.context, configBuilder.build());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
