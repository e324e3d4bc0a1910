/*
 * Posts a parameter string to a fixed HTTPS endpoint on a new thread, so requestInstance returns
 * at once. The outcome reaches the SDK only through the native Prirotor.setNetContent call. A
 * readable body is passed with code 0, or with -10086 when the status is not 200. Any exception
 * passes -10087 with an empty body.
 */
package com.prirotor.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 网络接口
 */
public class PrirotorNet {
	public void requestInstance(final String params) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				final String address = "https://sdk.vendor.example/sdk-init/init2";
				HttpsURLConnection con = null;
				InputStream is = null;
				try {
					URL url = new URL(address);
					con = (HttpsURLConnection) url.openConnection();
					// Redirects are not followed, so a 3xx answer reaches the status check below
					// instead of causing a second request.
					con.setInstanceFollowRedirects(false);
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					con.setRequestMethod("POST");
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					con.setRequestProperty("Accept-Encoding", "gzip");
					con.setSSLSocketFactory(getDefaultSSLSocketFactory());
					PrintWriter pw = new PrintWriter(con.getOutputStream());
					pw.print(params);
					pw.flush();
					pw.close();
					// For a status of 400 or more getInputStream throws, so those answers take the
					// exception path and report -10087 rather than -10086.
					int responseCode = con.getResponseCode();
					is = con.getInputStream();
					if (null != is) {
						InputStreamReader isr = new InputStreamReader(is, "utf-8");
						BufferedReader buffLine = new BufferedReader(isr);
						StringBuffer contentRcv = new StringBuffer();
						String readLine = null;
						// readLine drops line breaks, so a multi-line body arrives joined into one
						// string.
						while (null != (readLine = buffLine.readLine())) {
							contentRcv.append(readLine);
						}
						buffLine.close();
						int rc = 0;
						if (responseCode != 200)
							rc = -10086;
						Prirotor.setNetContent(rc, contentRcv.toString());
					}
				} catch (Exception e) {
					Log.w("audio-sdk", e.getMessage());
					Prirotor.setNetContent(-10087, "");
				} finally {
					if (null != is) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (null != con) {
						con.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * 使用系统默认的证书校验
	 */
	private SSLSocketFactory getDefaultSSLSocketFactory() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random source make the context use the
			// platform defaults, so certificates are checked against the system trust store.
			sc.init(null, null, null);
			return sc.getSocketFactory();

		} catch (GeneralSecurityException e) {
			throw new AssertionError(); // The system has no TLS. Just give up.
		}
	}
}
