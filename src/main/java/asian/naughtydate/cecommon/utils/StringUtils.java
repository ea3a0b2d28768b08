/*
 * Collects string helpers: empty checks, string lookup by resource id or by name through the
 * application's contexts, stack-trace text for logging, and detection of the "not edited"
 * placeholder text in several languages. The placeholder check fills a shared static set on first
 * use and compares against it, against empty input and against a string resource. Two static
 * formatters hold a time pattern and a date-time pattern in the default locale.
 */
package asian.naughtydate.cecommon.utils;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;

public class StringUtils {
	private static int scratchCounter = 2;
	private static String scratchText = "cltvszoskkmg";
	
	public static int bumpCount = 31;
	private static int unusedCount = 48;

	static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a",
			Locale.getDefault());

	static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());


	public static String getEmptyString() {
		return "";
	}

	/**
	 * Reads the string through DatingApplication.getCurrentContext, so that context must be
	 * available when this is called.
	 */
	public static String getStringResource(int resId) {
		return DatingApplication.getCurrentContext().getString(resId);
	}
	
	/**
	 * Null input gives the text "null". Otherwise the result is the message, a newline and then
	 * the full printed trace, whose first line repeats the message, for example "boom\n…Exception:
	 * boom\n\tat …".
	 */
	public static String getStackTraceText(Throwable e) {
		String message = "null";
		if(e != null) {
				Writer writer = new StringWriter();
			 	PrintWriter printWriter = new PrintWriter(writer);
			 	e.printStackTrace(printWriter);
			 	message = e.getMessage() + '\n' + writer.toString();
		}
		return message;
	}

	public static boolean isEmpty(String s) {
		return (s == null) || s.isEmpty();
	}

	public static String getNotEditedText() {
		return getStringResource(R.string.actywkwekcpu);
	}

	/**
	 * Can return null for a throwable that has no message, whereas getStackTraceText always
	 * returns text.
	 */
	public static String getExceptionMessage(Throwable e) {
		return e == null? "null" : e.getMessage();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * The set is filled only on the first call, while it is still empty. A null text is not in the
	 * set, so isEmpty returns true before text.equals is reached, and no exception is thrown.
	 */
	public static boolean isNotEditedText(String text) {
		if (untranslatedStrings.size() == 0) {
			untranslatedStrings.add("未填写");
			untranslatedStrings.add("Nicht gefüllt");
			untranslatedStrings.add("Not Edit");
			untranslatedStrings.add("No ha editado");
			untranslatedStrings.add("未編集");
			untranslatedStrings.add("Não editado");
			untranslatedStrings.add("未填寫");
		}
		return  untranslatedStrings.contains(text)
				|| isEmpty(text)
				|| text.equals(getStringResource(R.string.sxwjqeyalijx));
	}
	/**
	 * Resolves the name to an id through the application context and then reads the string through
	 * the current context. An unknown name gives id 0, and getString(0) throws
	 * Resources.NotFoundException.
	 */
	public static String getStringByName(String extraKey) {
		return DatingApplication.getCurrentContext().getString(
				DatingApplication.getAppContext().getResources()
						.getIdentifier(extraKey, "string", DatingApplication.getAppContext().getPackageName()));
	}

	/**
	 * As a static field it is created when the class loads, before any static method runs, so
	 * isNotEditedText never sees it as null even though it is declared below that method.
	 */
	public static final HashSet<String> untranslatedStrings = new HashSet<String>();
}
