/*
 * Sends GET, POST, PUT and DELETE requests to a server base URL through one Apache HttpClient and
 * exposes the outcome of the most recent request. The public methods build a relative path of the
 * form res/id? followed by &name=value pairs. When the instance was built with credentials, they
 * also append signature parameters through auth. They then hand the path to a private verb method,
 * which prepends mServer, escapes spaces and executes the request. Each private verb method first
 * clears mTimeout, mHttpResponse and mError, so these fields describe only the latest request;
 * callers then read the result through getResponseString or getResponseJSONObject, getError and
 * isTimeout.
 */
package com.evvenex.u.http;

import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.evvenex.u.common.MsgDigest;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Rest {
    /**
     * Shared by every request of this instance; its connect and read timeouts are fixed in the
     * constructors.
     */
    private HttpClient mHttpClient;
    /**
     * Response of the latest request, or null when that request threw; cleared before each
     * request.
     */
    private HttpResponse mHttpResponse;
    // 服务器地址,可由系统属性 rest.server 指定
    public static final String SERVER = System.getProperty("rest.server", "http://rest.api-host.example/");
    private String mServer = SERVER;
    /**
     * Message of the last exception from a request, a body read or JSON parsing; null after a
     * request that completed.
     */
    private String mError;
    /**
     * True only when the latest request ended with ConnectTimeoutException or
     * SocketTimeoutException.
     */
    private boolean mTimeout;
    /**
     * Requests do not clear this, so it keeps the text of an earlier response until
     * getResponseString succeeds again.
     */
    private String mResponseString = null;
    /**
     * Decides whether get, post and put sign their paths; delete does nothing while this is false.
     */
    private Boolean mNeedAuth = false;

    private String mUid = null;
    /**
     * Used only as the secret inside the MD5 signature in auth; it is never placed in a URL.
     */
    private String mPk = null;

    /**
     * Unsigned client: 5000 ms to connect, 8000 ms of socket inactivity before a read times out.
     */
    public Rest() {
        mNeedAuth = false;

        // 超时时间
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 8000);

        mHttpClient = new DefaultHttpClient(httpParams);
    }

    /**
     * Signed client; auth calls isEmpty on both values, so they must not be null.
     */
    public Rest(String uid, String pk) {
        mNeedAuth = true;
        mUid = uid;
        mPk = pk;

        //参数配置
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 8000);

        //实例化HttpClient
        mHttpClient = new DefaultHttpClient(httpParams);
    }

    // httpclient get请求
    private void get(String query) {
        mTimeout = false;
        mHttpResponse = null;
        mError = null;

        try {
            // Only spaces are escaped here; every other character must already be encoded by the
            // caller, e.g. "user?q=a b" becomes "user?q=a%20b".
            String url = mServer + query.replaceAll(" ", "%20");
            HttpGet httpGet = new HttpGet(url);
            mHttpResponse = mHttpClient.execute(httpGet);
        } catch (UnsupportedEncodingException e) {
            mError = e.getMessage();
        } catch (ClientProtocolException e) {
            mError = e.getMessage();
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            mError = e.getMessage();
            mTimeout = true;
        } catch (IOException e) {
            mError = e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            mError = e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * httpclient post请求
     *
     * @param resource
     * @param data
     */
    private void post(String resource, ArrayList<NameValuePair> data) {
        mTimeout = false;
        mHttpResponse = null;
        mError = null;
        try {
            HttpPost mHttpPost = new HttpPost(mServer + resource.replaceAll(" ", "%20"));
            // With null data the POST carries no body.
            if (data != null)
                mHttpPost.setEntity(new UrlEncodedFormEntity(data));
            mHttpResponse = mHttpClient.execute(mHttpPost);
        } catch (UnsupportedEncodingException e) {
            mError = e.getMessage();
        } catch (ClientProtocolException e) {
            mError = e.getMessage();
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            mError = e.getMessage();
            mTimeout = true;
        } catch (IOException e) {
            mError = e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            mError = e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * put请求，支持查询字符串
     *
     * @param resource
     * @param data
     */
    private void put(String resource, ArrayList<NameValuePair> data) {
        mTimeout = false;
        mHttpResponse = null;
        mError = null;
        try {
            HttpPut httpPut = new HttpPut(mServer + resource.replaceAll(" ", "%20"));
            // With null data the PUT carries no body.
            if (data != null) {
                httpPut.setEntity(new UrlEncodedFormEntity(data));
            }
            mHttpResponse = mHttpClient.execute(httpPut);
        } catch (UnsupportedEncodingException e) {
            mError = e.getMessage();
        } catch (ClientProtocolException e) {
            mError = e.getMessage();
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            mError = e.getMessage();
            mTimeout = true;
        } catch (IOException e) {
            mError = e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            mError = e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * httpclient delete请求
     *
     * @param query 查询字符串
     */
    private void delete(String query) {
        mTimeout = false;
        mHttpResponse = null;
        mError = null;
        try {
            // The path is built the same way as in get, so the same encoding rules apply.
            HttpDelete httpDelete = new HttpDelete(mServer + query.replaceAll(" ", "%20"));
            mHttpResponse = mHttpClient.execute(httpDelete);
        } catch (UnsupportedEncodingException e) {
            mError = e.getMessage();
        } catch (ClientProtocolException e) {
            mError = e.getMessage();
        } catch (ConnectTimeoutException | SocketTimeoutException e) {
            mError = e.getMessage();
            mTimeout = true;
        } catch (IOException e) {
            mError = e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            mError = e.getMessage();
            e.printStackTrace();
        }
    }

    //附加验证数据
    private String auth(String res, String id, String payload) {
        // Signs only when both uid and key are non-empty; otherwise it returns null and the
        // callers use that null as their path.
        if (!mUid.isEmpty() && !mPk.isEmpty()) {
            // The same millisecond timestamp goes into the hash and into the t parameter.
            Long time = System.currentTimeMillis();

            if (payload == null)
                payload = "";

            if (id == null)
                id = "";

            // 签名 = MD5(私钥 + id + 时间戳 + payload)
            String k = MsgDigest.MD5(mPk + id + time.toString() + payload);
            // The builders end res with "?" or with pairs, so the result looks like
            // "user/7?&a=1&t=1000&k=...&uid=u".
            return res + "&t=" + time + "&k=" + k + "&uid=" + mUid;
        }
        return null;
    }

    //将要以POST方式发送的数据转换为字符串
    private String toString(ArrayList<NameValuePair> data) {
        // Each pair becomes &name=value with no encoding and a leading & even for the first, e.g.
        // [(a,1),(b,2)] gives "&a=1&b=2"; null or empty data gives "".
        String str = "";
        if (data == null)
            return str;

        Iterator<NameValuePair> itr = data.iterator();
        while (itr.hasNext()) {
            NameValuePair item = itr.next();
            str += "&" + item.getName() + "=" + item.getValue();
        }
        return str;
    }

    /**
     * 用户登录请求
     */
    public void login(String res, String account, String password, String dtype, String imei) {
        // Returns without sending, so mHttpResponse and mError still hold the previous request's
        // values.
        if (account == null || password == null)
            return;

        //+time+k
        String res_url = res + "?account=" + Uri.encode(account) + "&device=" + dtype + "&imei=" + imei;
        Long time = System.currentTimeMillis();
        // k is the MD5 of the password's MD5 followed by the timestamp, so the password itself
        // never appears in the URL.
        String k = MsgDigest.MD5(MsgDigest.MD5(password) + time.toString());
        // Login builds its own t and k and never calls auth, so it works whether or not the
        // instance has credentials.
        String unencoded = res_url + "&t=" + time.toString() + "&k=" + k;
        get(unencoded);
    }

    /**
     * http get请求
     * <p/>
     * @param res       资源，如 user、product
     * @param id        数据id
     * @param parameter 查询参数，需自行处理编码问题
     */
    public void get(String res, String id, ArrayList<NameValuePair> parameter) {
        // Skipped without resetting state, like login's guard.
        if (res == null || res.isEmpty())
            return;

        String url;

        // 按id提取
        if (id != null)
            url = res + "/" + id + "?";
        else
            url = res + "?";

        // 提取内容
        if (parameter != null) {
            url += toString(parameter);
        }

        // 需要认证时附加验证数据
        if (mNeedAuth) {
            // GET is signed with an empty payload, so only key, id and time enter the hash.
            url = auth(url, id, null);
        }

        get(url);
    }

    /**
     * Post方法
     *
     * @param res       资源名称
     * @param id        数据id
     * @param parameter 参数
     * @param post      参数（以post方式提交）
     */
    public void post(String res, String id, ArrayList<NameValuePair> parameter, ArrayList<NameValuePair> post) {
        if (res == null || res.isEmpty())
            return;

        String url;

        // 按id提取
        if (id != null)
            url = res + "/" + id + "?";
        else
            url = res + "?";

        if (parameter != null) {
            url += toString(parameter);
        }

        if (mNeedAuth) {
            try {
                // Base64.DEFAULT wraps long output with line breaks, and that exact string, breaks
                // included, is both hashed and sent.
                String payload = Base64.encodeToString(toString(post).getBytes("UTF-8"), Base64.DEFAULT);
                url = auth(url, id, payload);

                // When signed, the form fields are replaced by one field named payload; unsigned
                // requests send the pairs as form fields.
                post = new ArrayList<NameValuePair>();
                post.add(new BasicNameValuePair("payload", payload));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        post(url, post);
    }

    /**
     * put方法
     *
     * @param res       资源名称
     * @param id        数据id
     * @param parameter 参数
     * @param put       参数（以put方式提交）
     */
    public void put(String res, String id, ArrayList<NameValuePair> parameter, ArrayList<NameValuePair> put) {
        if (res == null || res.isEmpty())
            return;

        String url;

        // 按id提取
        if (id != null)
            url = res + "/" + id + "?";
        else
            url = res + "?";

        if (parameter != null) {
            url += toString(parameter);
        }

        if (mNeedAuth) {
            try {
                // Same signing and payload replacement as post.
                String payload = Base64.encodeToString(toString(put).getBytes("UTF-8"), Base64.DEFAULT);
                url = auth(url, id, payload);

                put = new ArrayList<NameValuePair>();
                put.add(new BasicNameValuePair("payload", payload));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        put(url, put);
    }

    /**
     * 上传图片方法
     *
     * @param res
     * @param id
     * @param parameter
     * @param put
     */
    public void putPhotoDebugger(String res, String id, ArrayList<NameValuePair> parameter, ArrayList<NameValuePair> put) {
        if (res == null || res.isEmpty())
            return;

        String url;

        // 按id提取
        if (id != null)
            url = res + "/" + id + "?";
        else
            url = res + "?";

        if (parameter != null) {
            url += toString(parameter);
        }

        String filedata = "";
        if (mNeedAuth) {
            // Read only when signing; the file path is fixed under external storage.
            String linshi = Environment.getExternalStorageDirectory() + "/1.data";
            try (FileInputStream data = new FileInputStream(linshi)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] transfer_buffer = new byte[1024];
                int read = 0;
                while ((read = data.read(transfer_buffer)) >= 0) {
                    bos.write(transfer_buffer, 0, read);
                }
                filedata = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 文件内容未被使用，payload 取 put 参数
            filedata = toString(put);

            // Unlike put, the payload here is the plain &name=value string, without Base64.
            url = auth(url, id, filedata);

            put = new ArrayList<NameValuePair>();
            // As in put, the form body becomes a single payload field.
            put.add(new BasicNameValuePair("payload", filedata));
        }

        put(url, put);
    }

    /**
     * delete方法，有验证
     *
     * @param res       资源名称
     * @param id        数据id
     * @param parameter 参数
     */
    public void delete(String res, String id, ArrayList<NameValuePair> parameter) {
        // delete requires the id and authentication
        if (id == null || id.isEmpty() || res.isEmpty() || !mNeedAuth)
            return;

        // url structure
        String url = res + "/" + id + "?";
        // Parameters follow the "?" exactly as in get.
        if (parameter != null) {
            url += toString(parameter);
        }

        // Always signed, since the guard above returns when mNeedAuth is false.
        url = auth(url, id, null);

        delete(url);
    }

    //获取错误信息
    public String getError() {
        return mError;
    }

    //返回字符串
    public String getResponseString() {
        // Null when the latest request threw or was never sent.
        if (mHttpResponse == null)
            return null;

        HttpEntity httpEntity = mHttpResponse.getEntity();
        try (InputStream is = httpEntity.getContent()) {
            // Each line gets "\n" appended, so a body without a trailing newline gains one and
            // "\r\n" endings become "\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            // Cached so getResponseText can return it without touching the response again.
            mResponseString = sb.toString();
            return mResponseString;
        } catch (Exception e) {
            // On a read failure it returns null and mResponseString keeps its earlier value.
            mError = e.getMessage();
            Log.e("DT Rest", "Response string buffer error. " + e.getMessage());
        }
        return null;
    }

    //返回json对象
    public JSONObject getResponseJSONObject() {
        //调用以上函数，转换为字符串
        String json = getResponseString();
        if (json != null) {
            try {
                // The body must be a JSON object; an array or plain text throws JSONException,
                // which sets mError and yields null.
                return new JSONObject(json);
            } catch (JSONException e) {
                mError = e.getMessage();
                e.printStackTrace();
            }
        }
        return null;
    }

    //返回上次读取的响应字符串
    public String getResponseText() {
        // Never reads the network; null until getResponseString has succeeded once.
        return mResponseString;
    }

    //判断是否为超时
    public boolean isTimeout() {
        // Reflects only the latest request, since each verb method clears the flag first.
        return mTimeout;
    }
}
