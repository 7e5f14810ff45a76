/*
 * Wraps the app's HTTP API as blocking calls, one public method per endpoint. Each method first
 * asks MyApp whether the network is connected. When it is not, the method shows a centered toast
 * and returns null without making a request. Otherwise it builds a GET URL under IP from its
 * arguments, reads the whole response body, and uses fastjson to turn the JSON into a Map, an
 * entity or a list. Any exception along the way also yields null. Map results pass through the
 * shared messages field, which every such call overwrites. The Looper step before each toast only
 * matters off the main thread, and on Android network calls have to run off the main thread.
 */
package com.ralsavo.logistics.util;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralsavo.logistics.MyApp;
import com.ralsavo.logistics.R;
import com.ralsavo.logistics.entity.Car;
import com.ralsavo.logistics.entity.CheZhu;
import com.ralsavo.logistics.entity.CommentInfo;
import com.ralsavo.logistics.entity.Goods;
import com.ralsavo.logistics.entity.HuoZhu;
import com.ralsavo.logistics.entity.Qushi;
import com.ralsavo.logistics.entity.ScoreInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every method passes context to MyApp's connectivity check and uses it to build the offline
 * toast, and seniorSearch also reads string resources from it. An instance made with the
 * no-argument constructor therefore carries a null context into all of those calls.
 */
public class RemotingService {
    private Context context;
    /**
     * Reassigned on each offline call, so it refers only to the most recent no-network toast.
     */
    private Toast toast;
    /**
     * Each Map-returning method sets this field on every path before returning it. A caller's own
     * reference keeps its result, but the field itself reflects only the latest call on this
     * instance.
     */
    private Map<String, Object> messages;
    /**
     * Order-state labels. getOrderWaitByGoods and modifyState pass their state argument through
     * URLEncoder with UTF-8, which keeps non-ASCII labels like these intact in the query string.
     */
    public static final String  ROBBED	 = "被抢单";
    public static final String  WAIT	 = "等待接单";
    public static final String  CHECK	 = "等待审核";
    public static final String  WAY		 = "在途中";
    public static final String  DELIVERY	 = "已送达";
    /**
     * Sent as pageSize by getOrderWaitByGoods, seniorSearch, findowner and FindOwnerGrabSingle,
     * next to the caller's pageIndex.
     */
    public static final int PAGESIZE = 5;// 每个页面共有几条数据
    /**
     * Used only by getGoodsScore, where it goes out as pageSize alongside the lowercase pageindex
     * parameter.
     */
    public static final int SPAGESIZE = 10;// 积分界面每个页面共有几条数据
    /**
     * Used only by GetCommentBycarPhone, as its pageSize value.
     */
    public static final int CPAGESIZE = 10;// 评价界面每个页面共有几条数据
    /**
     * Compared against the section argument in getOrderWaitByGoods. When the two are equal, the
     * Section parameter is left out of the URL entirely instead of being sent as -1.
     */
    public static final int SECTION = -1; // -1代表不按分段查询
    // 服务器地址，可由系统属性 logistics.server 指定
    public static final String IP = System.getProperty("logistics.server", "http://server.example:20000");

    /**
     * Leaves context null, and that null is what every method then hands to the connectivity
     * check.
     */
    public RemotingService() {

    }

    public RemotingService(Context context) {
        // Stores the Context that the connectivity check, the offline toast and seniorSearch's
        // resource lookups all depend on.
        this.context = context;
    }

