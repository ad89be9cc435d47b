/*
 * Sends outbound HTTP requests through three different clients and wraps the response body in a
 * Result. doPostJson and doGet create a new Apache HttpClient per call and add a random serialNo
 * header plus the caller's headers. They mark the result ok on status 200, and doPostJson also
 * fails it when the JSON body's "result" field is "0". These two rethrow request errors as
 * RuntimeException. The two doPost overloads use Spring's RestTemplate and a plain
 * HttpURLConnection, and report errors through a failed Result instead of throwing.
 */
package com.sylanix.admin.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylanix.admin.module.remote.domain.Result;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * HttpClient工具类
 */
@Component
public class HttpClientUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpClientUtils.class);


    /**
     * post-json数据
     *
     * @param url
     * @param object
     * @return
     */
    public static Result<String> doPostJson(String url, Object object,Map<String, String> headerMap ) {
        Result<String> result = new Result<>();
        // A fresh client is created for every call and closed in the finally block, so no
        // connections are kept between calls.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        String resultString = "";
        try {
            // 创建Http Post请求
            HttpPost httpPost = new HttpPost(url);
            //设置请求header
            httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
            httpPost.setHeader("Accept-Encoding", "");
            httpPost.setHeader("serialNo",UUID.randomUUID().toString());
            // headerMap must not be null because isEmpty is called on it. Caller entries are
            // applied after the defaults, and setHeader replaces a header of the same name, so a
            // caller's Content-Type overrides the one above.
            if(!headerMap.isEmpty()){
                headerMap.forEach(httpPost::setHeader);
            }

            // 初始化请求体
            StringEntity entity = new StringEntity(object + "", ContentType.APPLICATION_JSON);
            httpPost.setEntity(entity);

            // 执行http请求
            response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read and stored before the status is checked, so even a failed result
            // carries the response text.
            String responseData = EntityUtils.toString(response.getEntity(), "utf-8");
            result.setData(responseData);
            if (statusCode == 200) {

                JSONObject json = JSON.parseObject(responseData);

                // Only a 200 body is parsed. Example: {"result":"0","resultMsg":"bad"} gives
                // fail("bad"), and fastjson's getString also maps a numeric 0 to "0". A body with
                // no result field counts as ok. A body that does not parse to a JSON object ends
                // in a RuntimeException from the catch.
                if ("0".equals(json.getString("result"))) {

                    return result.fail(json.getString("resultMsg"));
                }
                return result.ok();
            } else {
                log.warn(resultString);
                return result.fail("");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // The response is closed before the client, on both the success path and the error
            // path.
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                log.error("error={}", e);
                return result.fail(e.getMessage());
            }
            try {
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (IOException e) {
                log.error("error={}", e);
                return result.fail(e.getMessage());
            }
        }
    }

    /**
     * get请求
     *
     * @param url
     * @param paramsList
     * @param headerMap
     * @return
     */
    public static Result<String> doGet(String url, List<NameValuePair> paramsList, Map<String, String> headerMap ) {

        Result<String> result = new Result<String>();
        CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        String resultString = "";
        try {
            // 创建uri
            URI uri = new URIBuilder(url).setParameters(paramsList).build();

            // 创建http GET请求
            HttpGet httpGet = new HttpGet(uri);

            // The fixed headers are set before the caller's, so caller entries with the same name
            // overwrite them.
            httpGet.setHeader("rpcType","http");
            httpGet.setHeader("Accept-Encoding", "deflate");
            httpGet.setHeader("serialNo",UUID.randomUUID().toString());

            if (!headerMap.isEmpty()) {
                for(String key:headerMap.keySet()) {
                    httpGet.setHeader(key,headerMap.get(key));
                }
            }

            // 执行请求
            response = httpClient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            String responseData = EntityUtils.toString(response.getEntity(), "utf-8");
            result.setData(responseData);
            if (statusCode == 200) {
                // Unlike doPostJson, the body is not inspected: any 200 counts as ok.
                return result.ok();
            } else {
                log.warn(resultString);
                return result.fail("");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (response != null) {
                    response.close();
                }
            } catch (IOException e) {
                log.error("error={}", e);
                return result.fail(e.getMessage());
            }
            try {
                if (httpClient != null) {
                    httpClient.close();
                }
            } catch (IOException e) {
                log.error("error={}", e);
                return result.fail(e.getMessage());
            }
        }
    }

    /**
     * post请求
     * @param url 请求url
     * @param data 请求数据
     * @return 请求响应结果
     */
    public static Result<String> doPost(String url,String data){

        Result<String> result = new Result<>();
        try{
            RestTemplate restTemplate = new RestTemplate();
            HttpHeaders requestHeaders = new HttpHeaders();
            MediaType type = MediaType.parseMediaType("application/json");
            requestHeaders.setContentType(type);
            requestHeaders.add("Accept", MediaType.APPLICATION_JSON.toString());
            HttpEntity<String> httpEntity = new HttpEntity<>(data,requestHeaders);
            // RestTemplate's default error handler throws for 4xx and 5xx statuses, so those end
            // up in the catch as a failed result carrying the exception message.
            ResponseEntity<String> response = restTemplate.postForEntity(url,httpEntity,String.class);
            result.ok().setData( response.getBody());
            return result;
        } catch (Exception e){
            log.error("",e);
            return result.fail(e.getMessage());
        }
    }

    /**
     * Posts through a plain HttpURLConnection. header must not be null, and it supplies every
     * request header, since this method adds none of its own.
     */
    public static Result<String> doPost(String url, String params,Map<String, String> header) {

        Result<String> result = new Result<String>();
        InputStreamReader r = null;
        OutputStreamWriter out = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 30000 ms, so both connecting and each read may wait up to 30 seconds before an
            // IOException.
            int timeout = 30000;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            for(String str : header.keySet()){
                conn.setRequestProperty(str, header.get(str));
            }

            // 执行请求
            conn.connect();

            // A null params sends no body. The writer is closed right after writing so the request
            // body is complete before the response is read.
            if (params != null) {
                out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                out.write(params);//发送数据
                out.flush();
                out.close();
            }

            // 获得返回信息
            r = new InputStreamReader(conn.getInputStream(), "UTF-8");
            BufferedReader reader = new BufferedReader(r);
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined without
            // newlines.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return result.setData(sb.toString()).ok();
        } catch (IOException e) {
            log.error("",e);
            return result.fail(e.getMessage());
        } finally {
            // The reader is closed first. The writer was already closed after writing, and closing
            // it a second time has no effect.
            try {
                if (r != null) {
                    r.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                log.error("",e);
                return result.fail(e.getMessage());
            }
        }
    }
}
