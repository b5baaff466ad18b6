package com.calrenor.social.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.calrenor.social.CallStateReceiver;

/**
 * Device, network and package facts handed to the engine at sign-in. Where the device gives
 * nothing, a plain fallback (empty id, 0) is used.
 */
public final class DeviceInfo
{
	/** {major, minor} from the package's versionName, e.g. "2.4.0" gives {2, 4}. */
	public static int[] getAppVersion(Context context)
	{
		try
		{
			String[] parts = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
			return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
		}
		catch (Exception e)
		{
			return new int[] { 0, 0 };
		}
	}

	public static String getDeviceId()
	{
		String id = Settings.Secure.getString(CallStateReceiver.appContext.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static int getMobileCountryCode()
	{
		return operatorPart(0, 3);
	}

	public static int getMobileNetworkCode()
	{
		return operatorPart(3, -1);
	}

	public static int getCellId()
	{
		try
		{
			return ((GsmCellLocation) telephony().getCellLocation()).getCid();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** A hash of the package's signing certificate, 0 when there is none. */
	public static int getSignatureHash(Context context)
	{
		try
		{
			Signature[] signatures = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return signatures[0].hashCode();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static TelephonyManager telephony()
	{
		return (TelephonyManager) CallStateReceiver.appContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The network operator's "MCC MNC" digits from start to end (-1 for the rest), or 0. */
	private static int operatorPart(int start, int end)
	{
		try
		{
			String operator = telephony().getNetworkOperator();
			return Integer.parseInt(end < 0 ? operator.substring(start) : operator.substring(start, end));
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
