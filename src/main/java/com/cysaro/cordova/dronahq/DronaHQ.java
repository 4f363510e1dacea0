package com.cysaro.cordova.dronahq;

import android.app.Activity;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.ui.ScanningActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.localnotification.notification.Builder;
import org.apache.cordova.localnotification.notification.Notification;
import org.apache.cordova.thermalprinter.ThermalPrinter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import app.sync.SyncManager;
import dhq__.tasks.CommunityRequestTask;

/**
 * The app's plug-in for micro-apps (feature "DronaHQ" in res/xml/config.xml). Its actions:
 * the community requests (getAllUserBookmarks, getMyBookmark, setLike, addComment, setBookmark:
 * CommunityRequestTask), getUserProfile (Utils.getUserProfile), the thermal printer
 * (pairThermalPrinter, printWithThermalPrinter, unPairThermalPrinter: ThermalPrinter, pairing
 * through the printer scan screen), local notifications (showLocalNotification,
 * clearLocalNotification: the local-notification Builder, with the options as argument 0) and the
 * page's document queries on SyncManager's store (getDocument with the table id, selector, table
 * type, plug-in id, offset, limit, fields and sorts; getMicroAppData with the plug-in id;
 * getChannelData).
 * Sync progress reaches the page of the last micro-app opened as the document event
 * "dronahq.sync.&lt;type&gt;" (sendSyncEvent).
 */
public class DronaHQ extends CordovaPlugin {

    /** Set while a print job runs; ThermalPrinter answers "Printer is busy" meanwhile. */
    public static boolean isPrinting = false;

    /** The web view of the micro-app open last, for the sync events. */
    public static CordovaWebView activeWebView;

    public ThermalPrinter thermalPrinter;
    /** The call waiting for the printer scan screen: its callback, and the print job if any. */
    public CallbackContext pendingPrinterCallback;
    public JSONArray pendingPrintJob;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        activeWebView = webView;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Activity activity = cordova.getActivity();
        switch (action) {
            case "getAllUserBookmarks":
            case "getMyBookmark":
            case "setLike":
            case "addComment":
            case "setBookmark":
                new CommunityRequestTask(action, args, activity, callbackContext).execute();
                return true;
            case "getUserProfile":
                Utils.getUserProfile(activity, callbackContext);
                return true;
            case "pairThermalPrinter":
                if (Printooth.hasPairedPrinter()) {
                    new ThermalPrinter(activity, callbackContext);
                } else {
                    scanForPrinter(callbackContext, null);
                }
                return true;
            case "printWithThermalPrinter":
                if (!Printooth.hasPairedPrinter()) {
                    scanForPrinter(callbackContext, args);
                    return true;
                }
                try {
                    printer().printWithThermalPrinter(activity, args, callbackContext);
                } catch (IOException e) {
                    isPrinting = false;
                    fnSendErrorCallback(2, "Could not read the print data", callbackContext);
                }
                return true;
            case "unPairThermalPrinter":
                printer().unPairThermalPrinter(callbackContext);
                thermalPrinter = null;
                return true;
            case "showLocalNotification": {
                Notification notification = new Builder(activity, args.getJSONObject(0)).build();
                notification.show();
                callbackContext.success(String.valueOf(notification.getId()));
                return true;
            }
            case "clearLocalNotification": {
                Notification notification = new Builder(activity, args.getJSONObject(0)).build();
                notification.clear();
                callbackContext.success(String.valueOf(notification.getId()));
                return true;
            }
            case "getDocument":
                sendDocuments(SyncManager.getInstance(activity).getDocument(args.optString(0), args.optJSONObject(1), args.optString(2),
                        args.optInt(3), args.optInt(4), args.optInt(5), args.optJSONArray(6), args.optJSONArray(7)), callbackContext);
                return true;
            case "getMicroAppData":
                sendDocuments(SyncManager.getInstance(activity).getMicroAppData(args.optString(0)), callbackContext);
                return true;
            case "getChannelData":
                sendDocuments(SyncManager.getInstance(activity).getChannelData(), callbackContext);
                return true;
            default:
                return false;
        }
    }

    /** Answers a document query with what it found (an array, or an object); a failed query, with an error. */
    public static void sendDocuments(Object documents, CallbackContext callbackContext) {
        if (documents instanceof JSONArray) {
            callbackContext.success((JSONArray) documents);
        } else if (documents instanceof JSONObject) {
            callbackContext.success((JSONObject) documents);
        } else {
            callbackContext.error("Could not read the documents");
        }
    }

    /** The printer scan screen opens; its result comes back to onActivityResult. */
    public void scanForPrinter(CallbackContext callbackContext, JSONArray printJob) {
        pendingPrinterCallback = callbackContext;
        pendingPrintJob = printJob;
        cordova.startActivityForResult(this, new Intent(cordova.getActivity(), ScanningActivity.class), ScanningActivity.SCANNING_FOR_PRINTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != ScanningActivity.SCANNING_FOR_PRINTER || pendingPrinterCallback == null) {
            return;
        }
        CallbackContext callbackContext = pendingPrinterCallback;
        JSONArray printJob = pendingPrintJob;
        pendingPrinterCallback = null;
        pendingPrintJob = null;
        try {
            if (printJob == null) {
                new ThermalPrinter(cordova.getActivity(), callbackContext);
            } else if (Printooth.hasPairedPrinter()) {
                printer().printWithThermalPrinter(cordova.getActivity(), printJob, callbackContext);
            } else {
                fnSendErrorCallback(0, "Printer is not connected or paired", callbackContext);
            }
        } catch (Exception e) {
            Utils.logException(e, "onActivityResult", "DronaHQ Plugin");
            if (printJob != null) {
                isPrinting = false;
            }
            try {
                if (e instanceof IOException) {
                    fnSendErrorCallback(2, "Could not read the print data", callbackContext);
                } else {
                    callbackContext.error(String.valueOf(e.getMessage()));
                }
            } catch (JSONException ignored) {
                callbackContext.error("Could not read the print data");
            }
        }
    }

    /**
     * The printer of this page, made once. Its constructor reports the pairing to the callback it
     * is given; that report is not part of any call, so it goes nowhere.
     */
    public ThermalPrinter printer() {
        if (thermalPrinter == null) {
            thermalPrinter = new ThermalPrinter(cordova.getActivity(), new CallbackContext("", webView) {
                @Override
                public void success(String message) {
                }

                @Override
                public void error(JSONObject message) {
                }

                @Override
                public void error(String message) {
                }
            });
        }
        return thermalPrinter;
    }

    /** Tells the page a sync step: event "dronahq.sync.&lt;type&gt;" with {state, count}. */
    public void sendSyncEvent(String type, String state, String count) {
        CordovaWebView target = webView != null ? webView : activeWebView;
        if (target == null) {
            return;
        }
        try {
            JSONObject detail = new JSONObject().put("type", type).put("state", state).put("count", count);
            target.sendJavascript("cordova.fireDocumentEvent(" + JSONObject.quote("dronahq.sync." + type) + ", " + detail + ");");
        } catch (JSONException e) {
            Utils.logException(e, "sendSyncEvent", "DronaHQ Plugin");
        }
    }

    /** Answers a call with {"error_code": code, "error_message": message}. */
    public static void fnSendErrorCallback(int code, String message, CallbackContext callbackContext) throws JSONException {
        JSONObject error = new JSONObject();
        error.put("error_code", code);
        error.put("error_message", message);
        callbackContext.error(error);
    }
}
