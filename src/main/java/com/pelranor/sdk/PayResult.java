/*
 * Parses a pay result string into its resultStatus and result values, ignoring other parts such as
 * memo.
 */
package com.pelranor.sdk;

public class PayResult
{
	private String m_strResultStatus = "";
	private String m_strResult = "";

	// rawResult: resultStatus={...};memo={...};result={...}
	public PayResult(String rawResult)
	{
		for (String strPart : rawResult.split(";")) {
			int iStart = strPart.indexOf("={");
			int iEnd = strPart.lastIndexOf("}");
			// Parts without "={" and a later "}" are skipped. lastIndexOf keeps inner braces, so
			// result={a{b}} gives a{b}.
			if (iStart < 0 || iEnd < iStart) {
				continue;
			}
			String strKey = strPart.substring(0, iStart).trim();
			String strValue = strPart.substring(iStart + 2, iEnd);
			if (strKey.equals("resultStatus")) {
				m_strResultStatus = strValue;
			} else if (strKey.equals("result")) {
				m_strResult = strValue;
			}
		}
	}

	public String getResultStatus()
	{
		return m_strResultStatus;
	}

	public String getResult()
	{
		return m_strResult;
	}
}
