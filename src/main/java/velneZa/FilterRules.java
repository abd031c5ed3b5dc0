/*
 * Reports whether a regular expression, compiled case-insensitively on each call, occurs anywhere
 * within the given line.
 */
package velneZa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterRules {
	
	public static boolean isPatternMatching(String pattern, String line) {
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		
		Matcher m = p.matcher(line);
		if (m.find()) {
			return true;
		} else {
			return false;
		}
		
	}
	
}
