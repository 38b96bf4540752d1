/*
 * Turns a scanned setup code into a Wi‑Fi connection to a camera and returns the camera's details
 * to the caller as an activity result. A JSON code supplies the SSID, device name, IP and port
 * directly. Any other text is cut down to its query part, possibly decrypted, and split on
 * semicolons into an SSID, a MAC and optional router credentials and a device number. Joining the
 * network uses WifiNetworkSpecifier on Android 10 and later, and saved or newly added
 * configurations with one-second retries on older versions. For text codes a background thread
 * then polls a LuCI router's client list for the MAC to learn the camera's IP, while fields such
 * as blSta, blStatue, ssid and mac are shared among lifecycle callbacks, network callbacks, two
 * handlers and that thread.
 */
package com.lanreno.scann;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.flyco.dialog.d.b_2;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.scann.util.CryptoUtils;
import com.lanreno.scann.wifi.WifiHelper;
import com.lanreno.scann.dialog.WaitingDialog;
import com.lanreno.common.permission.PermissionActivity;
import com.lanreno.scann.permission.PermissionChecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MipcaActivityCapture and overrides onScanResult, from which all connection work starts.
 */
public class LanrenoDeviceScannerActivity extends MipcaActivityCapture
{
    /**
     * Keys of the result Intent built in finishWithResult and in the polling thread;
     * EXTRA_DEVICE_NAME, EXTRA_DEVICE_NO and EXTRA_DEVICE_PORT are also read from the auto-finder
     * broadcast.
     */
    public static final String EXTRA_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRA_DEVICE_IP = "DEVICE_IP";
    public static final String EXTRA_DEVICE_PORT = "DEVICE_PORT";
    public static final String EXTRA_DEVICE_SSID = "DEVICE_SSID";
    public static final String EXTRA_DEVICE_PASS = "DEVICE_PASS";
    public static final String EXTRA_DEVICE_MODE = "DEVICE_MODE";
    public static final String EXTRA_DEVICE_NO = "DEVICE_NO";
    public static final String EXTRA_DEVICE_STATUS = "DEVICE_STATUS";

    /**
     * Message codes handled by MessageHandler. A timeout and disabled Wi‑Fi both end in the
     * no-device dialog, and the two retry codes carry the attempt index in arg2.
     */
    private static final int MSG_TIMEOUT = 111;
    private static final int MSG_WIFI_DISABLED = 110;
    private static final int MSG_ADD_NETWORK = 112;
    private static final int MSG_ENABLE_NETWORK = 113;
    private static final int MSG_UNABLE_TO_CONNECT_NETWORK = 114;
    /**
     * Together with TRY_TIMES, an add or enable is attempted ten times, once a second, before the
     * unable-to-connect dialog. Indices 0 through 9 each re-post, and the message carrying 9 leads
     * to retry index 10, which fails the check.
     */
    private static final int DELAY_RECONNECT_NETWORK = 1 * 1000; // 1 second
    private static final int TRY_TIMES = 10;
    /**
     * Static rotation value rewritten by OrientationListener, and set in onCreate from the current
     * configuration: 90 for portrait and 0 otherwise.
     */
    public static int angle = 90;

    /**
     * 检测位置权限
     */
    private static final String[] REQUEST_PERMISSION = {
            Manifest.permission.ACCESS_FINE_LOCATION                // 位置权限
    };

    /**
    * 位置请求后的响应码
    * */
    private static final int REQUEST_CODE_LOCATION = 1234;
    /**
     * Created in onCreate; checkLocationPermission skips the permission request while this is
     * null.
     */
    private PermissionChecker mCheckPermission = null;

