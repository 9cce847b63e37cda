/*
 * Builds a GET URL by appending name=value query pairs to a base address held in one shared
 * StringBuilder. The constructor makes sure the text contains a "?", and each add call puts "&"
 * between pairs only when the text does not already end in "&" or "?". Every add returns a new
 * GetBuilder that wraps the same StringBuilder, so all builders in a chain see every pair added,
 * and build returns the current text.
 */
package ru.elvitra.android.builders;

import java.net.URLEncoder;
import java.util.List;

public class GetBuilder {

    private static final String URL_ENDING = "?";
    private static final char AMPERSAND = "&".charAt(0);
    private static final char EQUAL = "=".charAt(0);
    private static final char ENDING = "?".charAt(0);

    private StringBuilder urlBuilder;

    public GetBuilder(String url) {
        if (url.contains(URL_ENDING)) {
            urlBuilder = new StringBuilder(url);
        } else {
            urlBuilder = new StringBuilder(url.concat(URL_ENDING));
        }
    }

    private GetBuilder(StringBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
    }

    /**
     * Adds one pair for each value, UTF-8 encoded, in list order: "a" with ["x y", "z"] appends
     * "a=x+y&a=z". An empty list adds nothing. If encoding throws, the pairs already appended stay
     * and the rest are skipped.
     */
    public GetBuilder add(String parameter, List<String> values) {
        try {
            for (String value : values) {
                char lastChar = urlBuilder.charAt(urlBuilder.length() - 1);
                if (lastChar != AMPERSAND && lastChar != ENDING) {
                    urlBuilder.append(AMPERSAND);
                }
                urlBuilder.append(parameter).append(EQUAL).append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new GetBuilder(urlBuilder);
    }

    public GetBuilder add(String parameter, Object value) {
        char lastChar = urlBuilder.charAt(urlBuilder.length() - 1);
        if (lastChar != AMPERSAND && lastChar != ENDING) {
            urlBuilder.append(AMPERSAND);
        }
        urlBuilder.append(parameter).append(EQUAL).append(value);
        return new GetBuilder(urlBuilder);
    }

    public String build() {
        return urlBuilder.toString();
    }

}
