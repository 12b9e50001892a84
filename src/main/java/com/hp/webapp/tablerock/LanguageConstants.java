package com.hp.webapp.tablerock;

/**
 * How many characters of a tab title fit on one and on two lines of the 160-pixel left
 * navigation buttons, by language. Wide-character languages (Japanese, Korean, Chinese) fit
 * half as many. Longer titles get the two- or three-line button images.
 */
public class LanguageConstants
{
	private static final int SINGLE_LINE_LENGTH = 20;
	private static final int WIDE_SINGLE_LINE_LENGTH = 10;

	public static int getSingleLineStringLength(String language)
	{
		if (isWideLanguage(language))
			return WIDE_SINGLE_LINE_LENGTH;
		return SINGLE_LINE_LENGTH;
	}

	public static int getDoubleLineStringLength(String language)
	{
		return 2 * getSingleLineStringLength(language);
	}

	/** language is a locale language code such as "en" or "ja"; null counts as not wide */
	private static boolean isWideLanguage(String language)
	{
		if (language == null)
			return false;
		return language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("ko")
			|| language.equalsIgnoreCase("zh");
	}
}