    /**
     *  通过手机号查询是否已经注册
     * */
    public Map<String, Object> GetGoodsOwnerRegByPhone(String telePhone) {
            // Every method opens with this same offline branch: no request is made, a short
            // centered toast is shown, and the result is set to null. Because a failed request
            // also returns null, callers cannot tell offline from failure by the return value
            // alone.
            if (!MyApp.getInstance().isNetworkConnected(context)) {
                // Toast.makeText needs a Looper on the calling thread. A worker thread that has
                // none gets one prepared here, because creating the toast without it would throw.
                if (Looper.myLooper() == null) Looper.prepare();
                 toast = Toast.makeText(context, "网络未连接，请检查网络",
                         Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                messages=null;
            } else {
                InputStream in = null;
                try {
                    // telePhone is concatenated as given, so it must already be URL-safe, for
                    // example a digits-only number.
                    URL url = new URL(IP+"/GoodsOwenr/GoodsOwenrReg/GetGoodsOwnerRegByPhone?telePhone="+telePhone);
                    // With no request method set, this is a GET. The connection is only made when
                    // getInputStream is called, so an HTTP error status of 400 or above surfaces
                    // there as an IOException and ends in the catch below.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    in = conn.getInputStream();
                    // 解析json，将json解析为Map形式的数据，并返回
                    String json = "";
                    int ch = -1;
                    // Decodes the body explicitly as UTF-8 and reads it one char at a time,
                    // keeping any line breaks. Other methods use the readLine variant instead.
                    InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                    while((ch=reader.read())!=-1){
                        json += (char)ch;
                    }
                    Log.i("yj","通过手机号查询是否已经注册json:"+json);
                    // For a JSON object body fastjson returns a JSONObject, which is a Map. An
                    // array or scalar body makes this cast throw ClassCastException, and the catch
                    // turns that into a null result.
                    messages = (Map<String, Object>) JSON.parse(json);
                } catch (Exception e) {
                    // Any failure, whether a malformed URL, an I/O error, an HTTP error status,
                    // bad JSON or the wrong JSON shape, leaves null as the result, the same as the
                    // offline branch.
                    messages=null;
                    e.printStackTrace();
                } finally {
                    // in is still null if the failure happened before getInputStream returned, so
                    // only a stream that was actually opened gets closed. A failure while closing
                    // is only printed and does not change the result.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Returns the shared field, which this call has just set on every path.
            return messages;
    }
    //发送验证码
    public Map<String, Object> SendMessages(String telePhone){
        // Same offline handling as the registration lookup: a toast, then a null result.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                // Numbered log markers show how far a request got: 0 before the URL is built, 1
                // after openConnection, 2 after the stream opened. An error log that follows 1 but
                // not 2 places the failure in connecting or in the HTTP status.
                Log.i("yj", "0");
                // Sends only the phone number to the SendMessages endpoint of the GoodsOwenrReg
                // group, verbatim, and returns the server's JSON object as a Map.
                URL url = new URL(IP+"/GoodsOwenr/GoodsOwenrReg/SendMessages?telePhone="+telePhone);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                // readLine strips line terminators, so the lines are joined without them. Raw line
                // breaks cannot appear inside JSON strings, so the parsed result is unchanged. No
                // charset is named here, so the platform default applies, which on Android is
                // UTF-8.
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "获取验证码json:" + json);
                // The cast succeeds only for a JSON object body. Anything else is caught and
                // returned as null.
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                // Clears the shared field so a stale map from an earlier call is never returned
                // after a failure.
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }

    // 货主登陆注册
    public Map<String, Object> insertGoodsOwenrReg(String telePhone,String password,String content) {
        // Logged before the connectivity check, so this entry appears even when the call ends
        // offline.
        Log.i("yj", "进入货主注册");
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                // Only the password passes through URLEncoder, so characters such as &, = or + in
                // it reach the server as typed. telePhone and content are concatenated verbatim
                // and must already be URL-safe.
                URL url = new URL(IP+"/GoodsOwenr/GoodsOwenrReg/InsertGoodsOwenrReg?telePhone="+telePhone+"&password="+URLEncoder.encode(password,"UTF-8")+"&content="+content);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                in = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "货主注册json:" + json);
                // The map is returned without any of its keys being read. The caller decides from
                // its contents whether registration succeeded.
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }
    //货主登录
    public Map<String,Object> GoodsOwenrLogin(String telephone,String password){

        // Same offline branch: a centered toast and a null result, with no request sent.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // The password is URL-encoded as UTF-8 so that symbols in it survive the query
                // string. The phone number is sent as given.
                URL url = new URL(IP+"/GoodsOwenr/GoodsOwenrReg/GoodsOwenrLogin?telePhone="+telephone+"&password="+URLEncoder.encode(password,"UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                /**
                 * 将输入流转为String
                 * */
                String json = "";
                int ch = -1;
                // Reads as UTF-8 char by char, like GetGoodsOwnerRegByPhone, so the body keeps its
                // line breaks before parsing.
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                while((ch=reader.read())!=-1){
                    json += (char)ch;
                }
                Log.i("yj", "货主登录json:" + json);
                // No keys are checked here. A login failure reported inside the JSON still returns
                // a non-null map, and only transport, parse or shape errors return null.
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }
    /**
     * 获取登录者货主对象
     * */
    public Map<String,Object> GetLogCarOwner(String telephone,String key){
        // Offline handling is the same as in the other Map-returning methods and leaves messages
        // null.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Sends key together with telePhone and returns the parsed object as a generic Map
                // rather than as an entity.
                URL url = new URL(IP+"/GoodsOwenr/GoodsOwenrReg/GetLogCarOwner?telePhone="+telephone+"&key="+key);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                /**
                 * 将输入流转为String
                 * */
                String json = "";
                int ch = -1;
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                while((ch=reader.read())!=-1){
                    json += (char)ch;
                }
                Log.i("yj", "货主登录json:" + json);
                // A non-object body throws ClassCastException on this cast and lands in the catch.
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }


    /**
     * 查询货主信息
     * */
    public HuoZhu getGoodsOwnerByPhone(String telephone,String key){
        // This fresh HuoZhu is replaced on every path: by null when offline or on error, and by
        // the parse result otherwise. Callers therefore never receive this empty instance.
        HuoZhu Item = new HuoZhu();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Item=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Same query shape as GetLogCarOwner, telePhone plus key, but on the
                // GetGoodsOwnerByPhone endpoint and bound to a typed entity.
                URL url = new URL(IP+"/GoodsOwenr/GoodsOwenrReg/GetGoodsOwnerByPhone?telePhone="+telephone+"&key="+key);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                // parseObject below fills HuoZhu from a JSON object. A malformed body throws and
                // is caught, which yields null.
                String json = sb.toString();
                Log.i("yj", "查询货主信息json:" + json);
                // 将json转换成为数据库对象
                Item=JSON.parseObject(json, HuoZhu.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                Item=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return Item;
    }
    /**
     * 货主查询订单
     * 查询有关未接单，在途中，已送达，被抢单的订单
     * @param telephone,key,int pageIndex,String state,int section
     * @return list
     * */
    public List<Goods> getOrderWaitByGoods(String telephone,String key,int pageIndex,String state,int section){
        // The empty list is never returned as it stands. It becomes null offline or on failure, or
        // is replaced by the parsed list.
        List<Goods> list=new ArrayList<Goods>();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            list=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // state is URL-encoded as UTF-8 so that non-ASCII labels such as WAIT survive in
                // the query. A null state makes encode throw NullPointerException, which the catch
                // turns into a null list.
                String param = URLEncoder.encode(state,"UTF-8");
                URL url=null;
                // Example: section -1 with pageIndex 2 gives ...&Wait=<encoded
                // state>&pageIndex=2&pageSize=5. Section 3 gives the same URL with &Section=3
                // inserted before pageIndex.
                if(SECTION == section)
                {
                    // The two URLs differ only in the Section parameter, so any other change has
                    // to be made in both branches.
                    url = new URL(IP+"/Order/GetOrderByGoods?telePhone="+telephone+"&key="+key+"&Wait="+param+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE);
                }
                else
                {
                    url = new URL(IP+"/Order/GetOrderByGoods?telePhone="+telephone+"&key="+key+"&Wait="+param+"&Section="+section+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE);
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                // parseArray yields one Goods per array element, so an empty JSON array gives an
                // empty list. That empty list is distinct from the null returned offline or on
                // failure.
                String json = sb.toString();
                Log.i("yj", "查询货单json:" + json);
                // 将json转换成为数据库对象
                list=JSON.parseArray(json, Goods.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                list=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }
    /**
     * 货主删除订单
     * 根据货单id删除货单
     * @param id
     * @return map
     * */
    public Map<String, Object> deleteGoods(int id){
        // Offline returns null before any request is built, and the id is not touched.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Only the numeric id is sent, with no key, unlike getOrderById and modifyState.
                // An int id needs no encoding.
                URL url = new URL(IP+"/Order/Del?id="+id);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "删除货单json:" + json);
                // The server's reply object is returned as a Map. A non-object body becomes null
                // through the catch.
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }
    /**
     * 货主查询订单(根据货单id)
     * @param id
     * @return item
     * */
    public Goods getOrderById(int id,String key){
        // Replaced on every path, by null or by the parsed Goods, so this empty instance is never
        // returned.
        Goods Item = new Goods();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Item=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // id and key travel as query values. The response must be a single JSON object to
                // fill a Goods, and an array body throws and yields null.
                URL url = new URL(IP+"/Order/GetOrderById?id="+id+"&key="+key);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "查询货单详情json:" + json);
                // 将json转换成为数据库对象
                Item=JSON.parseObject(json, Goods.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                Item=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return Item;
    }
    //改变订单状态
    public Map<String,Object> modifyState(int id,String key,String state,int score){
        // Offline leaves messages null and sends no state change.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // The state label is encoded as UTF-8 before use, and a null state throws here and
                // ends as a null result.
                String param = URLEncoder.encode(state,"UTF-8");
                // score goes out with every state change as a decimal int. Example: id 7, state
                // DELIVERY and score 5 give ?id=7&key=...&state=<encoded>&score=5.
                URL url = new URL(IP+"/Order/ModifyState?id="+id+"&key="+key+"&state="+param+"&score="+score);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "改变货单状态json:" + json);
                // The returned map is not inspected here. Whether the change was applied has to be
                // read from its contents by the caller.
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }
    /**
     * 评价车主
     * 根据车主id查询车主
     * @param id,key
     * @return 车主
     * */
    public CheZhu getCarOwnerRegId(int id,String key){
        // As with the other entity lookups, this instance is always replaced, by null or by the
        // parsed CheZhu.
        CheZhu Item=new CheZhu();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Item=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Looks up a record on the CarOwnerReg GetCarOwnerRegId endpoint by numeric id
                // plus key, and expects a single JSON object back.
                URL url = new URL(IP+"/CarOwner/CarOwnerReg/GetCarOwnerRegId?id="+id+"&key="+key);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "评价车主（查询）json:" + json);
                // 将json转换成为数据库对象
                Item=JSON.parseObject(json, CheZhu.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                Item=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return Item;
    }
    /**
     * 评价车主
     * 新增车主评价
     * @return map
     * */
    public Map<String, Object> insertComment(int carOwnerId,int goodsOwnerId,String key,String content,int grade,int orderid){
        // Offline returns null before the content is encoded, so no comment is sent.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // content is free text, so it is URL-encoded as UTF-8. A null content throws
                // NullPointerException here and the method returns null.
                String param = URLEncoder.encode(content,"UTF-8");
                // grade and orderid are ints formatted in decimal and need no encoding. Only key
                // is concatenated unencoded alongside them.
                URL url = new URL(IP+"/Comment/InsertComment?carOwnerId="+carOwnerId+"&goodsOwnerId="+goodsOwnerId+"&key="+key+"&content="+param+"&grade="+grade+"&orderid="+orderid);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "评价车主（提交）json:" + json);
                // The reply object is returned as a Map without any keys being checked.
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }
    /**
     * Calls the findCommentIsthere endpoint for one car owner, goods owner and order, and returns
     * the reply as an unread Map, or null offline or on failure.
     */
    public Map<String, Object> findCommentIsthere(int carOwnerId,int goodsOwnerId,String key,int orderId){
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // The arguments are renamed on the wire: carOwnerId goes out as carID,
                // goodsOwnerId as goodsID, and orderId as orderid.
                URL url = new URL(IP+"/Comment/findCommentIsthere?carID="+carOwnerId+"&goodsID="+goodsOwnerId+"&key="+key+"&orderid="+orderId);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "判断是否已经评价json:" + json);
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }
    /**
     *
     * 高级搜索
     * @param latitude,longitude,carModel,Province,key,levels,load,pageIndex
     *
     * @return 车辆信息表+车主基本信息List
     * */
    public List<Car> seniorSearch(double latitude,double longitude,String carModel,String Province,String key,String levels,String load,int pageIndex){
        // Becomes null offline or on failure. Otherwise it is replaced by the parsed list, which
        // is empty for an empty JSON array.
        List<Car> list=new ArrayList<Car>();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
            toast = Toast.makeText(context, "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            list=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Collects the optional filters. Each one is appended only when it is non-null and
                // differs from its placeholder value, so a filter left at its placeholder adds no
                // parameter at all.
                StringBuilder params = new StringBuilder();
                // getResources is called on context here, so this branch depends on the instance
                // having been built with a Context.
                if(null != carModel && !context.getResources().getString(R.string.exac_cartype).equals(carModel))
                {
                    Log.i("yj","carModel="+carModel);
                    params.append("&carModel=" + URLEncoder.encode(carModel,"UTF-8"));
                }
                if(null != Province &&  !context.getResources().getString(R.string.exac_province).equals(Province))
                {
                    Log.i("yj","Province="+Province);
                    params.append("&Province=" + URLEncoder.encode(Province,"UTF-8"));
                }
                // levels is compared with a string literal rather than a resource string, and then
                // has to parse as an int. "3" becomes &levles=3, while any other non-numeric text
                // throws NumberFormatException and the whole search returns null.
                if(null != levels && !"请".equals(levels))
                {
                    Log.i("yj","levels="+levels);
                    // The query key is spelled levles exactly as written here, and renaming it
                    // changes what is sent.
                    params.append("&levles=" + Integer.parseInt(levels));
                }
                if(null != load && !context.getResources().getString(R.string.exac_weight).equals(load))
                {
                    Log.i("yj",  "load="+load);
                    params.append("&load=" + URLEncoder.encode(load,"UTF-8"));
                }
                Log.i("yj","param="+params.toString());
                // The logged URL repeats the request expression on the next line, so edit both
                // together to keep the log accurate.
                Log.i("yj","url="+IP+"/CarOwner/CarOwnerReg/SeniorSearch?key="+key+"&latitude="+latitude+"&longitude="+longitude+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE+params.toString());
                // Example with carModel and load left at their placeholders, Province set and
                // levels "2", at pageIndex 1:
                // ...&pageIndex=1&pageSize=5&Province=<encoded>&levles=2. The filters always
                // follow pageSize.
                URL url = new URL(IP+"/CarOwner/CarOwnerReg/SeniorSearch?key="+key+"&latitude="+latitude+"&longitude="+longitude+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE+params.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "高级搜索json:" + json);
                // 将json转换成为数据库对象
                list=JSON.parseArray(json, Car.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                list=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 搜索车辆
     * @param latitude,longitude,Departure,Destination,key,Screening,pageIndex
     * @return 车辆信息表+车主基本信息List
     * */
    public List<Car> findowner(double latitude,double longitude,String Departure,String Destination,String key,String Screening,int pageIndex){
        // Becomes null offline or on failure, or is replaced by the parsed Car list.
        List<Car> list=new ArrayList<Car>();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
            toast = Toast.makeText(context, "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            list=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Departure and Destination are each added only when non-null and URL-encoded as
                // UTF-8, so place names with non-ASCII characters are sent intact.
                StringBuilder params = new StringBuilder();
                if(Departure!=null){
                    params.append("&Departure="+ URLEncoder.encode(Departure,"UTF-8"));
                }
                if(Destination!=null){
                    params.append("&Destination=" +URLEncoder.encode(Destination,"UTF-8"));
                }
                // Unlike the places, Screening is appended without encoding, so its value must
                // already be URL-safe. When Screening is null the parameter is left out entirely.
                String pScreening = "";
                if(Screening!=null){
                    pScreening = "&Screening=" +Screening;
                }
                // Order of the query string: key, position and paging first, then Screening, then
                // Departure and Destination. Example: Screening "1" with only Departure set ends
                // ...&pageSize=5&Screening=1&Departure=<encoded>.
                URL url = new URL(IP+"/CarOwner/CarOwnerReg/Findowner?&key="+key+"&latitude="+latitude+"&longitude="+longitude+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE+pScreening+params.toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "查询货车列表json:" + json);
                // 将json转换成为数据库对象
                list=JSON.parseArray(json, Car.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                list=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }
    /**
     *获取货主每月运输统计
     * @param telephone
     * @param Month
     * @param key
     * @return 订单和对应订单的状态集合
     * */
    public List<Qushi> getShipmentTrends(String key,String telephone,int Month){
        // Arguments arrive in the order key, telephone, Month, which differs from the order listed
        // in the doc comment above. Offline or on failure the result is null.
        List<Qushi> list=new ArrayList<Qushi>();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
            toast = Toast.makeText(context, "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            list=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Month is sent as a decimal int with no range check here, so any int value goes
                // to the server as is.
                URL url = new URL(IP+"/Order/GetShipmentTrends?&key="+key+"&telephone="+telephone+"&Month="+Month);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "查询订单统计json:" + json);
                // 将json转换成为数据库对象
                list=JSON.parseArray(json, Qushi.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                list=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }
    public ScoreInfo getGoodsScore(String key, String telephone,int pageindex){
        // Replaced by null or by the parsed ScoreInfo on every path, so this empty instance never
        // reaches the caller.
        ScoreInfo ScoreList = new ScoreInfo();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
            toast = Toast.makeText(context, "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            ScoreList=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // The page parameter here is spelled pageindex in lowercase, and the page size
                // comes from SPAGESIZE (10) rather than PAGESIZE.
                URL url = new URL(IP+"/Score/GetGoodsScore?&key="+key+"&telephone="+telephone+"&pageindex="+pageindex+"&pageSize="+SPAGESIZE);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", " 查询货主积分json:" + json);
                // 将json转换成为数据库对象
                ScoreList=JSON.parseObject(json, ScoreInfo.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                ScoreList=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ScoreList;
    }
    /**
     * 地图搜索
     * @param key,latitude,longitude,latitude2,longitude2
     * @return 车辆信息+车主基本信息
     * */
    public List<Car> MapFindcar(String key,double latitude,double longitude,double latitude2,double longitude2){
        // Becomes null offline or on failure. Otherwise it holds one Car per element of the
        // returned array.
        List<Car> list=new ArrayList<Car>();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
            toast = Toast.makeText(context, "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            list=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Logs the exact URL that the next line requests, so change both together.
                Log.i("yj",  "URL="+IP+"/CarOwner/CarOwnerReg/MapFindcar?&key="+key+"&latitude="+latitude+"&longitude="+longitude+"&latitude2="+latitude2+"&longitude2="+longitude2);
                // Sends two coordinate pairs. Doubles are formatted by Double.toString, so 30.5
                // appears as 30.5, while a magnitude below 0.001 would appear in exponent form,
                // such as 1.0E-4.
                URL url = new URL(IP+"/CarOwner/CarOwnerReg/MapFindcar?&key="+key+"&latitude="+latitude+"&longitude="+longitude+"&latitude2="+latitude2+"&longitude2="+longitude2);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "地图找车json:" + json);
                // 将json转换成为数据库对象
                list=JSON.parseArray(json, Car.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                list=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 获取货主的审核状态
     * @param telephone,key
     * @return map
     * */
    public Map<String, Object> GetGoodsState(String telephone, String key)
    {
            // The offline branch matches the other Map methods and leaves messages null.
            if (!MyApp.getInstance().isNetworkConnected(context)) {
                if (Looper.myLooper() == null) Looper.prepare();
                toast = Toast.makeText(context, "网络未连接，请检查网络",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                messages=null;
            } else {
                InputStream in = null;
                try {
                    Log.i("yj", "0");
                    // This URL is logged under the tag test rather than yj, so it does not show up
                    // in a filter on the yj tag.
                    Log.i("test",  "URL="+IP+"/GoodsOwenr/GoodsOwenrReg/GetGoodsState?telePhone="+telephone+"&key="+key);
                    URL url = new URL(IP+"/GoodsOwenr/GoodsOwenrReg/GetGoodsState?telePhone="+telephone+"&key="+key);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    Log.i("yj", "1");
                    in = conn.getInputStream();
                    Log.i("yj", "2");
                    // 解析json，将json解析为Map形式的数据，并返回
                    String json = "";
                    int ch = -1;
                    InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                    while((ch=reader.read())!=-1){
                        json += (char)ch;
                    }
                    Log.i("yj","货主的审核状态json:"+json);
                    // A JSON object reply becomes the returned Map, and anything else is caught
                    // and returned as null.
                    messages = (Map<String, Object>) JSON.parse(json);
                } catch (Exception e) {
                    Log.i("yj", "error");
                    messages=null;
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return messages;
    }
    public List<Car> FindOwnerGrabSingle(int orderid,int pageIndex,double latitude,double longitude){
        // Becomes null offline or on failure, or is replaced by the parsed Car list.
        List<Car> list=new ArrayList<Car>();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
            toast = Toast.makeText(context, "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            list=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // The only parameters are the order id, paging with PAGESIZE (5) and the caller's
                // position, with no key. Example: orderid 12 at pageIndex 1 gives
                // ?&orderid=12&pageIndex=1&pageSize=5&latitude=...&longitude=....
                URL url = new URL(IP+"/CarOwnerGrabSingle/FindOwnerGrabSingle?&orderid="+orderid+"&pageIndex="+pageIndex+"&pageSize="+PAGESIZE+"&latitude="+latitude+"&longitude="+longitude);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "通过订单查询被抢json:"+json);
                // 将json转换成为数据库对象
                list=JSON.parseArray(json, Car.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                list=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }
    public List<String> GetApp(int state){
        // Becomes null offline or on failure. Otherwise each array element becomes one String.
        List<String> list=new ArrayList<String>();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
            toast = Toast.makeText(context, "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            list=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // state is the only parameter, sent as a decimal int.
                URL url = new URL(IP+"/AppPicture/GetApp?&state="+state);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "获得首页图片json:"+json);
                // parseArray with String.class turns each array element into a String. An object
                // body throws and yields null.
                list=JSON.parseArray(json, String.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                list=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }
    //忘记密码，发送验证码
    public Map<String, Object> SendMessages2(String telephone){
        // Same offline handling, with messages left null.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Uses the SendMessages endpoint under the UserSet/Users group, a different path
                // from the registration SendMessages method. Only the phone number is sent.
                URL url = new URL(IP+"/UserSet/Users/SendMessages?telePhone="+telephone);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                String json = "";
                int ch = -1;
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                while((ch=reader.read())!=-1){
                    json += (char)ch;
                }
                Log.i("yj", "忘记密码发验证码json:" + json);
                // The reply is returned as a Map without any keys being checked.
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }
    public Map<String,Object> UpadateUserPwd(String telephone,String pwd,String content)
    {
        // Offline returns null before any password is encoded.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // pwd is URL-encoded as UTF-8, while telephone and content are concatenated
                // verbatim and must already be URL-safe.
                URL url = new URL(IP+"/UserSet/Users/UpadateUserPwd?telePhone="+telephone+"&pwd="+URLEncoder.encode(pwd,"UTF-8")+"&content="+content);
                // The log line masks pwd and content with *** while the real request carries them.
                // Keep its path and parameter names in step with the URL above.
                Log.i("yj",  "URL="+IP+"/UserSet/Users/UpadateUserPwd?telePhone="+telephone+"&pwd=***&content=***");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                String json = "";
                int ch = -1;
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                while((ch=reader.read())!=-1){
                    json += (char)ch;
                }
                Log.i("yj", "忘记密码json:" + json);
                // The parsed reply object becomes the result, and a non-object body becomes null.
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }
    /**
     * 查看是否公开发货数据
     * @param telephone
     * @return map
     * */
    public Map<String, Object> QueryPulicData(String telephone){
        // Offline leaves messages null and sends nothing.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Only the phone number is sent, and the reply object comes back as a Map.
                URL url = new URL(IP+"/GoodsOwenr/GoodsOwenrReg/QueryPulicData?telePhone="+telephone);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                String json = "";
                int ch = -1;
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                while((ch=reader.read())!=-1){
                    json += (char)ch;
                }
                Log.i("yj", "查看是否公开数据json:" + json);
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }
    public Map<String, Object> Publicdata(String telephone,boolean state){
        // Same offline branch: a toast and a null result.
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
             toast = Toast.makeText(context, "网络未连接，请检查网络",
                     Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            messages=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // The boolean state is formatted by string concatenation as the literal true or
                // false in the query, for example &state=false.
                URL url = new URL(IP+"/GoodsOwenr/GoodsOwenrReg/Publicdata?telePhone="+telephone+"&state="+state);
                // Mirrors the request URL above and has to change along with it.
                Log.i("yj",  "URL="+IP+"/GoodsOwenr/GoodsOwenrReg/Publicdata?telePhone="+telephone+"&state="+state);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                String json = "";
                int ch = -1;
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                while((ch=reader.read())!=-1){
                    json += (char)ch;
                }
                Log.i("yj", "是否公开发货数据json:" + json);
                messages = (Map<String, Object>) JSON.parse(json);
            } catch (Exception e) {
                Log.i("yj", "error");
                messages=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return messages;
    }

    /*
      评价界面
    */
    public List<CommentInfo> GetCommentBycarPhone(String telephone,int pageIndex){
        // Becomes null offline or on failure, or is replaced by the parsed list.
        List<CommentInfo> list=new ArrayList<CommentInfo>();
        if (!MyApp.getInstance().isNetworkConnected(context)) {
            if (Looper.myLooper() == null) Looper.prepare();
            toast = Toast.makeText(context, "网络未连接，请检查网络",
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            list=null;
        } else {
            InputStream in = null;
            try {
                Log.i("yj", "0");
                // Pages with CPAGESIZE (10). Example: pageIndex 2 gives
                // ?telePhone=...&pageIndex=2&pageSize=10. The phone number is sent as given.
                URL url = new URL(IP+"/Comment/GetCommentBycarPhone?telePhone="+telephone+"&pageIndex="+pageIndex+"&pageSize="+CPAGESIZE);
                Log.i("yj", "URL="+IP+"/Comment/GetCommentBycarPhone?telePhone="+telephone+"&pageIndex="+pageIndex+"&pageSize="+CPAGESIZE);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                Log.i("yj", "1");
                in = conn.getInputStream();
                Log.i("yj", "2");
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer();
                String str = null;
                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                String json = sb.toString();
                Log.i("yj", "查看评价json:" + json);
                // One CommentInfo per array element. An empty array gives an empty list, which is
                // distinct from the null failure result.
                list=JSON.parseArray(json, CommentInfo.class);
            } catch (Exception e) {
                Log.i("yj", "error");
                list=null;
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }
}
