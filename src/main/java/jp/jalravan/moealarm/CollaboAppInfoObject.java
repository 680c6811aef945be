/*
 * Describes a collaboration app with a Japanese and an English name and description, a linked
 * costume id and a free-app flag. Its getters choose the language from the default locale.
 */
package jp.jalravan.moealarm;

import java.util.Locale;

public class CollaboAppInfoObject
{
	private String mAppNameJa;
	private String mAppNameEn;
	private String mAppDescJa;
	private String mAppDescEn;
	private String mCollaboCostumeId;
	private boolean mFreeApp;

	public CollaboAppInfoObject(final String appNameJa, final String appNameEn, final String appDescJa, final String appDescEn, final String collaboCostumeId, final boolean freeApp)
	{
		mAppNameJa = appNameJa;
		mAppNameEn = appNameEn;
		mAppDescJa = appDescJa;
		mAppDescEn = appDescEn;
		mCollaboCostumeId = collaboCostumeId;
		mFreeApp = freeApp;
	}

	public String getAppName()
	{
		// Only a default locale equal to Locale.JAPAN gets Japanese; a plain Japanese locale with
		// no country, or any other locale, gets English.
		if (Locale.JAPAN.equals(Locale.getDefault()))
		{
			return mAppNameJa;
		}
		else
		{
			return mAppNameEn;
		}
	}

	public String getAppDesc()
	{
		if (Locale.JAPAN.equals(Locale.getDefault()))
		{
			return mAppDescJa;
		}
		else
		{
			return mAppDescEn;
		}
	}

	public String getCollaboCostumeId()
	{
		return mCollaboCostumeId;
	}

	public boolean isFreeApp()
	{
		return mFreeApp;
	}
}
