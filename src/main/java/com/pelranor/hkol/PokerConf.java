/*
 * Parses each config file whole on its first lookup into section and key maps held in a static
 * cache. Later lookups never reread the file until ClearConfInfo drops it. Every getter goes
 * through one synchronized lookup, and the int getters turn missing or non-numeric values into 0.
 */
package com.pelranor.hkol;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

// [section] / key=value files, read from a path or from the app's assets, each cached until ClearConfInfo
public class PokerConf
{
	// file -> section ("" above the first section) -> key -> value
	private static final HashMap<String, HashMap<String, HashMap<String, String>>> m_mapFiles = new HashMap<>();

	public static synchronized void ClearConfInfo(String strFile)
	{
		// Drops only a file that was read by path; an asset file is cached as "assets:" plus its
		// name, which a plain name does not match.
		m_mapFiles.remove(strFile);
	}

	public static int GetValueInt(String strKey, String strFile)
	{
		return ToInt(GetValue(null, strFile, "", strKey, ""));
	}

	public static String GetValueStr(String strKey, String strFile, String strSection)
	{
		return GetValue(null, strFile, strSection, strKey, "");
	}

	public static int AssetsGetValueInt(Context context, String strKey, String strFile, String strSection)
	{
		return ToInt(GetValue(context, strFile, strSection, strKey, ""));
	}

	public static String AssetsGetValueStr(Context context, String strKey, String strFile, String strSection)
	{
		return GetValue(context, strFile, strSection, strKey, "");
	}

	public static String AssetsGetValueStr(Context context, String strKey, String strFile, String strSection, String strDefault)
	{
		return GetValue(context, strFile, strSection, strKey, strDefault);
	}

	private static int ToInt(String strValue)
	{
		try {
			return Integer.parseInt(strValue);
		} catch (NumberFormatException e) {
			// A missing key arrives as "" and gives 0, and so does a value like 5.5.
			return 0;
		}
	}

	// context: null for a file path, else the file is read from the app's assets
	private static synchronized String GetValue(Context context, String strFile, String strSection, String strKey, String strDefault)
	{
		// The prefix keeps a path and an asset that share a name in separate entries.
		String strCacheKey = (context == null ? "" : "assets:") + strFile;
		HashMap<String, HashMap<String, String>> mapSections = m_mapFiles.get(strCacheKey);
		if (mapSections == null) {
			mapSections = Load(context, strFile);
			// A file that fails to open is cached too, as an empty map, so it is not retried until
			// it is cleared.
			m_mapFiles.put(strCacheKey, mapSections);
		}
		HashMap<String, String> mapKeys = mapSections.get(strSection);
		String strValue = mapKeys == null ? null : mapKeys.get(strKey);
		return strValue == null ? strDefault : strValue;
	}

	private static HashMap<String, HashMap<String, String>> Load(Context context, String strFile)
	{
		HashMap<String, HashMap<String, String>> mapSections = new HashMap<>();
		HashMap<String, String> mapKeys = new HashMap<>();
		mapSections.put("", mapKeys);
		try (InputStream is = context == null ? new FileInputStream(strFile) : context.getAssets().open(strFile);
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String strLine;
			while ((strLine = reader.readLine()) != null) {
				strLine = strLine.trim();
				int iEqual = strLine.indexOf('=');
				if (strLine.startsWith("[") && strLine.endsWith("]")) {
					mapKeys = new HashMap<>();
					// A repeated section header replaces that section's earlier keys with a new,
					// empty map.
					mapSections.put(strLine.substring(1, strLine.length() - 1).trim(), mapKeys);
				} else if (iEqual > 0) {
					// Splits at the first '=' and trims both sides, so "k = x" gives k and x. A
					// later duplicate key wins, and a line like "=v" is skipped.
					mapKeys.put(strLine.substring(0, iEqual).trim(), strLine.substring(iEqual + 1).trim());
				}
			}
		} catch (IOException e) {
			System.out.println("PokerConf: " + e.toString());
		}
		return mapSections;
	}
}
