/*
 * Collects device facts for the app, such as the device ID, a hashed unique ID, the client
 * version, hashed account names, CPU features, GPU type, board platform and screen size bucket.
 * initialize(context) fills the static cache, and the matching no-argument getters return those
 * cached fields, which hold their start values until initialize runs. Hardware probes read text
 * files under /proc, /system and /sys through getTextFileLines. getCPUFeatures and
 * getBoardPlatform cache their own results, and getBoardPlatform builds on getGPUType,
 * getCPUFeatures and the native getProperty.
 */
package com.galsario.remote.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import com.galsario.remote.net.NetworkHelper;
import com.galsario.remote.security.Coder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class SystemInfo {
	public static final String TAG = "IRISMain";
	public static final boolean DEBUG = false;

	/**
	 * These fields are filled only by initialize, so they stay null until it has been called.
	 */
	private static String mDeviceID = null;
	private static String mClientVer = null;
	private static String mUUID = null;
	private static String[] mMarketAccount = null;
	private static String mPackageName = null;

	/**
	 * Copied into the last slot of the market account array when initialize runs, so
	 * setAmazonAccount has to be called before initialize for the account to appear there.
	 */
	private static String mAmazonAccount = "";
	private static int mDeviceType = -1; // invalid
	/**
	 * A bitmask of CPUFeature flags. 0 means either not yet computed or no known feature found.
	 */
	private static int mCPUFeatures = 0;
	
	/**
	 * Every real GPU type lies strictly between GPU_TYPE_MIN and GPU_TYPE_MAX. The board platform
	 * codes below follow the same pattern.
	 */
	public static final int GPU_TYPE_MIN = 0;
	public static final int GPU_TYPE_UNKNOWN = GPU_TYPE_MIN + 1;
	public static final int GPU_TYPE_TEGRA = GPU_TYPE_MIN + 2;
	public static final int GPU_TYPE_POWERVR = GPU_TYPE_MIN + 3;
	public static final int GPU_TYPE_MALI = GPU_TYPE_MIN + 4;
	public static final int GPU_TYPE_ADRENO = GPU_TYPE_MIN + 5;
	public static final int GPU_TYPE_MAX = GPU_TYPE_MIN + 6;
	
	public static final int BOARD_PLATFORM_MIN = 0;
	public static final int BOARD_PLATFORM_UNKNOWN = BOARD_PLATFORM_MIN + 1;
	public static final int BOARD_PLATFORM_TEGRA2 = BOARD_PLATFORM_MIN + 2;
	public static final int BOARD_PLATFORM_TEGRA3 = BOARD_PLATFORM_MIN + 3;
	public static final int BOARD_PLATFORM_EXYNOS4 = BOARD_PLATFORM_MIN + 4;
	public static final int BOARD_PLATFORM_ATOM = BOARD_PLATFORM_MIN + 5;
	public static final int BOARD_PLATFORM_SNAPDRAGON = BOARD_PLATFORM_MIN + 6;
	public static final int BOARD_PLATFORM_OMAP4 = BOARD_PLATFORM_MIN + 7;
	public static final int BOARD_PLATFORM_MAX = BOARD_PLATFORM_MIN + 8;

	
	/**
	 * Smallest-width thresholds in dp, which getScreenSizeInDP uses as buckets.
	 */
	public static final int SCREEN_TYPE_UNKNOWN = 0;
	public static final int SCREEN_TYPE_3INCH = 320;
	public static final int SCREEN_TYPE_5INCH = 480;
	public static final int SCREEN_TYPE_7INCH = 600;
	public static final int SCREEN_TYPE_10INCH = 720;
	
	/**
	 * Bit flags that are ORed together into mCPUFeatures.
	 */
	public static class CPUFeature {
		public static int VFPV3 = 1 << 0;
		public static int NEON = 1 << 1;
	}
	
	/**
	 * getDeviceType(Context) produces only HANDSET or TABLET.
	 */
	public static int DEVICE_TYPE_HANDSET = 0;
	public static int DEVICE_TYPE_TABLET = 1;
	public static int DEVICE_TYPE_DESKTOP = 2;
	public static int DEVICE_TYPE_UNDEFINED = 3;
	
	/**
	 * 0 equals BOARD_PLATFORM_MIN and means the platform has not been worked out yet.
	 */
	private static int mBoardPlatform = 0;

	/**
	 * Each derived value is computed once here. getUniqueId reads ANDROID_ID directly instead of
	 * from mDeviceID, so the order of the first two steps does not matter.
	 */
	public static void initialize(Context context) {
		mDeviceID = getDeviceID(context);
		mUUID   = getUniqueId(context);
		mClientVer = getClientVersion(context);
		mMarketAccount = getMarketAccount(context);
		mPackageName = getPackageName(context);
		mDeviceType = getDeviceType(context);
	}
	
	public static String getDeviceID() {
		return mDeviceID;
	}
	
	public static void setAmazonAccount(String account) {
		Log.v(TAG, "SystemInfo::setAmazonAccount account:" + account + "#");
		mAmazonAccount = account;
	}
	
	private static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getUniqueId() {
		return mUUID;
	}

	/**
	 * Joins the first MAC address bytes with the bytes of the ANDROID_ID string, MD5-hashes the
	 * result and hex-encodes the hash. Any exception, such as a null MAC, leaves the result null.
	 */
	private static String getUniqueId(Context context) {
		String uid = null;

		try {
			byte[] mac = NetworkHelper.getFirstMac();
			byte[] androidID = getDeviceID(context).getBytes();;
			byte[] total = new byte[mac.length + androidID.length];

			for (int i= 0; i < mac.length; i++) {
				total[i] = mac[i];
			}

			for (int i= 0; i < androidID.length; i++) {
				total[mac.length + i] = androidID[i];
			}

			byte[] devMacByte = Coder.encryptMD5(total);

			StringBuffer devIdStr = new StringBuffer();
			for(int i = 0; i < devMacByte.length; i++){
				// Bytes are not zero-padded, so 0x0A becomes "a". The ID can therefore be shorter
				// than 32 hex characters.
				devIdStr.append(Integer.toHexString(0xFF & devMacByte[i]));
			}

			uid = devIdStr.toString();
		} catch (Exception ex) {

		}

		return uid;
	}

	/**
	 * Hex-encodes the first MAC address with no separators or padding. For example, bytes 00 1A
	 * give "01a". If encoding throws, the colon-separated placeholder is appended after any hex
	 * already written.
	 */
	public static String getMacAddr() {
		byte[] devMacByte = NetworkHelper.getFirstMac();
		StringBuffer devMacAddr = new StringBuffer();
		try{
			for(int i = 0; i < devMacByte.length; i++){
				devMacAddr.append(Integer.toHexString(0xFF & devMacByte[i]));
			}
		}
		catch(Exception ex){
			devMacAddr.append("00:00:00:00:00:00");
			Log.e(TAG, "SystemInfo::getMacAddr ex:" + ex.toString());
		}
		return devMacAddr.toString();
	}

	public static String[] getMarketAccount() {
		return mMarketAccount;
	}

	/**
	 * The result has one more slot than there are Google accounts. A slot stays null when its name
	 * is not an email address or hashing fails. The final slot holds mAmazonAccount, so two
	 * accounts give length 3 with the Amazon account at index 2.
	 */
	private static String[] getMarketAccount(Context context) {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; 
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");


		String[] company = new String[accounts.length + 1];
		for(int i = 0; i < accounts.length; i++){
			if (emailPattern.matcher(accounts[i].name).matches()) {
				try {
					company[i] = Coder.encryptMD5ToString(accounts[i].name.getBytes());
				} catch (Exception e) {

				}
			}
		}

		company[company.length - 1] = mAmazonAccount;

		return company;
	}
	
	public static String getClientVersion() {
		return mClientVer;
	}

	/**
	 * Returns null if the package manager does not know this package.
	 */
	private static String getClientVersion(Context context) {
		String ver = null;
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			ver = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return ver;
	}

	public static String getPackageName() {
		return mPackageName;
	}
	
	private static String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	public static String getDeviceName() {
		return "Android-" + getDeviceModel();
	}
	
	private static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns every line without its terminator. A missing or unreadable file throws IOException
	 * to the caller.
	 */
	private static ArrayList<String> getTextFileLines(String path) throws IOException {
		ArrayList<String> result = new ArrayList<String>();
		FileInputStream is = new FileInputStream(path);
		Reader fr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(fr);
		String line = null;
		while ((line = br.readLine()) != null)
			result.add(line);
		br.close();
		
		return result;
	}
	
	public static int getCPUFeatures() {
		
		// Only a non-zero mask counts as cached. On a CPU with neither flag, /proc/cpuinfo is read
		// again on every call.
		if (mCPUFeatures > 0) // cached
			return mCPUFeatures;
		
		mCPUFeatures = 0;
		
		try {
			ArrayList<String> value = getTextFileLines("/proc/cpuinfo");
			for (Iterator<String> iter = value.iterator(); iter.hasNext(); ) {
				String line = iter.next();
				// Only the first line starting with "Features" is used. Its tokens are split on
				// whitespace, so a line listing both "vfpv3" and "neon" gives VFPV3|NEON = 3.
				if (line.startsWith("Features")) {
					String[] tokens = line.split("\\s+");
					for (int i = 0; i < tokens.length; ++i) {
						String token = tokens[i];
						if (token.equals("neon") == true)
							mCPUFeatures |= CPUFeature.NEON;
						else if (token.equals("vfpv3") == true)
							mCPUFeatures |= CPUFeature.VFPV3;
					}
					break;
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "SystemInfo::getCPUFeatures " + ex.toString());
		}
		
		return mCPUFeatures;
	}
	
	/**
	 * Any phone radio type counts as a handset, and a device without telephony counts as a tablet.
	 */
	private static int getDeviceType(Context context) { 
		int result = DEVICE_TYPE_TABLET;
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		int n = telephonyManager.getPhoneType(); 
		if (n != TelephonyManager.PHONE_TYPE_NONE) { 
			result = DEVICE_TYPE_HANDSET;
		} 
		return result;
	}

	public static int getDeviceType() { 
		return mDeviceType;
	}
	
	/**
	 * Not cached, so egl.cfg is read again on each call. The result is GPU_TYPE_UNKNOWN when the
	 * file cannot be read or no line names a known GPU.
	 */
	public static int getGPUType() {
		int type = GPU_TYPE_UNKNOWN;
		
		try {
			ArrayList<String> value = getTextFileLines("/system/lib/egl/egl.cfg");
			// the first line naming a known GPU decides the type
			for (Iterator<String> iter = value.iterator(); iter.hasNext(); ) {
				String line = iter.next();
				// Lowercasing makes the match case-insensitive. Within one line, tegra is checked
				// first, then powervr, mali and adreno.
				line = line.toLowerCase();
				if (line.contains("tegra") == true) {
					type = GPU_TYPE_TEGRA;
					break;
				}
				else if (line.contains("powervr") == true) {
					type = GPU_TYPE_POWERVR;
					break;
				}
				else if (line.contains("mali") == true) {
					type = GPU_TYPE_MALI;
					break;
				}
				else if (line.contains("adreno") == true) {
					type = GPU_TYPE_ADRENO;
					break;
				}
				else
					continue;
			}
		} catch (IOException e) {
			Log.w(TAG, "unable to retrieve GPU type", e);
		}
		
		return type;
	}
	
	/**
	 * Counts every /proc/cpuinfo line that contains "processor" anywhere in it. Returns 0 if the
	 * file cannot be read.
	 */
	public static int getProcessorNum() {
		int result = 0;
		try {
			for (Iterator<String> iter = getTextFileLines("/proc/cpuinfo").iterator(); iter.hasNext(); ) {
				if(iter.next().contains("processor"))
					result++;
			}
		} catch (Exception ex) {
			Log.e(TAG, "getProcessorNum: " + ex.toString());
		}
		
		return result;
	}
	
	public static byte[] getHardwareAddress(NetworkInterface itf) {
		byte[] result = null;
		// On Gingerbread and later, the platform call's result is returned at once, even if null.
		// Only a SocketException falls through to the sysfs file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				try {
					result = itf.getHardwareAddress();
					return result;
				} catch (SocketException e) {
					e.printStackTrace();
				}
		}
		
		try {
			ArrayList<String> value = getTextFileLines("/sys/class/net/" + itf.getDisplayName() + "/address");
			if (value.size() >= 1){
				String address = value.get(0);
				// Each byte takes two hex digits plus a colon, except the last. So
				// "00:1a:2b:3c:4d:5e", with 17 characters, gives (17+1)/3 = 6 bytes, each read
				// from offset i*3.
				result = new byte[(address.length() + 1) / 3];
				for (int i = 0; i < result.length; ++i)
					result[i] = (byte)Integer.parseInt(address.substring(i * 3, (i * 3) + 2), 16);
				// An all-zero address is treated as absent and returned as null.
				boolean is0 = true;
				for (int i = 0; i < result.length; ++i) {
					if (result[i] != 0) {
						is0 = false;
						break;
					}
				}
				if (is0 == true)
					result = null;
			}
		} catch (Exception ex) {
			Log.e(TAG, "getHardwareAddress: " + ex.toString());
		}
		
		return result;
	}
	
	public static int getScreenSizeInDP(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// Converts the shorter screen side to dp, truncating the fraction. For example, 1080x1920
		// pixels at density 3 gives 360.
		int smallestWidth = (int)(Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
		
		int size = SCREEN_TYPE_UNKNOWN;
		// Each threshold that is reached overwrites the one before, so the largest threshold not
		// above the width wins. For example, 360 gives SCREEN_TYPE_3INCH, and anything under 320
		// stays SCREEN_TYPE_UNKNOWN.
		if (smallestWidth >= SCREEN_TYPE_3INCH)
			size = SCREEN_TYPE_3INCH;
		if (smallestWidth >= SCREEN_TYPE_5INCH)
			size = SCREEN_TYPE_5INCH;
		if (smallestWidth >= SCREEN_TYPE_7INCH)
			size = SCREEN_TYPE_7INCH;
		if (smallestWidth >= SCREEN_TYPE_10INCH)
			size = SCREEN_TYPE_10INCH;
		
		return size;
	}
	
	public static int getBoardPlatform() {
		// Every branch below sets a non-zero value, with UNKNOWN being 1, so the platform is
		// worked out only once.
		if (mBoardPlatform != 0) {
			return mBoardPlatform;
		}
		
		String platform = getProperty("ro.board.platform");
		// Tegra is recognised by GPU type rather than by the property, and NEON support separates
		// Tegra 3 from Tegra 2. Other platforms are matched on the exact ro.board.platform value.
		if (getGPUType() == GPU_TYPE_TEGRA) {
			if ((getCPUFeatures() & CPUFeature.NEON) > 0)
				mBoardPlatform = BOARD_PLATFORM_TEGRA3;
			else
				mBoardPlatform = BOARD_PLATFORM_TEGRA2;
		} else if ("msm8660".equals(platform) || "msm8960".equals(platform)) {
			mBoardPlatform = BOARD_PLATFORM_SNAPDRAGON;
		} else if ("omap4".equals(platform)) {
			mBoardPlatform = BOARD_PLATFORM_OMAP4;
		} else if ("exynos4".equals(platform)) {
			mBoardPlatform = BOARD_PLATFORM_EXYNOS4;
		} else if ("mrst".equals(platform)) {
			mBoardPlatform = BOARD_PLATFORM_ATOM;
		} else {
			mBoardPlatform = BOARD_PLATFORM_UNKNOWN;
		}
		
		return mBoardPlatform;
	}
	//get system property. 
	public static native String getProperty(String key);
}
