/*
 * Shares into a companion app by packing a request into an extras Bundle and starting that app's
 * entry activity. Constructing it with a context and app id posts app and device details to an
 * init endpoint. The post repeats every second until a reply has ET 0, which sets initialized and
 * stores the app name and download URL; launchShare refuses to start the activity until then. Each
 * share registers a one-shot receiver for the response broadcast, which forwards error details to
 * the request's callback.
 */
package com.solranor.bainu.impl;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.solranor.bainu.BainuApi;
import com.solranor.bainu.ShareRequest;
import com.solranor.bainu.http.HttpCallback;
import com.solranor.bainu.http.HttpParams;
import com.solranor.bainu.http.HttpRequester;
import com.solranor.bainu.share.ShareMediaBundler;
import com.solranor.bainu.util.AppInstaller;
import com.solranor.bainu.util.Logger;
import com.solranor.bainu.util.PackageInfoUtils;
import com.solranor.bainu.util.ResponseBroadcaster;

import java.util.UUID;

import org.json.JSONObject;

public class BainuApiImpl implements BainuApi {

    private Bundle shareParams;
    private Context context = null;
    private String downloadUrl;
    private String appName;
    private String appId;

    /**
     * Leaves appId and context null, so share returns false and isInstalled reports false.
     */
    public BainuApiImpl(){

    }

    /**
     * context must be an Application, or requestInit returns early and sharing never becomes
     * launchable.
     */
    public BainuApiImpl(Context context, String appId){
        this.context = context;
        this.appId = appId;

        requestInit();
        startPushServices();
    }

