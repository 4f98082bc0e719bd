/*
 * Collects integrity values for the app and packs them into an encrypted message. These are an MD5
 * over the files in the local www directory, an MD5 of the signing certificate, and a device UUID.
 * getSignMsg joins them with '+' and the app and web version numbers, then encrypts the result
 * with 3DES using the session token as key. The certificate hash and UUID are cached in static
 * fields after their first successful computation; the file hash is recomputed on every call.
 * getSignRandom encrypts the current time with the token, and getWebVersion reads a stored version
 * string from shared preferences.
 */
package com.zl.mb.start;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zl.mb.application.MyApp;
import com.zl.mb.tools.crypt.CryptTool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

public class AppUtils {

	/**
	 * Null until first derived; after that it is returned without consulting the device again.
	 */
	private static UUID uuid = null;
	private static String signature = null;
	private static String fileMd5Code = null;
	/**
	 * Holds the last successfully encrypted message, which getSignMsg returns again if a later
	 * encryption throws.
	 */
	private static String signMsg = null;

	private static SharedPreferences sp;
	private static SharedPreferences.Editor edit;

	/*所有文件MD5加密*/
	@SuppressLint("SdCardPath") protected static String getFilesMD5Code(Context context) throws IOException {
		String md5code = null;
		if (context == null) {
			md5code = null;
		} else {
			// If hashing the directory throws, this stays null and is passed on as is.
			String everyFileMd5 = null;
			try {
				everyFileMd5 = MD5.md5CodeByEveryFile(getLocalPath(context));//返回所有文件的MD5之和
			} catch (Exception e1) {
				e1.printStackTrace();
			}


			md5code = MD5.md5CodeByString(everyFileMd5);
			MD5.allFilesMd5 = null;
			System.out.println("最终MD5----"+ md5code);

			fileMd5Code = md5code;
		}
		return md5code;
	}

	/*签名信息MD5加密*/
	protected static String getAppSignature(Context context) {
		String signCodeMD5 = null;
		if (context == null) {
			return null;
		} else if (signature == null) {
			try {
				PackageInfo packinfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(),
								PackageManager.GET_SIGNATURES);
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				/* 取得证书的所有信息 */
				X509Certificate cert = (X509Certificate) certFactory
						.generateCertificate(new ByteArrayInputStream(packinfo.signatures[0].toByteArray()));
				// Only signatures[0] is hashed; the certificate is parsed and re-encoded before
				// digesting.
				byte[] bytes = cert.getEncoded();// encoded有 byte[
				// 类型的证书内容
				signCodeMD5 = md5Digest(bytes);
				signature = signCodeMD5;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			signCodeMD5 = signature;
		}
		return signCodeMD5;
	}

	/*根据UUID的方式获得硬件设备唯一地址id*/
	protected static UUID getDeviceUUID(Context context) {
		UUID retUUID = null;
		if (context == null) {
			return null;
		} else if (uuid != null) {
			retUUID = uuid;
		} else {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = null;
			// When getDeviceId returns null, ANDROID_ID is used instead; nameUUIDFromBytes is
			// name-based, so the same id always yields the same UUID.
			String id = tm.getDeviceId();
			if (id != null) {
				tmDevice = "" + id;
			} else {
				tmDevice = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			if (tmDevice != null) {
				uuid = UUID.nameUUIDFromBytes(tmDevice.getBytes());
				Log.e("uuid========",uuid+"");
				PackageInfo info = null;
				try {
					info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String packageName = info.packageName;
				String USER_INFO_SP = packageName+"_USER_INFO_SP";
				sp = context.getSharedPreferences(USER_INFO_SP, Context.MODE_PRIVATE);
				String uuidStr = sp.getString("uuid", "");
				// Writes only when nothing is stored yet; an existing value is neither compared
				// nor replaced, and the UUID returned is the one derived here.
				if(uuidStr.equals("")){
					edit = sp.edit();
					edit.putString("uuid", uuid + "");
					edit.commit();
				}
			}
			retUUID = uuid;
		}
		return retUUID;
	}

	private static String md5Digest(byte[] input) throws IOException {

		// JCA matches algorithm names without regard to case, so "Md5" resolves to MD5.
		MessageDigest messageDigest = getDigest("Md5");
		messageDigest.update(input);
		return getHexString(messageDigest.digest());
	}

	private static String getHexString(byte[] digest) {
		BigInteger bi = new BigInteger(1, digest);
		// Signum 1 reads the bytes as unsigned, and %032x pads with leading zeros, so a 16-byte
		// digest starting 0x0a gives "0a…" with 32 characters rather than 31.
		return String.format("%032x", bi);
	}

	private static MessageDigest getDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Returns the same path as getLocalZipPath: filesDir plus "/www/".
	 */
	public static String getLocalPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/www" +"/";
	}

	public static String getLocalZipPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/www" +"/";
	}

	protected static String getSignMsg(Context context, String token, int androidVersion, int webVersion) {


		String result = null;
		if (context == null) {
			return null;
		} else {
			try {
				// The plaintext has the form fileMd5+certMd5+uuid+androidVersion+webVersion, for
				// example ending "+12+3"; a null part appears as "null". The file hash is
				// recomputed on every call.
				signMsg = CryptTool.ThreeDES.encryptThreeDESECB(token,
						getFilesMD5Code(context) + "+" + getAppSignature(context) + "+"+ getDeviceUUID(context) + "+" + androidVersion + "+" + webVersion);
				Log.d("signMsg=====",signMsg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 加密失败时沿用上一次的签名
			result = signMsg;
		}
		return result;
	}

	protected static String getSignRandom() {
		String result = "";
		try {
			// On failure the empty string is returned.
			result = CryptTool.ThreeDES.encryptThreeDESECB(MyApp.getInstance().TOKEN
					, String.valueOf(System.currentTimeMillis()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected static String getWebVersion(Context ctx) {
		PackageInfo info = null;
		try {
			info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads "version" from the same preferences file where getDeviceUUID stores "uuid", and
		// returns "" when the key is absent.
		String packageName = info.packageName;
		String USER_INFO_SP = packageName + "_USER_INFO_SP";
		return ctx.getSharedPreferences(USER_INFO_SP, Context.MODE_PRIVATE).getString("version", "");
	}
}
