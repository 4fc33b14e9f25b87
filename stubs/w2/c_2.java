package w2;

import java.util.regex.Pattern;

/**
 * Stands for kotlin.text.Regex (FeedNodeScanner.patternHolder): field a is the compiled
 * java.util.regex.Pattern that the Regex wraps, here the short counter labels beside a feed's like,
 * comment and share buttons, such as "1.2万", "3456", "10w" or "999+".
 */
public final class c_2 {
    public final Pattern a = Pattern.compile("\\d{1,5}(?:[.,]\\d{1,3})?\\s*[万亿千wWkKmM]?\\+?");
}