    /**
     * 需要连接的SSID
     */
    private String ssid = null;
    /**
     * 设备名称
     */
    private String deviceName = null;
    /**
     * ip, deviceName and port come only from a JSON code. The onResume network callback uses a
     * non-empty deviceName and ip to tell the JSON path from the text path.
     */
    private String ip = null;
    private int port = 8080;
    /**
     * blSta becomes true once the target Wi‑Fi is connected or a connection to it has been
     * started. The polling thread queries the router only while it is true, and finishWithResult
     * then adds the status, SSID and password extras.
     */
    private boolean blSta = false;
    /**
     * blStatue is set when a text code was parsed. It makes the result carry mode sta and stops
     * the onResume network callback from finishing on its own.
     */
    private boolean blStatue = false;
    /**
     * MAC taken from the text code, which the polling thread compares with each client's mac.
     */
    private String mac = null;
    private Thread thread = null;
    /**
     * Working values of the polling thread. macStr keeps the last client MAC read, and the loop's
     * exit test compares it with mac.
     */
    private String ipStr = "";
    private String macStr ="";
    private String ssidStr ="";
    /**
     * Used when adding a network on both paths. Two-field codes reset it to this default, and
     * six-field codes replace it.
     */
    private String wifi_password = "12345678";
    /**
     * LuCI login values posted by loginForCookie; only six-field codes replace these defaults.
     */
    private String luci_password = "admin";
    private String luci_username = "root";
    /**
     * "-1" means the code carried no device number. Any other value makes the polling thread
     * return that number without contacting the router.
     */
    private String device_no = "-1";
    private OrientationListener myOrientoinListener;
    /**
     * Kept so onPause can unregister the callback registered in onResume, and cleared afterwards
     * so a second pause does nothing.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback = null;
    class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }
        @Override
            public void onOrientationChanged(int orientation) {
            if((orientation>=0 && orientation<45) || orientation > 315 ){
                angle = 90;
            }else if (orientation>45 && orientation<135){
                angle = 180;
            }else if(orientation>135 && orientation<225){
                angle = 270;
            }else if( orientation>225 && orientation<315){
                angle = 0;
            }
        }
    }

    public static boolean isPortrait(Context context){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 获取权限检测管理类
        mCheckPermission = new PermissionChecker(this);

        // The handler and loading dialog must exist before onResume, because the network callback,
        // the receiver and the retry code all use them.
        mHandler = new MessageHandler(this);
        mLoadingDialog = new WaitingDialog(this);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setMessage(getString(R.string.loading));
        if(isPortrait(this)){
            angle = 90;
        }else{
            angle = 0;
        }
        myOrientoinListener = new OrientationListener(this);
        // Stays enabled until onDestroy disables it.
        myOrientoinListener.enable();
    }

    /**
     * Holds the activity weakly so that delayed retry messages do not keep a destroyed activity
     * alive; once the activity is collected, every message is a no-op.
     */
    private static class MessageHandler extends Handler
    {
        private WeakReference<Activity> activityRef = null;

        private MessageHandler(Activity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            LanrenoDeviceScannerActivity activity = (LanrenoDeviceScannerActivity)activityRef.get();
            if (activity == null)
            {
                return;
            }

            switch (msg.what)
            {
                case MSG_WIFI_DISABLED:
                case MSG_TIMEOUT:
                    activity.showNoDeviceFound();
                    break;

                case MSG_ADD_NETWORK:
                    // arg2 carries the index of the attempt just made. Adding one gives the next
                    // index, which retryAddNetwork checks against TRY_TIMES.
                    activity.retryAddNetwork((String)msg.obj, msg.arg2 + 1);
                    break;

                case MSG_ENABLE_NETWORK:
                    // arg1 carries the networkId posted by enableWifiNetwork, and arg2 the attempt
                    // index, as for adding.
                    activity.retryEnableNetwork(msg.arg1, msg.arg2 + 1);
                    break;

                case MSG_UNABLE_TO_CONNECT_NETWORK:
                    activity.showUnableToConnect();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, so returning from the location settings opened by
        // showLocationServiceDialog checks again.
        checkLocationPermission();

        final ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            // An empty request makes onAvailable fire for networks in general; the SSID test below
            // picks out the target.
            NetworkRequest request = new NetworkRequest.Builder().build();
            // 无线网络发生变化时监听
            cm.requestNetwork(
                    request,
                    mNetworkCallback = new ConnectivityManager.NetworkCallback()
                    {
                        @Override
                        public void onLost(Network network)
                        {
                            super.onLost(network);
                        }

                        @Override
                        public void onAvailable(Network network)
                        {
                            super.onAvailable(network);
                            // Compares the SSID reported by WifiManager, with quotes stripped, to
                            // the target ssid. An empty ssid, meaning no code has been handled
                            // yet, ignores the event.
                            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager != null)
                            {

                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                if (     !TextUtils.isEmpty(ssid)
                                        && wifiInfo != null
                                        && TextUtils.equals(ssid, stripQuotes(wifiInfo.getSSID()))
                                )
                                {
                                    // 连接成功，关闭超时处理
                                    mHandler.removeCallbacksAndMessages(null);
                                    // The clear above also drops pending add or enable retries and
                                    // the timeout, so they do not go on to a dialog after the
                                    // connection succeeded.
                                    if (     !TextUtils.isEmpty(deviceName)
                                            && !TextUtils.isEmpty(ip)
                                    )
                                    {
                                        // 能够同时获取到设备名、ip，继续到后面的连接操作
                                        connectDevice();
                                    }
                                    else
                                    {
                                        // For text codes the polling thread owns finishing, so
                                        // this path returns. Otherwise an SSID-only match finishes
                                        // with status 51, giving name Stu51 and port 8080.
                                        if(blStatue) return;
                                        finishWithStatus("51", 8080);
                                    }

                                }
                            }
                        }
                    });
        }

