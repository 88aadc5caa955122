/*
 * Signs and encrypts JSON payloads, posts them to the config, event-track and user-registry
 * endpoints, then checks and decrypts the reply. post makes a fresh nonce for each request.
 * encryptBody encrypts the payload with that nonce and wraps the nonce with RSA, and hmacMd5 signs
 * the framed bytes with the secret. responseCallback checks the reply signature with the same
 * secret and decodes the reply with the same nonce. uploadLog and identifyUser run post inside an
 * ApiTask and report through dispatchResult, while fetchConfig calls post directly. setCredentials
 * must run before any request, because appKey and secret feed the headers and both signatures.
 */
package com.mob.analysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.mob.analysdk.AnalySDK;
import com.mob.analysdk.storage.SdkPrefs;
import com.mob.analysdk.webs.ResultDispatcher;
import com.mob.analysdk.webs.ServiceResultSerlet;
import com.mob.tools.network.HttpConnection;
import com.mob.tools.network.HttpResponseCallback;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.MobRSA;
import com.mob.tools.utils.UIHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ApiClient {
	private Context context;
	private String appKey;
	/**
	 * Key for the HMAC-MD5 over both the request body and the response body; it is never sent,
	 * only appKey goes into a header.
	 */
	private String secret;
	private SdkPrefs prefs;
	private DeviceHelper device;
	private NetworkHelper network;
	private Hashon json;
	private String baseUrl;
	private String userAgent;

	public ApiClient(Context context) {
		this.context = context;
		json = new Hashon();
		prefs = SdkPrefs.getInstance(context);
		device = DeviceHelper.getInstance(context);
		network = new NetworkHelper();
		// Built once from device and app info, in the form AnalySDK/<tag>
		// (Android;<osName>/<osInt>) <maker>/<model> <appName>/<package>/<versionName>.
		userAgent = "AnalySDK/" + AnalySDK.sdkTag + " (" + "Android" + ";" + device.getOSVersionName() + "/" + device.getOSVersionInt()
				+ ") " + device.getManufacturer() + "/" + device.getModel() + " " + device.getAppName() + "/" + context.getPackageName()
				+ "/" + device.getAppVersionName();
		// Fixed root; each endpoint method appends its own path to it.
		baseUrl = "http://api.events.example:80";
	}
	
	public void setCredentials(String appKey, String secret) {
		this.appKey = appKey;
		this.secret = secret;
	}
	
	// 获取配置信息
	private String configUrl() {
		return baseUrl + "/sdk/config";
	}
	
	public HashMap<String, Object> fetchConfig() {
		try {
			HashMap<String, Object> result = post(null, configUrl(), false);
			// A null result and an empty map are both reported as null, so callers test only one
			// case.
			if (result != null && result.size() > 0) {
				return result;
			} else {
				return null;
			}
		} catch (Throwable t) {
			SdkLogger.getLogger().i(t);
			// Status errors from responseCallback are thrown with a JSON message holding error and
			// status, so parsing the message hands that map back to the caller.
			return new Hashon().fromJson(t.getMessage());
		}
	}
	
	// 上传事件
	private String trackUrl() {
		return baseUrl + "/sdk/event/track";
	}
	
	public void uploadLog(String jsonStr, boolean isCompress, ResultCallback cb, ServiceResultSerlet resultSerlet) {
		new ApiTask("uploadLog") {
			
			@Override
			protected void doTask() {
				// When isCompress is true, jsonStr must be Base64 text, because encryptBody
				// decodes it to bytes before encrypting.
				HashMap<String, Object> result = post(jsonStr, trackUrl(), isCompress);
				if (result != null && result.containsKey("code")) {
					// Compares the text form of code, so the reply may hold it as a number or as a
					// string.
					if ("200".equals(String.valueOf(result.get("code")))) {
						dispatchResult(1, null, cb);
						return;
					} else {
						// A non-200 code is also passed to ResultDispatcher, which turns the error
						// text into a code for resultSerlet. Control then falls through to the
						// failure dispatch below, so cb still gets a failure.
						String code = ResultDispatcher.parseCode((String) result.get("error"));
						ResultDispatcher.getInstance().setCallback(resultSerlet).dispatchCode(code);
					}
				}
				// A failure carries the whole reply map, serialized, as the Throwable message.
				dispatchResult(0, new Throwable(json.fromHashMap(result)), cb);
			}
			
			@Override
			protected void onError(Throwable t) {
				// A throwable from the task reaches cb as a failure, the same way a rejected reply
				// does.
				dispatchResult(0, t, cb);
			}
		}.start();
	}
	
	// 用户分析
	private String registryUrl() {
		return baseUrl + "/sdk/user/registry";
	}
	
	public void identifyUser(String userInfo, ResultCallback cb) {
		new ApiTask("identifyUser") {
			
			@Override
			protected void doTask() {
				// Unlike uploadLog, a non-200 code goes straight to the failure dispatch, with no
				// ResultDispatcher step.
				HashMap<String, Object> result = post(userInfo, registryUrl(), false);
				if (result != null && result.containsKey("code")) {
					if ("200".equals(String.valueOf(result.get("code")))) {
						dispatchResult(1, null, cb);
						return;
					}
				}
				dispatchResult(0, new Throwable(json.fromHashMap(result)), cb);
			}
			
			@Override
			protected void onError(Throwable t) {
				dispatchResult(0, t, cb);
			}
			
		}.start();
	}
	
	/**
	 * Wraps the outcome in a Message, with arg1 set to 1 for success or 0 for failure and obj
	 * holding the payload, and passes it with cb to UIHandler. ResultCallback.handleMessage reads
	 * those same two fields. A failure must carry a Throwable, because both this method and
	 * handleMessage cast obj to one.
	 */
	private static void dispatchResult(int responseCode, Object res, Handler.Callback cb) {
		/* res in FAILURE case must be Throwable object */
		if (responseCode == 0 && res != null) {
			final Throwable t = (Throwable) res;
			SdkLogger.getLogger().i(t);
			if (cb == null) {
				SdkLogger.getLogger().d("=====================");
				SdkLogger.getLogger().d("throwResult catches error but callback param is null");
				SdkLogger.getLogger().d("=====================");
				return;
			}
		}

		// A success with no callback is dropped silently; only failures log the missing callback
		// above.
		if (cb == null) {
			return;
		}

		Message msg = new Message();
		msg.arg1 = responseCode;
		msg.obj = res;
		UIHandler.sendMessage(msg, cb);
	}
	
	/**
	 * The nonce must exist before encryptBody and responseCallback run, because the same bytes
	 * encrypt the request and decrypt the reply. The returned map is parsed from whatever the
	 * callback has appended to response by the time httpPost returns; if the reply signature
	 * fails, response stays empty.
	 */
	private HashMap<String, Object> post(String jsonStr, String url, boolean isCompress) {
		// response 回调字符串
		final StringBuilder response = new StringBuilder();
		// nonce 随机字节数字
		byte[] nonceBytes = randomNonce();
		// body 实体数据字节数字
		byte[] bodyBytes = encryptBody(nonceBytes, jsonStr, isCompress);
		// sign 签名
		String sign = Data.byteToHex(hmacMd5(bodyBytes, secret)).toUpperCase();
		// 访问事件返回回调函数
		HttpResponseCallback callback = responseCallback(response, nonceBytes);
		
		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		// header
		headers.add(new KVPair<String>("ak", this.appKey));
		headers.add(new KVPair<String>("sign", sign));
		headers.add(new KVPair<String>("User-Agent", userAgent));
		headers.add(new KVPair<String>("zip", isCompress ? "y" : "n"));
		// Equals the framed size: 4 + wrapped nonce + 4 + encrypted payload. For example, a
		// 64-byte wrapped nonce and a 48-byte payload give 120.
		headers.add(new KVPair<String>("Content-Length", String.valueOf(bodyBytes.length)));
		NetworkHelper.NetworkTimeOut networkTimeOut = new NetworkHelper.NetworkTimeOut();
		networkTimeOut.readTimout = 30 * 1000;
		networkTimeOut.connectionTimeout = 30 * 1000;
		network.httpPost(url, null, bodyBytes, headers, 0, callback, networkTimeOut);

		return json.fromJson(response.toString());
	}
	
	// 摘要
	private static byte[] hmacMd5(byte[] value, String keyString) {
		try {
			SecretKey key = new SecretKeySpec(keyString.getBytes(), "HmacMD5");
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);
			return mac.doFinal(value);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	// 实体
	private static byte[] encryptBody(byte[] nonceBytes, String json, boolean isCompress) {
		try {
			byte[] encryptBody = null;
			if(isCompress) {
				encryptBody = Data.AES128Encode(nonceBytes, Base64.decode(json,Base64.NO_WRAP));
			} else {
				encryptBody = Data.AES128Encode(nonceBytes, json);
			}
			int rsaKeylen = 512;
			String modulus = "fb780ebd30d29ee01e078a910afcf1fc72779f759ada0ba6d469627256b39607";
			String publicExponent = "258b59eab759dfc1a12c9a81124102fcdcf04a4230e5e9ef99cee8f4e45279aa48482bde9ee92389a8fb1f3b95c228827a2f01a3547c66a399b11022d0d9b55f";
			MobRSA rsa = new MobRSA(rsaKeylen);
			byte[] nonceEncryptBytes = rsa.encode(nonceBytes, new BigInteger(modulus, 16), new BigInteger(publicExponent, 16));
			
			// 组装字节数字
			ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(bodyStream);
			dataStream.writeInt(nonceEncryptBytes.length);
			dataStream.write(nonceEncryptBytes);
			if(encryptBody != null) {
				dataStream.writeInt(encryptBody.length);
				dataStream.write(encryptBody);
			}
			dataStream.flush();
			dataStream.close();
			byte[] bodyBytes = bodyStream.toByteArray();
			return bodyBytes;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * Two random longs written big-endian give exactly 16 bytes. post makes a new nonce for every
	 * request and uses it both to encrypt the request and to decrypt the reply.
	 */
	private byte[] randomNonce() {
		try {
			SecureRandom random = new SecureRandom();
			ByteArrayOutputStream nonceStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(nonceStream);
			dataStream.writeLong(random.nextLong());
			dataStream.writeLong(random.nextLong());
			dataStream.flush();
			dataStream.close();
			byte[] nonceBytes = nonceStream.toByteArray();
			return nonceBytes;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * Fills response only for a reply whose signature matches; status errors are thrown instead.
	 */
	private HttpResponseCallback responseCallback(final StringBuilder response, final byte[] nonceBytes) {
		// 访问事件返回回调函数
		HttpResponseCallback callback = new HttpResponseCallback() {
			@Override
			public void onResponse(HttpConnection connection) {
				try {
					int code = connection.getResponseCode();
					// In effect any status of 300 or more. For example, 404 takes this branch,
					// while 204 goes to the signature branch.
					if (code != 200 && code >= 300) {
						StringBuilder errorDescription = new StringBuilder();
						InputStreamReader inputStreamReader = new InputStreamReader(connection.getErrorStream(), Charset.forName("utf-8"));
						BufferedReader reader = new BufferedReader(inputStreamReader);
						String line = reader.readLine();
						while (line != null) {
							if (errorDescription.length() > 0) {
								errorDescription.append('\n');
							}
							errorDescription.append(line);
							line = reader.readLine();
						}
						reader.close();
						HashMap<String, Object> error = new HashMap<String, Object>();
						error.put("error", errorDescription.toString());
						error.put("status", code);
						// The thrown message is JSON with error and status, which fetchConfig
						// parses back into a map.
						throw new Throwable(new Hashon().fromHashMap(error));
					}
					else {
						// 读取响应签名
						String returnHash = null;
						// Only the first sign header value is used. If the header is absent,
						// returnHash stays null and the check below fails.
						List<String> list = connection.getHeaderFields().get("sign");
						if (list != null) {
							if (list.size() > 0) {
								returnHash = list.get(0);
							}
						}

						// 读取响应体并校验签名
						int count = 0;
						ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						while (-1 != (count = connection.getInputStream().read(buffer))) {
							arrayStream.write(buffer, 0, count);
						}
						byte[] encrypted = arrayStream.toByteArray();
						// The HMAC covers the encrypted bytes, so the check runs before any
						// decryption.
						byte[] hmacMd5 = hmacMd5(encrypted, secret);
						String hashString = Data.byteToHex(hmacMd5).toUpperCase();

						// On a mismatch nothing is appended, so post sees an empty response.
						if (hashString.equals(returnHash)) {
							byte[] body = Data.AES128Decode(nonceBytes, encrypted);
							String res = new String(body, "utf-8");
							response.append(res);
							SdkLogger.getLogger().d("response == " + response.toString());
						}
					}
				} catch (Throwable t) {
					throw rethrow(t);
				}
			}
		};
		return callback;
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T lets any Throwable, checked or not, propagate without a throws
		// clause. It never returns normally; the RuntimeException return type lets callers write
		// throw rethrow(t).
		throw (T) thrown;
	}
}
