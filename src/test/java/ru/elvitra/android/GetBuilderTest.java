/*
 * Checks the URL strings GetBuilder builds from a path and parameters.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import ru.elvitra.android.builders.GetBuilder;

public class GetBuilderTest {

    @Test
    public void searchQueryAddsParametersAfterTheMark() {
        // An already encoded value is kept as is, after a question mark.
        String url = new GetBuilder("search").add("query", "caf%C3%A9+bar").add("scope", "1").build();

        assertEquals("search?query=caf%C3%A9+bar&scope=1", url);
    }

    @Test
    public void listValuesAreEncodedAndRepeatTheName() {
        // A path with a query gets an ampersand; each list item repeats the name.
        String url = new GetBuilder("objects?limit=15&offset=0").add("cuisineName", Arrays.asList("Суши", "a b")).build();

        assertEquals("objects?limit=15&offset=0&cuisineName=%D0%A1%D1%83%D1%88%D0%B8&cuisineName=a+b", url);
    }
}
