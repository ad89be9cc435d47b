/*
 * Two static helpers post a body to a URL and wrap the reply text in a Result. doPostJson uses
 * Apache HttpClient with a fresh client per call, treats only status 200 as ok and rethrows any
 * failure unchecked. doPost uses HttpURLConnection with caller-supplied headers and 30-second
 * timeouts, and reports I/O failures through r.fail instead of throwing. In both, the response
 * body is stored as the Result data whenever it could be read.
 */
package com.meltadex.admin.common.utils;

import com.meltadex.admin.module.remote.domain.Result;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HttpClientUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpClientUtils.class);

    public static Result<String> doPostJson(String url, Object object) {
        Result<String> r = new Result<>();
        CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        String resultString = "";
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept-Encoding", "");
            httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
            // The object's toString() is sent as the JSON body, so callers pass already serialized
            // JSON or an object whose toString() yields it. A null object becomes the text "null".
            StringEntity entity = new StringEntity(object + "", ContentType.APPLICATION_JSON);
            httpPost.setEntity(entity);
            response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            resultString = EntityUtils.toString(response.getEntity(), "utf-8");
            // The body is stored before the status check, so a failed Result still carries the
            // server's reply for the caller and the warning log.
            r.setData(resultString);
            if (statusCode == 200) {
                return r.ok();
            }else{
               log.warn("status={}, body={}", statusCode, resultString);
                return r.fail("HTTP " + statusCode);
            }
        }catch (Exception e){
            throw  new RuntimeException(e);
        }
        finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                // Only logged: a return here would replace the result or swallow the exception
                // thrown above.
                log.error("error={}", e);
            }
            try {
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (IOException e) {
                log.error("error={}", e);
            }
        }
    }

    /**
     * header must not be null, since every entry is copied onto the request. An empty map adds no
     * properties.
     */
    public static Result<String> doPost(String url, String params, Map<String, String> header) {
        Result<String> r = new Result<>();
        // POST请求
        HttpURLConnection con= null;
        InputStreamReader inputReader = null;
        OutputStreamWriter out = null;
        try {
            URL u = new URL(url);
            con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            // 30,000 ms, applied separately to connecting and to each read.
            int timeout = 1000 * 30;
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);

            for (String k : header.keySet()) {
                con.setRequestProperty(k, header.get(k));
            }
            con.connect();

            // 数据写入
            if (params != null) {
                // Only reached for non-null params; otherwise the POST goes out with no body.
                out = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
                out.write(params);
                // 清空缓冲区,发送数据
                out.flush();
                out.close();
            }

            // For an HTTP error status of 400 or above, getInputStream throws IOException, which
            // the catch turns into a failed Result carrying that message.
            inputReader = new InputStreamReader(con.getInputStream(), "UTF-8");
            BufferedReader reader = new BufferedReader(inputReader);
            String line;
            StringBuffer sb = new StringBuffer();
            // readLine drops line terminators, so a multi-line reply is joined without newlines.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return r.setData(sb.toString()).ok();
        } catch (IOException e) {
            log.error("", e);
            return r.fail(e.getMessage());
        } finally {
            try {
                if (inputReader != null) {
                    inputReader.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                log.error("", e);
                return r.fail(e.getMessage());
            }
        }
    }
}
