/*
 * Static helpers for the sewing app: they compute a billing count for the current work order held
 * in Api.workResponse, parse piece descriptions, show a single reused Toast, convert between px,
 * dp and sp, reformat and compare date strings, toggle full screen, and read the serial-port
 * setting. GetCount depends on CountPiece for piece-based amounts. toast and showTip share one
 * static Toast, so whichever runs first fixes its duration and text size. Each date helper builds
 * new SimpleDateFormat objects per call, so no format state is shared between calls.
 */
package com.selrelix.appsewing.Uitilitys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrelix.appsewing.Entity.MesOrderCurtain;
import com.selrelix.appsewing.Entity.MesOrderValance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the sewing screens.
 */
public class Utils {
	public static final String SERIAL_PORT_OWN="机器本身的串口";
	/**
	 * 外置读卡串口
	 */
	public static final  String SERIAL_PORT_OUT="外置读卡串口";
	/**
	 * 产品类型：功能帘
	 */
	public static final  String BLIND="功能帘";
	/**
	 * 产品类型：定制窗帘
	 */
	public static final  String CUSTOM_CURTAIN="定制窗帘";
	/**
	 * 产品类型：定制窗幔
	 */
	public static final  String CUSTOM_VALANCE="定制窗幔";

	/**
	 * Looks the name up in the map from UsbManager.getDeviceList, whose keys are device names;
	 * returns null when no attached device has that name.
	 */
	public static UsbDevice getUsbDeviceFromName(Context context, String usbName) {
		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		return deviceList.get(usbName);
	}

	/**
	 * Reads the current work order from Api.workResponse. The valance slot holds getValance only
	 * for CUSTOM_VALANCE and getBlind for every other type, including CUSTOM_CURTAIN, whose
	 * branches use curtain instead. A null riskJobTitle or productType throws
	 * NullPointerException, and a title matched by no case returns 0.
	 */
	public static double GetCount(String riskJobTitle,String productType) {

		MesOrderCurtain curtain=Api.workResponse.getCurtain();
		MesOrderValance valance;
		if(productType.equals(CUSTOM_VALANCE)){
			valance=Api.workResponse.getValance();
		}
		else {
			valance=Api.workResponse.getBlind();
		}
		switch (riskJobTitle) {
			// Only CUSTOM_CURTAIN returns here; other types have no break and fall into the next
			// case's return.
			case "片数":
				if (productType.equals(CUSTOM_CURTAIN)) {
					return CountPiece(curtain.getPiece());
				}
				// 其余产品按 1 计

			case "单数":
				return 1;

			case "宽度":
				if (productType.equals(CUSTOM_CURTAIN)) {
					return Api.CodeSplitHelper.BillingWidth(curtain.getWidth(), curtain.getPiece(), curtain.getFinish());
				}
				else {
					return valance.getWidth();
				}

			case "高度":
				if (productType.equals(CUSTOM_CURTAIN)) {
					// Curtain height is multiplied by the piece count, e.g. height 2.5 with "对开"
					// (2 pieces) gives 5.0.
					return curtain.getHeight() * CountPiece(curtain.getPiece());
				}
				else {
					return valance.getHeight();
				}
			case "面积":
				if (productType.equals(CUSTOM_CURTAIN)) {
					// A curtain height of 0 is replaced by 2.7, so width 3 with height 0 gives
					// about 8.1; the valance area below has no such fallback.
					return curtain.getWidth()*(curtain.getHeight()==0?2.7:curtain.getHeight());
				}
				else {
					return valance.getWidth()*valance.getHeight();
				}
		}
		return 0;
	}
	/**
	 * 计算片数
	 * @param Piece 片数（单片，左单开，右单开，对开，"N片" 或用 "+" 连接的多片）
	 * @return 片数int
	 */
	public static int CountPiece(String Piece){
		// A null Piece throws NullPointerException in the switch; the fixed names map to 1 or 2
		// and all other text is handled in default.
		switch (Piece){
			case "单片":
				return 1;
			case "左单开":
				return 1;
			case "右单开":
				return 1;
			case "对开":
				return 2;
			default:
				if (Piece.contains("片")) {

					// Parses everything before the last character, so "3片" gives 3; non-digit text
					// before the final character, or "片" not at the end, makes parseInt throw
					// NumberFormatException. This test runs first, so a value containing both "片"
					// and "+" never reaches the split.
					return Integer.parseInt(Piece.substring(0,Piece.length()-1));
				}else if (Piece.contains("+")){
					// Counts the parts joined by "+", e.g. "A+B+C" gives 3; String.split drops
					// trailing empty parts, so "A+" gives 1.
					return Piece.split("\\+").length;
				}
				return 1;
		}

	}