        // 注册广播接收器
        String filter = ComponentManager.getInstance().getAutoFinderApi().getSearchFilter();
        // The action comes from the auto-finder component. Registering here and unregistering in
        // onPause keeps the receiver active only between resume and pause.
        IntentFilter intentFilter = new IntentFilter(filter);
        BroadcastHelper.registerReceiver(this, mAutoFinderReceiver, intentFilter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // 停止搜索
        ComponentManager.getInstance().getAutoFinderApi().stopSearching();

        // 注销广播接收器
        BroadcastHelper.unregisterReceiver(this, mAutoFinderReceiver);

        // Only the callback stored in mNetworkCallback is unregistered here.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && mNetworkCallback != null)
        {
            cm.unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dropping queued messages first keeps delayed retries and timeouts from showing dialogs
        // on a finishing activity.
        mHandler.removeCallbacksAndMessages(null);

        myOrientoinListener.disable();

        // 停止搜索
        ComponentManager.getInstance().getAutoFinderApi().abortSearching();

        dismissLoadingDialog();

        super.onDestroy();
    }

    @Override
    protected void onScanResult(String resultStr)
    {
        // Every scan result is routed to handleScanContent.
        handleScanContent(resultStr);
    }

    /**
     * The ssid parameter becomes the name extra, while the this.ssid field supplies the Wi‑Fi SSID
     * extra when blSta is set. EXTRA_DEVICE_NO is always included, and is "-1" when the code
     * carried no number.
     */
    protected void finishWithResult(String ssid, String ip, int port)
    {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_NAME, ssid);
        intent.putExtra(EXTRA_DEVICE_IP, ip);
        intent.putExtra(EXTRA_DEVICE_PORT, port);
        intent.putExtra(EXTRA_DEVICE_NO, device_no);
        if(blStatue) intent.putExtra(EXTRA_DEVICE_MODE, "sta");
        if (blSta) {
            intent.putExtra(EXTRA_DEVICE_STATUS, "SUCCESS");
            intent.putExtra(EXTRA_DEVICE_SSID, this.ssid);
            intent.putExtra(EXTRA_DEVICE_PASS, wifi_password);
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    private BroadcastReceiver mAutoFinderReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                return;
            }

            // A missing TIMEOUT extra defaults to 1 and counts as a timeout; only values below 1
            // mean a device was discovered. EXTRA_DEVICE_NO is read as the status passed on to
            // finishWithStatus, and the port defaults to 8080.
            int timeout = intent.getIntExtra("TIMEOUT", 1);
            if (timeout < 1)
            {
                String deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
                String deviceStatus = intent.getStringExtra(EXTRA_DEVICE_NO);
                int port = intent.getIntExtra(EXTRA_DEVICE_PORT, 8080);

                onDeviceDiscovered(deviceName, deviceStatus, port);
            }
            else
            {
                BroadcastHelper.sendMessage(mHandler, MSG_TIMEOUT);
            }
        }
    };

    /**
     * 从URL中提取查询字符串
     * @param url
     * @return
     */
    private String extractQuery(String url) {
        String query = "";
        if (url != null && url.contains("?")) {
            String[] parts = url.split("\\?");
            if (parts.length >= 2 && !parts[0].isEmpty() && !parts[1].isEmpty()) {
                query = parts[1];
            }
        }
        return query;
    }

