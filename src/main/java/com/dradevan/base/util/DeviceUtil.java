/*
 * Collects device and network facts as strings for reporting, plus a few window sizes in pixels.
 * The identifier getters (carrier, Android ID, SIM serial, MAC) return "" when
 * Constants.hasPermission is false. Most getters read PowerBase.mActivity or
 * PowerBase.mApplication, so those must be set first. Screen size, MAC and Android ID are cached
 * in static fields after the first non-empty result, and the Android ID is also saved through
 * MMKVUtils. Many failures become fallback strings such as "unknow", "N/A" or "" rather than
 * exceptions.
 */
package com.dradevan.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.dradevan.base.Constants;
import com.dradevan.base.PowerBase;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {

	public static final int REQUEST_READ_PHONE_STATE = 1;

	/**
	 * Created from PowerBase.mActivity by whichever of getProvidersName or getIccId runs first,
	 * then reused.
	 */
	private static TelephonyManager tm;//获取系统服务

	private static String mac = "";

	private static String deviceCode = "";

	/**
	 * Public cached width*height text; an empty value makes getScreen measure again.
	 */
	public static String screen = "";

	public static String GetNetworkType() {
		String strNetworkType = "";
		Context context;
		// Prefers the activity but falls back to the application context, so the type is available
		// before any activity exists.
		if (PowerBase.mActivity != null) {
			context = PowerBase.mActivity;
		} else {
			context = PowerBase.mApplication;
		}
		if(context == null){
			return "unknow";
		}

		NetworkInfo networkInfo =
				((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A disconnected network, or any type other than Wi-Fi or mobile, leaves the result empty;
		// it becomes "unknow" at the end.
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "WIFI";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String _strSubTypeName = networkInfo.getSubtypeName();

				// 先根据类型判断
				switch (networkInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						strNetworkType = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_UMTS:
						strNetworkType = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						strNetworkType = "4G";
						break;
					case TelephonyManager.NETWORK_TYPE_NR:
						// Below Android R, an NR subtype is reported as 4G.
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
							strNetworkType = "5G";
						} else {
							strNetworkType = "4G";
						}
						break;
					default:
						// 当类型判断不出时，再根据各个运营商进行判断
						strNetworkType = _strSubTypeName;
						if (strNetworkType.equalsIgnoreCase("TD-SCDMA")
								|| strNetworkType.equalsIgnoreCase("WCDMA")
								|| strNetworkType.equalsIgnoreCase("CDMA2000")) {
							strNetworkType = "3G";
						}
						break;

				}
			}
		}
		if (Kits.Empty.check(strNetworkType)) strNetworkType = "unknow";
		return strNetworkType;
	}

	public static String getProvidersName() {
		String ProvidersName = "unknow";
		if(!Constants.hasPermission){
			// Returns "" without permission, but "unknow" when the activity is unusable or the
			// operator is unknown, so callers can tell the two cases apart.
			return "";
		}
		if (PowerBase.mActivity == null || PowerBase.mActivity.isFinishing() || PowerBase.mActivity.isDestroyed()) {
			return ProvidersName;
		}

		if (tm == null) {
			tm = (TelephonyManager) PowerBase.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		}

		String simOperator = null;
		try {
			simOperator = tm.getSimOperator();
		} catch (Exception e) {
			LogTool.e("DeviceUtil", "获取运营商信息失败: " + e.getMessage());
			return ProvidersName;
		}

		if (simOperator == null) {
			return ProvidersName;
		}

		// The SIM operator string is the MCC followed by the MNC, so prefix matching sorts it into
		// one of four fixed names. An unmatched or empty value stays "unknow".
		if (simOperator.startsWith("46000") || simOperator.startsWith("46002") || simOperator.startsWith("46007") || simOperator.startsWith("46008")) {
			ProvidersName = "中国移动";
		} else if (simOperator.startsWith("46001") || simOperator.startsWith("46006") || simOperator.startsWith("46009") || simOperator.startsWith("46010")) {
			ProvidersName = "中国联通";
		} else if (simOperator.startsWith("46003") || simOperator.startsWith("46005") || simOperator.startsWith("46011") || simOperator.startsWith("46012")) {
			ProvidersName = "中国电信";
		} else if (simOperator.startsWith("46015")) {
			ProvidersName = "中国广电";
		}

		return ProvidersName;
	}

	public static String getPackageName() {
		return PowerBase.mApplication.getPackageName();
	}

	public static String getScreen() {
		// Measured once per process, so a later rotation does not change the cached text.
		// getMetrics reports the app's display area, e.g. "1080*2160", which may be smaller than
		// the physical screen.
		if(!Kits.Empty.check(screen)){
			return screen;
		}
		WindowManager wm = (WindowManager) PowerBase.mApplication
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		screen = metrics.widthPixels + "*" + metrics.heightPixels;

		return screen;
	}

	public static String getAndroidId() {
		if(!Constants.hasPermission){
			return "";
		}

		// 检查是否已经获取过 androidId，若已经获取过，直接返回
		if (!TextUtils.isEmpty(Constants.ANDROID_ID)) {
			return Constants.ANDROID_ID;
		}

		String androidId = MMKVUtils.getLocalAndroidId();
		// 从 MMKVUtils 中尝试获取 androidId
		if (!Kits.Empty.check(androidId)) {
			// 更新常量池中的 androidId 值
			Constants.ANDROID_ID = androidId;
			LogTool.d("从MMKV缓存获取androidId:"+androidId);
			return androidId;
		} else {
			// 从系统设置中获取 androidId
			androidId = Settings.System.getString(PowerBase.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			LogTool.d("系统API获取androidId:"+androidId);
			// An empty system value is not cached, so the next call queries the system again.
			if (Kits.Empty.check(androidId)) { // 如果获取不到 androidId，返回空字符串
				return "";
			} else { // 否则将 androidId 保存在 MMKVUtils 中
				MMKVUtils.saveAndroidId(androidId);
				// 更新常量池中的 androidId 值
				Constants.ANDROID_ID = androidId;
			}
			return androidId;
		}
	}

	/**
	 * 获取手机的SIM卡序列号，唯一硬件码
	 */
	public static String getIccId() {
		if(!Constants.hasPermission){
			return "";
		}
		// "N/A" covers a missing runtime permission or an exception from the telephony call; ""
		// means the hasPermission flag is off.
		String deviceCode = "N/A";
		if (tm == null) {
			tm = (TelephonyManager) PowerBase.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		}
		try {
			if (ActivityCompat.checkSelfPermission(PowerBase.mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
				return "N/A";
			}
			deviceCode = tm.getSimSerialNumber();
		}catch (Exception e){

		}
		return deviceCode;
	}

	public static int getNavigationBarHeight(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		Point realSize = new Point();
		display.getSize(size);
		display.getRealSize(realSize);
		Resources resources = activity.getResources();
		// Gives the platform's declared bar height whether or not the bar is shown, so pair it
		// with isNavigationBarVisible. If the dimen is absent, the identifier is 0 and
		// getDimensionPixelSize throws.
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(id);
	}

	public static boolean isNavigationBarVisible(Activity activity) {
		Window window = activity.getWindow();
		View decorView = window.getDecorView();
		WindowInsets insets = null;
		// Root insets exist only from Android M and only once the view is attached; otherwise the
		// method reports false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			insets = decorView.getRootWindowInsets();
		}
		if (insets != null) {
			// 如果 insets 不为 null，使用 insets 对象做相应的操作
			return insets.getSystemWindowInsetBottom() > 0 || insets.getSystemWindowInsetLeft() > 0 || insets.getSystemWindowInsetRight() > 0;
		}else {
			return false;
		}
	}
	public static int getStatusBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(id);
	}

	public static String getMac() {
		if(!Constants.hasPermission){
			return "";
		}
		// 如果已经获取过 MAC，直接返回
		if (!TextUtils.isEmpty(mac)) {
			return mac;
		}

		// 获取当前系统版本
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Android 6.0 以下
			mac = getMacDefault();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// Android 6.0 (Marshmallow) 到 Android 7.0 (Nougat)
			mac = getMacAddress();
		} else {
			// Android 7.0 (Nougat) 以上
			mac = getMacFromHardware();
		}

		// 如果所有方法都未能获取到 MAC 地址，返回空字符串
		if (mac == null) {
			mac = "";
		}

		return mac;
	}

	private static String getMacDefault() {
		if(!Constants.hasPermission){
			return "";
		}
		String mac = "";
		if (ContextUtil.isDestroy(PowerBase.mApplication)) {
			return mac;
		}
		WifiManager wifi = (WifiManager) PowerBase.mApplication.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = null;
		try {
			info = wifi.getConnectionInfo();
		} catch (Exception e) {

		}
		if (info == null) {
			return "";
		}

		mac = info.getMacAddress();
		if (!TextUtils.isEmpty(mac)) {
			// Locale.ENGLISH keeps the upper-casing independent of the device language.
			mac = mac.toUpperCase(Locale.ENGLISH);
		}

		return mac;
	}

	private static String getMacAddress() {
		if(!Constants.hasPermission){
			return "";
		}
		String macSerial = "";
		String line = "";
		try {
			Process process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			// Only the first output line is used, trimmed. No output or an IOException leaves the
			// result empty.
			while (null != line) {
				line = input.readLine();
				if (line != null) {
					macSerial = line.trim();// 去空格
					break;
				}
			}
			input.close();
			process.destroy();
		} catch (IOException ex) {
		}
		return macSerial;
	}

	private static String getMacFromHardware() {
		if(!Constants.hasPermission){
			return "";
		}
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (nif.getName().equals("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					if (macBytes == null) {
						return "";
					}

					StringBuilder macText = new StringBuilder();
					for (byte b : macBytes) {
						// %02X prints a negative byte as its unsigned value, so bytes 0x0A and
						// 0xFF give "0A:FF:". The trailing colon is removed below, giving "0A:FF".
						macText.append(String.format("%02X:", b));
					}

					if (!TextUtils.isEmpty(macText)) {
						macText.deleteCharAt(macText.length() - 1);
					}
					return macText.toString();
				}
			}
		} catch (Exception e) {
		}
		// Reached when no interface is named wlan0 or when listing the interfaces throws.
		return "";
	}

	// =============设备信息==================

	/**
	 * 获取设备厂商，如Xiaomi
	 */
	public static String getManufacturer() {
		// Build fields are static constants; the catch only turns an unexpected error into an
		// empty string.
		try {
			return android.os.Build.MANUFACTURER;
		} catch (Exception e) {
			LogTool.e("DeviceUtil", "获取设备厂商失败: " + e.getMessage());

			return "";
		}
	}


	/**
	 * 获取设备型号，如MI2SC
	 */
	public static String getModel() {
		try {
			return android.os.Build.MODEL;
		} catch (Exception e) {
			LogTool.e("DeviceUtil", "获取设备型号失败: " + e.getMessage());

			return "";
		}
	}
}