	/**
	 * 只显示一个Toast提示
	 */
	private static Toast toast;
	/**
	 * 弹出一个Toast提示，多次弹出Toast不会排队
	 *
	 * @param context
	 *            上下文
	 * @param msg
	 *            提示信息
	 */
	public static void toast( Context context, String msg) {
		// The Toast built on the first call keeps that call's context and duration; later calls
		// only change its text, so a new message replaces the shown one instead of queueing.
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	public static void showTip(Context context, String msg) {
		// Double quotes become spaces before display.
		msg = msg.replace("\"", " ");
		// Text size 25 and the long duration apply only when this method creates the shared Toast;
		// if toast() created it first, the short duration and default size remain. The centre
		// gravity set below also stays on the shared Toast for later toast() calls.
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			LinearLayout layout = (LinearLayout) toast.getView();
			View view = layout.getChildAt(0);
			TextView message = (TextView) view;
			message.setTextSize(25);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setText(msg);
		toast.show();
	}

	/**
	 * 根据手机的分辨率从 px(像素) 转成为 dp(与分辨率无关的像素单位)
	 */
	public static int pxtodip( Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive result to nearest, e.g. 100 px at
		// density 1.5 gives 66.67 + 0.5, cast to 67.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int diptopx( Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 转成为 sp
	 */
	public static int pxtosp(Context context, float pxValue) {
		// scaledDensity includes the user's font scale, so sp results differ from dp results when
		// that scale is not 1.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sptopx(Context context, float spValue) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}

	/**
	 * 格式化时间【yyyy-MM-dd HH:mm】
	 * @param dateStr yyyy-MM-dd'T'HH:mm 格式的时间
	 * @return 格式化后的时间
	 * @throws ParseException
	 */
	public static String dealDateFormat(String dateStr) throws ParseException {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
		// DateFormat.parse(String) ignores text after the matched pattern, so inputs carrying
		// seconds or a zone still parse and those parts are dropped.
		Date date1 = format1.parse(dateStr);
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		return format2.format(date1);
	}

	/**
	 * 格式化时间【yyyy-MM-dd】
	 * @param dateStr yyyy-MM-dd'T'HH:mm 格式的时间
	 * @return 格式化后的日期
	 * @throws ParseException
	 */
	public static String dealDateFormatYMD(String dateStr) throws ParseException {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
		Date date1 = format1.parse(dateStr);
		SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return format2.format(date1);
	}

	/**
	 * 将带时区的时间字符串转化为 MM-dd 格式的字符串
	 */
	public static String dealDateZone(String dateString) {
		String[] ZONE = { "GMT+0800", "GMT+08:00" };
		String FORMAT_STRING = "MM-dd";
		try {
			String split = "(" + "中国标准时间" + ")";

			// Keeps only the text before the "(中国标准时间)" suffix, then rewrites the zone to the
			// GMT+08:00 form before parsing English day and month names.
			dateString = dateString.split(Pattern.quote(split))[0];
			dateString = dateString.replace(ZONE[0], ZONE[1]);

			SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
			Date date = format.parse(dateString);
			// The result uses the default locale and time zone; any failure in the steps above
			// becomes a RuntimeException carrying the partly processed string.
			SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_STRING);
			return dateFormat.format(date);
		} catch (Exception e) {
			throw new RuntimeException("时间转化格式错误[dateString=" + dateString + "][FORMAT_STRING=" + FORMAT_STRING + "]");
		}
	}

	/**
	 * 根据给的时间与系统日期对比，得到相差的天数（按本地时区的自然日计算）
	 * @param dateStr yyyy-MM-dd'T'HH:mm 格式的时间
	 * @return 相差天数
	 * @throws ParseException
	 */
	public static int getDayString(String dateStr) throws ParseException {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
		Date date1 = format1.parse(dateStr);
		// getRawOffset excludes daylight saving. Both instants are shifted by it and
		// integer-divided by the milliseconds in a day to get local day numbers; e.g. a target at
		// 09:00 tomorrow with now at 23:00 gives 1, and past days give negative values.
		long zoneOffset = Calendar.getInstance().getTimeZone().getRawOffset();
		long time2 = System.currentTimeMillis();
		long day2 = (time2 + zoneOffset) / (1000 * 60 * 60 * 24);
		return (int) ((date1.getTime() + zoneOffset) / (1000 * 60 * 60 * 24) - day2); // 返回剩余天数
	}

	/**
	 * 全屏显示
	 */
	public static void collapse(Activity mActivity, boolean collapse) {
		Window window = mActivity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Adds full-screen and no-limits window flags and hides the navigation and status bars in
		// immersive mode, keeping any visibility flags already set.
		if (collapse) {
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			View decorView = window.getDecorView();
			int option = decorView.getSystemUiVisibility()
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			decorView.setSystemUiVisibility(option);
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(params);
		} else {
			// Only the window flags are cleared here; the system UI visibility flags set by the
			// true branch stay on the decor view.
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(params);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * 获取是否是外置串口
	 * @param context
	 * @return 为true时是外置串口，为false时是机器本身的串口
	 */
	public static boolean IsOutSerialPort(Context context){
		DefaultSharedPreferencesUtil preferences=DefaultSharedPreferencesUtil.getInstantiation(context);
		// Reads SP_OUT_SERIAL_PORT with false as fallback, so a missing setting means the
		// machine's own port.
		return preferences.getBoolean(DefaultSharedPreferencesUtil.SP_OUT_SERIAL_PORT,false);
	}
}