    /**
     * 更新UI，通过Message告知
     * @param uiType
     */
    private void sendUiMessage(int uiType)
    {
        // uiHandler is created on the activity's thread, so the polling thread uses these codes to
        // have toasts, the loading dialog and finish run there.
        Message msg = new Message();
        msg.what = uiType;
        uiHandler.sendMessage(msg);
    }

    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 means configuration done, 2 finishes, 3 means the MAC is not yet in the
            // client list, 4 shows the loading dialog, 5 means a client was found without an IP,
            // and 6 means the round limit was reached.
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(),R.string.cam_config_complete, Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    finish();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), R.string.device_find, Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    showLoadingDialog();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), R.string.tip_ip_error, Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(getApplicationContext(), R.string.tip_info_fail, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 扫描二维码，根据内容进行后续操作
     * @param resultStr
     */
    private void handleScanContent(String resultStr)
    {
        try
        {
            // A JSON code goes straight to handleConfigJson. A JSON object lacking ssid, device,
            // ip or port also throws JSONException and falls into the text path below, keeping
            // whatever fields were assigned before the missing key.
            JSONObject json = new JSONObject(resultStr);
            handleConfigJson(json);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Only the query part after '?' is parsed. A non-empty query without ';' is treated as
            // encrypted and passed to CryptoUtils.decrypt. If that throws, the undecrypted text is
            // split instead.
            String resultC = extractQuery(resultStr);
            if ((!resultC.equals("")) && !resultC.contains(";")){
                try {
                    String key = "YOUR_KEY";
                    resultC = CryptoUtils.decrypt(resultC,key);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Two non-empty fields are SSID;MAC with the default Wi‑Fi password; for example,
            // "Cam;AA:BB" sets ssidStr to Cam and mac to AA:BB. Otherwise six non-empty fields are
            // required: SSID, MAC, Wi‑Fi password, LuCI user, LuCI password and device number.
            // Fields beyond the sixth are ignored.
            String[] strArr = resultC.split(";");
            if(strArr.length==2 && !strArr[0].isEmpty() && !strArr[1].isEmpty()){
                mac = strArr[1];
                ssidStr = strArr[0];
                wifi_password = "12345678";
                blStatue = true;
            }else{
                if(strArr.length < 6 || strArr[0].isEmpty()|| strArr[1].isEmpty() || strArr[2].isEmpty() || strArr[3].isEmpty() || strArr[4].isEmpty() || strArr[5].isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.tip_code_error, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                ssidStr = strArr[0];
                mac = strArr[1];
                wifi_password = strArr[2];
                luci_username = strArr[3];
                luci_password = strArr[4];
                device_no = strArr[5];

                blStatue = true;
            }
            // Both branches that reach here set blStatue, so the polling thread below always
            // starts. blSta is cleared so the thread waits until connectWifi or its network
            // callback reports the connection.
            blSta = false;
            connectWifi(ssidStr);

            if(blStatue) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each round sleeps two seconds and does router work only once blSta is
                        // true. The counter i grows only while no client MAC matched, so after 21
                        // rounds without a match (about 42 seconds plus request time) code 6 is
                        // shown. A match or the device-number branch ends the loop sooner, and
                        // message 2 after the loop finishes the activity in every case.
                        sendUiMessage(4);
                        int i = 0;
                        while(true){
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            if(blSta) {
                                if(!device_no.equals("-1")){                    //如果device_no不为-1，则直接返回
                                    // The result carries the device number, mode sta and, because
                                    // blSta is set, the SSID and password, but no IP or name.
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_DEVICE_NO, device_no);
                                    intent.putExtra(EXTRA_DEVICE_MODE, "sta");
                                    if (blSta) {
                                        intent.putExtra(EXTRA_DEVICE_STATUS, "SUCCESS");
                                        intent.putExtra(EXTRA_DEVICE_SSID, ssid);
                                        intent.putExtra(EXTRA_DEVICE_PASS, wifi_password);
                                    }
                                    setResult(RESULT_OK , intent);
                                    sendUiMessage(1);
                                    finish();
                                    break;
                                }
                                String cookie = loginForCookie("http://" + getRouterHost() + "/cgi-bin/luci/");
                                if (!cookie.isEmpty()) {
                                    String url = "http://" + getRouterHost() + "/cgi-bin/luci/nradio/client/list";
                                    // Only the first name=value pair of the Set-Cookie value is
                                    // sent back; "a=b; path=/" sends "a=b".
                                    String html = httpGetWithCookie(url, cookie.split(";")[0]);
                                    try {
                                        // The response's result value is read as text and parsed
                                        // again. It must hold a client array whose objects carry
                                        // mac and, for the target, ip and ssid. Empty or malformed
                                        // bodies throw JSONException, which skips the round.
                                        JSONObject jsonObject = new JSONObject(html);
                                        JSONObject jsonObjectb = new JSONObject(jsonObject.getString("result"));
                                        JSONArray jsonArray = jsonObjectb.getJSONArray("client");

                                        int j = 0;
                                        for (; j < jsonArray.length(); j++) {
                                            JSONObject child = (JSONObject) jsonArray.get(j);
                                            macStr = (String) child.get("mac");
                                            // On a MAC match with an ip, the result is returned
                                            // with port 8080 and the client's SSID as the name;
                                            // without an ip, code 5 is shown. Either way macStr
                                            // now equals mac, so the loop ends after this round.
                                            if (mac.equals(macStr)) {
                                                if(child.has("ip")){
                                                    ssidStr = (String) child.get("ssid");
                                                    ipStr = (String) child.get("ip");
                                                    sendUiMessage(1);
                                                    finishWithResult(ssidStr, ipStr, 8080);
                                                }else{
                                                    sendUiMessage(5);
                                                }
                                                break;
                                            }
                                        }
                                        // 客户端列表中没有匹配的MAC
                                        if (j == jsonArray.length()) {
                                            sendUiMessage(3);
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            // i counts rounds without a match. When it reaches 20, the next
                            // unmatched round reports code 6 and stops.
                            if(i!=20 && !mac.equals(macStr)) {
                                i++;
                            } else{
                                if(i == 20){
                                    sendUiMessage(6);
                                }
                                break;
                            }
                        }
                        sendUiMessage(2);
                    }
                });
                thread.start();
            }
        }
    }

    /** Key of the router's address (host or host:port) in the app's default settings. */
    public static final String KEY_ROUTER_HOST = "key_router_host";

    /**
     * The LuCI router that lists the camera's address, 192.168.1.1 unless the settings name another.
     */
    private String getRouterHost() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_ROUTER_HOST, "192.168.1.1");
    }

    /**
     * 登录获取cookie
     * @param urlString
     * @return
     */
    private String loginForCookie(String urlString) {
        // Posts the LuCI login form with both values URL-encoded and ten-second timeouts.
        // Redirects are not followed, so a 302 reply, taken as a successful login, exposes its
        // Set-Cookie header. Any other response code returns an empty string, as does an
        // exception.
        HttpURLConnection con = null;
        String cookie = "";
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            con.setInstanceFollowRedirects(false);
            con.setDoOutput(true);
            String param = "luci_username=" + URLEncoder.encode(luci_username, "UTF-8");
            String param2 = param + "&luci_password=" + URLEncoder.encode(luci_password, "UTF-8");
            con.connect();
            PrintWriter out = new PrintWriter(new OutputStreamWriter(con.getOutputStream(), StandardCharsets.UTF_8));
            out.print(param2);
            out.flush();
            if (con.getResponseCode() == 302) {
                con.getHeaderFields();
                cookie = con.getHeaderField("Set-Cookie");
            }
            con.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return cookie;
    }

    /**
     * httpGet请求
     * @param urlString
     * @param cookie
     * @return
     */
    private String httpGetWithCookie(String urlString, String cookie) {
        // Sends a GET carrying the cookie, with ten-second timeouts. A 200 reply is returned as
        // its lines joined with no separators, and any other code or an exception returns an empty
        // string.
        HttpURLConnection con = null;
        StringBuilder strb = new StringBuilder();
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            con.setRequestMethod("GET");
            con.setRequestProperty("accept", "*/*");
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("Cookie", cookie);
            if (con.getResponseCode() == 200) {
                String line;
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                while ((line = in.readLine()) != null) {
                    strb.append(line);
                }
                in.close();
                con.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return strb.toString();
    }

    /**
     * getString and getInt throw for a missing key. This aborts before any connection and sends
     * handleScanContent into its text path.
     */
    private void handleConfigJson(JSONObject json) throws JSONException
    {
        ssid = json.getString("ssid");
        deviceName = json.getString("device");
        ip = json.getString("ip");
        port = json.getInt("port");

        // 0 means the device is already on the SSID, so the result is returned at once. 3 and -1
        // show the no-device dialog through MSG_WIFI_DISABLED. 1 and 2 leave the retry messages
        // and the onResume network callback to finish the job, with the loading dialog shown.
        int result = connectWifiForSsid(ssid);
        switch (result)
        {
            case 0:
                // WiFi已经连接
                connectDevice();
                break;

            case 3:
                // WiFi未打开，有可能没有WiFi硬件
                mHandler.sendEmptyMessage(MSG_WIFI_DISABLED);
                break;

            case -1:
                // 发生错误，有可能没有对应的WiFi
                mHandler.sendEmptyMessage(MSG_WIFI_DISABLED);
                break;

            case 1:
                // 添加新的WiFi
            case 2:
                // 连接到之前的设置
            default:
                // 开始连接
                showLoadingDialog();
                break;
        }
    }

    /**
     * The SSID is stored in the field so the onResume network callback and the result extras can
     * use it. On Android 10 and later the request is handed to requestWifiNetwork, and the method
     * returns without showing the loading dialog here.
     */
    private void connectWifi(String ssid)
    {
        // 准备连接
        this.ssid = ssid;

        if (  Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            //如果系统版本 >= android 10, 使用NetworkRequest接口连接
            try {
                requestWifiNetwork(this.ssid, wifi_password);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        // 连接WiFi
        int result = connectWifiForSsid(this.ssid);
        showLoadingDialog();
        switch (result)
        {
            case 0: // WiFi已经连接
                blSta = true;
                if (!blStatue) {
                    finishWithStatus("51", 8080);
                    Toast.makeText(getApplicationContext(), R.string.tip_wifi_connect, Toast.LENGTH_LONG).show();
                }
                break;

            case 3: // WiFi未打开，有可能没有WiFi硬件
                mHandler.sendEmptyMessage(MSG_WIFI_DISABLED);
                break;

            case -1: // 发生错误，有可能没有对应的WiFi
                Toast.makeText(getApplicationContext(), R.string.tip_wifi_error, Toast.LENGTH_LONG).show();
                finish();
                break;

            case 1: // 添加的WiFi
            case 2: // 连接到之前的设置
                blSta = true;
                if (!blStatue) {
                    Toast.makeText(getApplicationContext(), R.string.tip_wifi_connect, Toast.LENGTH_LONG).show();
                }
            default:
                // 开始连接
                break;
        }
    }

    /**
     * Requests a WPA2 network whose SSID matches literally, without requiring internet access. If
     * it is unavailable, the activity finishes. When the current SSID already equals the target,
     * no request is made and blSta is set directly; the method always returns true.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private boolean requestWifiNetwork(String ssid, String password) throws InterruptedException {
        WifiNetworkSpecifier specifier =
                new WifiNetworkSpecifier.Builder()
                        .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_LITERAL))
                        .setWpa2Passphrase(password)
                        .build();
        NetworkRequest request =
                new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(specifier)
                        .build();
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onAvailable(Network network) {
                blSta = true;
                // Binding routes the process's later connections, including the polling thread's
                // HTTP requests, over this network even though it lacks internet capability.
                connectivityManager.bindProcessToNetwork(network);
                super.onAvailable(network);
            }

            @Override
            public void onUnavailable() {
                finish();
            }
        };
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        String curSSID = connectionInfo != null ? connectionInfo.getSSID() : null;
        // WifiManager reports the SSID in quotes, so the target is wrapped the same way; Cam is
        // compared as "\"Cam\"".
        if (!curSSID.equals("\"" + ssid + "\"")) {
            connectivityManager.requestNetwork(request, networkCallback);
        } else{
            blSta = true;
        }
        return true;
    }


    /**
     * Returns 3 when Wi‑Fi is off, without turning it on, and -1 for an empty ssid or when no scan
     * result carries the SSID. A matching saved configuration is enabled by networkId; otherwise a
     * new configuration is added. Both start the one-second retry chain before returning 2 or 1.
     * SSIDs are compared with quotes stripped, so a quoted "Cam" matches Cam.
     */
    private int connectWifiForSsid(String ssid)
    {
        // -1: 失败
        // 0: WiFi已连接
        // 1: 新添WiFi并连接
        // 2: 连接已存的设置
        // 3: WiFi未打开
        int result = -1;

        if (!TextUtils.isEmpty(ssid))
        {
            WifiHelper wifiHelper = new WifiHelper(this);
            if (!wifiHelper.isWifiEnabled())
            {
                return 3;
            }
            wifiHelper.enableWifi(this);

            if (TextUtils.equals(ssid, stripQuotes(wifiHelper.getSSID())))
            {
                // 已经连接
                result = 0;
            }
            else
            {
                // 获取已存的WiFi
                List<WifiConfiguration> configList = wifiHelper.getConfiguredNetworks();

                // 获取扫描到的WiFi
                ScanResult matchedResult = null;
                // Only the first scan result and the first saved configuration with the SSID are
                // used.
                List<ScanResult> scanResultList = wifiHelper.getScanResults();
                for (ScanResult curScanResult : scanResultList)
                {
                    if (TextUtils.equals(ssid, stripQuotes(curScanResult.SSID)))
                    {
                        matchedResult = curScanResult;
                        break;
                    }
                }
                if (matchedResult != null)
                {
                    WifiConfiguration matchedConfig = null;
                    for (WifiConfiguration curConfig : configList)
                    {
                        if (TextUtils.equals(ssid, stripQuotes(curConfig.SSID)))
                        {
                            matchedConfig = curConfig;
                            break;
                        }
                    }

                    if (matchedConfig != null)
                    {
                        // 连接已有的设置
                        enableWifiNetwork(wifiHelper, matchedConfig.networkId, 0);
                        result = 2;
                    }
                    else
                    {
                        // 添加新的WiFi
                        addWifiNetwork(wifiHelper, ssid, 0);
                        result = 1;
                    }
                }
            }
        }

        return result;
    }

    /**
     * If the SSID equals the device name, the returned name and IP come from
     * finishWithStatus("51", 8080) rather than from the JSON's ip and port.
     */
    private void connectDevice()
    {
        // 连接到摄像头的WiFi，结束处理
        if (TextUtils.equals(ssid, deviceName))
        {
            finishWithStatus("51", 8080);
        }
        else
        {
            finishWithResult(deviceName, ip, port);
        }
    }

    /**
     * Builds the name as Stu plus the status, so "51" gives Stu51, and takes the IP from
     * BroadcastHelper.getDeviceIp for that status.
     */
    private void finishWithStatus(String status, int port)
    {
        String deviceName = String.format("Stu%s", status);
        String ip = BroadcastHelper.getDeviceIp(this, status);
        finishWithResult(deviceName, ip, port);
    }

    /**
     * tryIndex is the next attempt. Below TRY_TIMES the network is added again, which re-posts
     * itself; otherwise the unable-to-connect dialog is requested. Only the network callback
     * clearing mHandler stops the chain early.
     */
    private void retryAddNetwork(String ssid, int tryIndex)
    {
        if (tryIndex < TRY_TIMES)
        {
            // 重新添加网络
            WifiHelper wifiHelper = new WifiHelper(this);
            addWifiNetwork(wifiHelper, ssid, tryIndex);
        }
        else
        {
            BroadcastHelper.sendMessage(mHandler, MSG_UNABLE_TO_CONNECT_NETWORK);
        }
    }

    /**
     * The configuration is built from the current wifi_password. Each call posts one delayed
     * MSG_ADD_NETWORK carrying the SSID and this attempt's index.
     */
    private void addWifiNetwork(WifiHelper wifiHelper, String ssid, int tryIndex)
    {
        // 添加WiFi配置
        WifiConfiguration wifiConfig = wifiHelper.createWifiConfig(ssid, wifi_password, 3);

        // 添加到网络配置列表并连接
        wifiHelper.addNetwork(wifiConfig);

        // 延时处理
        Message delayMsg = mHandler.obtainMessage();
        delayMsg.what = MSG_ADD_NETWORK;
        delayMsg.obj = ssid;
        delayMsg.arg2 = tryIndex;
        mHandler.sendMessageDelayed(delayMsg, DELAY_RECONNECT_NETWORK);
    }

    /**
     * Same scheme as retryAddNetwork, but re-enables the saved networkId.
     */
    private void retryEnableNetwork(int networkId, int tryIndex)
    {
        if (tryIndex < TRY_TIMES)
        {
            // 重新启用网络
            WifiHelper wifiHelper = new WifiHelper(this);
            enableWifiNetwork(wifiHelper, networkId, tryIndex);
        }
        else
        {
            BroadcastHelper.sendMessage(mHandler, MSG_UNABLE_TO_CONNECT_NETWORK);
        }
    }

    /**
     * Enables the network and posts a delayed MSG_ENABLE_NETWORK with networkId in arg1 and the
     * attempt index in arg2.
     */
    private void enableWifiNetwork(WifiHelper wifiHelper, int networkId, int tryIndex)
    {
        wifiHelper.enableNetwork(networkId);

        // 延时处理
        Message delayMsg = mHandler.obtainMessage();
        delayMsg.what = MSG_ENABLE_NETWORK;
        delayMsg.arg1 = networkId;
        delayMsg.arg2 = tryIndex;
        mHandler.sendMessageDelayed(delayMsg, DELAY_RECONNECT_NETWORK);
    }

    /**
     * Removes every double quote, not only the surrounding ones. Null and empty text are returned
     * unchanged.
     */
    private String stripQuotes(String text)
    {
        return !TextUtils.isEmpty(text) ? text.replace("\"", "") : text;
    }

    private static final int TIMEOUT_IN_MILLIONS = 10 * 1000;

    /**
     * 检测位置服务是否开启
     */
    private void checkLocationPermission() {
        // 1.检测版本（系统版本小于 Android 6 不处理授权）
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // 2.作位置服务判断
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location services must be on. With the GPS provider off, the location dialog is shown
        // and the permission check waits until the next resume.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showLocationServiceDialog();
        } else {
            // 2.作权限判断
            if (mCheckPermission != null && mCheckPermission.hasDeniedPermission(REQUEST_PERMISSION)) {
                // 权限未授权，请求授权
                PermissionActivity.start(this, 3, REQUEST_PERMISSION);
            }
        }
    }

    /**
     * 显示位置服务提醒弹出框
     */
    private void showLocationServiceDialog() {
        // Of the two callbacks registered below, the first dismisses the dialog and finishes the
        // activity. The second dismisses it and opens the location settings, and the return to
        // this activity runs onResume, which checks again.
        final b_2 dialog = new b_2(this);
        dialog.aL(getString(R.string.tip_start_location_service)).show();
        dialog.a(new com.flyco.dialog.b.a_2() {
            @Override
            public void zJ() {
                dialog.dismiss();
                finish();
            }
        }, new com.flyco.dialog.b.a_2() {
            @Override
            public void zJ() {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_LOCATION);
            }
        });
    }

    private void showNoticeDialog(String title, String detail)
    {
        // Reached from delayed handler messages, so it returns when the activity is already
        // finishing or destroyed.
        if (isFinishing() || isDestroyed())
        {
            return;
        }

        // 生成Dialog
        final b_2 dialog = new b_2(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog
                .aK(title)
                .aL(detail)
                .d(getString(R.string.cancel), getString(R.string.go))
                .k(
                        ContextCompat.getColor(this, R.color.colorAccent),
                        ContextCompat.getColor(this, R.color.colorAccent)
                )
                .H(0.5f)
        ;
        dialog.show();

        // 设置单击处理
        dialog.a(
            new com.flyco.dialog.b.a_2()
            {
                @Override
                public void zJ()
                {
                    dialog.dismiss();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            },
            new com.flyco.dialog.b.a_2()
            {
                @Override
                public void zJ()
                {
                    dialog.dismiss();
                    // 前往WiFi列表页
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        );
    }

    private void showNoDeviceFound()
    {
        // Formats the target SSID into the message text.
        String detail = String.format(getString(R.string.the_same_lan), ssid);
        showNoticeDialog(getString(R.string.no_device_found), detail);
    }

    private void showUnableToConnect()
    {
        String detail = String.format(getString(R.string.join_lan_manually), ssid);
        showNoticeDialog(getString(R.string.unable_to_connect), detail);
    }

    private void onDeviceDiscovered(String discoveredName, String status, int port)
    {
        // Matches by substring: with target Cam, a discovered name Cam-01 finishes with the
        // broadcast's status and port. Names without the SSID, or broadcasts arriving before any
        // code was handled, are ignored.
        if (     !TextUtils.isEmpty(discoveredName)
                && !TextUtils.isEmpty(ssid)
                && discoveredName.contains(ssid)
        )
        {
            finishWithStatus(status, port);
        }
    }

    /**
     * Created non-cancelable in onCreate. The show and dismiss helpers check isShowing, so
     * repeated calls do nothing.
     */
    private WaitingDialog mLoadingDialog = null;

    private void showLoadingDialog()
    {
        if (!mLoadingDialog.isShowing())
        {
            mLoadingDialog.show();
        }
    }

    private void dismissLoadingDialog()
    {
        if (mLoadingDialog.isShowing())
        {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * A MessageHandler assigned in onCreate, used for timeouts, retries and dialogs. It is cleared
     * in onDestroy and by the onResume network callback.
     */
    private Handler mHandler = null;
}