    /**
     * applyScene sets this false on a bad scene, and launchShare resets it after an attempt on an
     * installed app, so a bad scene blocks only that attempt.
     */
    private boolean sceneValid = true;
    private boolean isThumbArrayAndUriNull = false;
    /**
     * Written from Handler callbacks and read by launchShare; true only after an init reply with
     * ET 0.
     */
    private boolean initialized = false;
    /**
     * Bound to the Looper of the constructing thread. Each message reruns requestInit, giving a
     * fixed one-second retry with no attempt limit.
     */
    private Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            requestInit();
            return false;
        }
    });

    /**
     * Checks appId and context, then sends app id, package name, os flag, version name, a device
     * token and, when permitted, the line number.
     */
    private void requestInit(){

        if(TextUtils.isEmpty(appId)){
            Logger.log("appId is null");
            return;
        }
        if(context == null){
            Logger.log("context is null");
            return;
        }

        // Any other Context type stops init here with only a log line, leaving initialized false.
        if(!(context instanceof Application)){
            Logger.log("you must call BNApiFactory.init() in sub-class of Application");
            return;
        }

        HttpParams params = new HttpParams();
        params.setUrl("http://sdk-server.example/web/oauth2/init");
        params.put("app_id", appId);
        params.put("package_name", context.getPackageName());
        params.put("os", "1");
        params.put("version", PackageInfoUtils.getVersionName(context));
        try{
            // A stored random UUID is used only when reading ANDROID_ID throws. On the first such
            // failure the UUID is saved but not sent, so token is absent until a later attempt.
            params.put("token", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }catch(Exception e){
            e.printStackTrace();
            SharedPreferences sp = context.getSharedPreferences("BNApi", Context.MODE_PRIVATE);
            String uuid = sp.getString("UUID", "");
            if(TextUtils.isEmpty(uuid)){
                sp.edit().putString("UUID", String.valueOf(UUID.randomUUID())).apply();
            }else{
                params.put("token", uuid);
            }
        }

        try{
            // The line number is read only when READ_PHONE_STATE is granted; any exception just
            // leaves mobile out.
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                if(tm != null){
                    params.put("mobile", tm.getLine1Number());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        HttpRequester.getInstance().request(params, new HttpCallback() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject json = new JSONObject(result);
                    // On ET 0 the M object must hold name and bainu_download_url, or the JSON
                    // exception clears initialized and takes the retry path.
                    if(json.getInt("ET") == 0){

                        initialized = true;
                        Logger.log("bainu sdk set success");

                        json = json.getJSONObject("M");
                        appName = json.getString("name");
                        downloadUrl = json.getString("bainu_download_url");

                    }else{
                        // Any nonzero ET schedules another attempt one second later and logs the
                        // EM text.
                        retryHandler.sendEmptyMessageDelayed(0, 1000);
                        initialized = false;
                        Logger.log(json.getString("EM"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    initialized = false;
                    retryHandler.sendEmptyMessageDelayed(0, 1000);
                }

            }

            @Override
            public void onError() {
                Logger.log("network error !");
                initialized = false;
                retryHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });


    }

    /**
     * Skipped on one device manufacturer. Otherwise sends a push-action service intent to each of
     * two companion packages, but not to the app's own package. Any exception from startService is
     * caught and printed.
     */
    private void startPushServices(){
        if(!Build.MANUFACTURER.toUpperCase().equals("XIAOMI")){
            try{
                if(context != null){
                    if(!context.getPackageName().equals("com.solranor.dic")){
                        Intent intent = new Intent();
                        intent.setAction("com.solranor.intent.action.push");
                        intent.setPackage("com.solranor.dic");
                        context.startService(intent);
                    }
                    if(!context.getPackageName().equals("com.solranor.im")){
                        Intent intent = new Intent();
                        intent.setAction("com.solranor.intent.action.push");
                        intent.setPackage("com.solranor.im");
                        context.startService(intent);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean share(ShareRequest request){
        // Returns true only when the entry activity was started. A null context is logged, then
        // skips registration and launch, so the call returns false.
        if(request == null){
            return false;
        }
        if(TextUtils.isEmpty(appId)){
            Logger.log("appId is null, maybe do not init BainuApi in sub-class of Application");
            return false;
        }
        if(context == null){
            Logger.log("Context is null, maybe do not init BainuApi in sub-class of Application");
        }

        shareParams = new Bundle();

        shareParams.putString("BainuShareAppId", appId);
        
        IntentFilter filter = new IntentFilter("com.solranor.im.action.response");
        if(context != null){
            // A new receiver is registered on every call, even if no launch follows. It
            // unregisters on its first broadcast, so each request gets at most one callback.
            context.registerReceiver(new ShareResultReceiver(request), filter);

            // A content-less request skips scene and content and launches with only the app id,
            // version code and request type 2.
            if(applyRequestType(request)){
                return launchShare();
            }else{
                // A bad scene does not stop content packing; it only makes launchShare decline the
                // launch.
                applyScene(request);
                if(applyContent(request)){
                    return launchShare();
                }
            }
        }
        return false;
    }

    private void applyScene(ShareRequest request){
        int scene = request.scene;
        // Only 0, 1 and 2 are accepted, so ShareRequest's default of -1 is rejected.
        if(scene != 2 && scene != 0 && scene != 1){
            Logger.log("scene err");
            sceneValid = false;
        }else{
            shareParams.putInt("BainuScene", scene);
        }
    }

    private boolean applyRequestType(ShareRequest request){
        // The version code is written for both request types, then the type flag: 2 without
        // content, 1 with it.
        shareParams.putInt("BainuVersionCode", AppVersion.getVersionCode());
        if(request.requestType){
            shareParams.putInt("BainuRequestType", 2);
            return true;
        }else{
            shareParams.putInt("BainuRequestType", 1);
            return false;
        }
    }

    private boolean applyContent(ShareRequest request){
        // ShareMediaBundler writes the content into shareParams, and its result decides whether a
        // launch is tried.
        if(ShareMediaBundler.toBundle(request, shareParams, isThumbArrayAndUriNull, context)){
            return true;
        }
        return false;
    }

    private boolean launchShare(){
        // downloadUrl is set only by a successful init reply, so before that this returns false
        // with no message to the user.
        if(!TextUtils.isEmpty(downloadUrl)){
            if(AppInstaller.isInstalled(context)){
                Intent intent = new Intent();
                intent.setClassName("com.solranor.im", "com.solranor.im.bainuSdk.BNEntryActivity");
                // The name from the init reply is preferred; this app's installed label is used
                // when that name is empty.
                if(TextUtils.isEmpty(appName)){
                    appName = getAppLabel(context);
                }
                shareParams.putString("BainuShareAppName", appName);
                intent.putExtras(shareParams);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try{
                    // The extras are fully built before this check, but the activity starts only
                    // when both flags hold; otherwise the method falls through to false.
                    if(sceneValid && initialized){
                        context.getApplicationContext().startActivity(intent);
                        return true;
                    }
                }catch (Exception e){
                    //如果bainu版本不是最新或未安装，sdk有可能是调不起来
                    Logger.log("Bainu not installed or not latest version");
                }
                sceneValid = true;
            }else{
                // When the app is not installed, the user sees a toast, error type 1 is reported
                // through ResponseBroadcaster, and the installer download starts.
                Toast.makeText(context, "Bainu还没有安装或不是最新版本，请安装！", Toast.LENGTH_SHORT).show();
                ResponseBroadcaster.sendError(context, 1, "bainu not installed or not latest version!");
                AppInstaller.downloadAndInstall(context, downloadUrl);
            }
        }
        return false;
    }

    private String getAppLabel(Context context){
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) pm.getApplicationLabel(applicationInfo);
    }

    @Override
    public boolean isInstalled(){
        // A null context, as with the no-arg constructor, always reports not installed.
        return context != null && AppInstaller.isInstalled(context);
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public class ShareResultReceiver extends BroadcastReceiver{

        private ShareRequest request;

        public ShareResultReceiver(ShareRequest request){
            this.request = request;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes this receiver fire only once.
            context.unregisterReceiver(this);
            if(request != null){
                ShareRequest.ShareCallback callback = request.getCallback();
                if(callback != null){
                    // Missing extras arrive as type -1 and a null message.
                    callback.onError(intent.getIntExtra("BainuShareErrorType", -1), intent.getStringExtra("BainuShareErrorMessage"));
                }
            }
        }
    }

}
