/*
 * Fetches a URL with a plain URLConnection and returns the body as one UTF-8 string. Lines are
 * joined without separators, so the response's line breaks are lost.
 */
package com.xy.common.xysdk.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {
    /**
     * Never throws and never returns null: errors are printed, and the method returns whatever was
     * read before the failure, or "" if nothing was read.
     */
    public static String fetchUrlContent(String urlStr) {
        String content = "";
        BufferedReader in = null;
        try {
            URL realUrl = new URL(urlStr);
            // 打开和URL之间的连接
            URLConnection connection = realUrl.openConnection();
            // 设置通用的请求属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // Connecting and reading each wait at most 10 seconds, since the values are
            // milliseconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            // 建立实际的连接
            connection.connect();
            // 定义 BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"utf-8"));
            String line;
            while ((line = in.readLine()) != null) {
                content += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return content;
    }
}
