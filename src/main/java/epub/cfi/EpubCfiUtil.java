/*
 * String helpers for EPUB CFIs wrapped as epubcfi(...). splitCfi breaks a range CFI at top-level
 * commas, skipping ^-escaped characters and bracketed text. mergeRange uses it to rebuild a range
 * at the last '/' shared by the start and end paths. collapseBrackets removes the first bracketed
 * part that is followed by '!'.
 */
package epub.cfi;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EpubCfiUtil {
    /**
     * For example, replaceFirst with "!" turns "epubcfi(/6/4[chap1]!/4)" into "epubcfi(/6/4!/4)".
     */
    public static final Pattern bracketPattern = Pattern.compile("\\[(\\^.|[^^])*?]!");
    public static final Pattern separatorPattern = Pattern.compile("(\\^.|\\[(?:\\^.|[^\\^])*?\\])|,");

    static {
        Pattern.compile("^epubcfi\\(/6/([2468]|[1-9]\\d*[02468])\\D");
    }

    public static boolean isCfi(String str) {
        return str.startsWith("epubcfi(") && str.endsWith(")");
    }

    public static String mergeRange(String str) {
        ArrayList<String> splitCfi = splitCfi(str);
        // Only a three-part CFI (parent, start, end) is merged; anything else comes back
        // unchanged.
        if (splitCfi.size() != 3) {
            return str;
        }
        String str2 = splitCfi.get(0) + splitCfi.get(1);
        String str3 = splitCfi.get(0) + splitCfi.get(2);
        int min = Math.min(str2.length(), str3.length());
        // Position of the last '/' within the common prefix of both end points
        int i = 0;
        // For "epubcfi(/6/4!/4,/2/1:0,/2/3:5)", the two ends share "/6/4!/4/2/" and i = 9, giving
        // "epubcfi(/6/4!/4/2,/1:0,/3:5)". With no shared '/', i stays 0 and the parent is empty.
        for (int i2 = 0; i2 < min && str2.charAt(i2) == str3.charAt(i2); i2++) {
            if (str2.charAt(i2) == '/') {
                i = i2;
            }
        }
        return "epubcfi(" + str2.substring(0, i) + "," + str2.substring(i) + "," + str3.substring(i) + ")";
    }

    public static String collapseBrackets(String str) {
        return !isCfi(str) ? str : bracketPattern.matcher(str).replaceFirst("!");
    }

    public static ArrayList<String> splitCfi(String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (isCfi(str)) {
            // 8 is the length of "epubcfi(". Input that is not a CFI yields an empty list.
            String substring = str.substring(8, str.length() - 1);
            Matcher matcher = separatorPattern.matcher(substring);
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (matcher.find()) {
                // Group 1 is an escape or a bracketed run, which is kept as text. A bare comma
                // ends the current part, so an empty middle part is still added. A trailing empty
                // part is dropped.
                if (matcher.group(1) != null) {
                    sb.append(substring.substring(i, matcher.end()));
                } else {
                    sb.append(substring.substring(i, matcher.start()));
                    arrayList.add(sb.toString());
                    sb.setLength(0);
                }
                i = matcher.end();
            }
            if (i < substring.length()) {
                sb.append(substring.substring(i));
            }
            if (sb.length() > 0) {
                arrayList.add(sb.toString());
            }
        }
        return arrayList;
    }
}
