package com.cydeza.cydeza.org.jsonapp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Turns XML into JSON the org.json way, on the platform's pull parser. Each element becomes a key
 * of its parent (the root element a key of the result), repeated siblings an array. Attributes
 * become keys; text is trimmed and kept under "content", or is the element's whole value when the
 * element has nothing else; an empty element is "". Attribute values and text become true/false,
 * null or a number when they read as one; CDATA stays text as written. Prefixes stay in the names
 * ("dc:creator").
 */
public class XML {

    /**
     * Malformed XML throws IllegalArgumentException.
     */
    public static JSONObject toJSONObject(String xml) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            Deque<JSONObject> open = new ArrayDeque<>();
            open.push(new JSONObject());
            StringBuilder text = new StringBuilder();
            for (int event = parser.nextToken(); event != XmlPullParser.END_DOCUMENT; event = parser.nextToken()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        addText(open.peek(), text);
                        JSONObject element = new JSONObject();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            element.accumulate(parser.getAttributeName(i), typed(parser.getAttributeValue(i)));
                        }
                        open.push(element);
                        break;
                    case XmlPullParser.TEXT:
                    case XmlPullParser.ENTITY_REF:
                        text.append(parser.getText());
                        break;
                    case XmlPullParser.CDSECT:
                        addText(open.peek(), text);
                        if (parser.getText().length() > 0) {
                            open.peek().accumulate("content", parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        addText(open.peek(), text);
                        JSONObject done = open.pop();
                        Object value = done;
                        if (done.length() == 0) {
                            value = "";
                        } else if (done.length() == 1 && done.has("content")) {
                            value = done.get("content");
                        }
                        open.peek().accumulate(parser.getName(), value);
                        break;
                }
            }
            return open.pop();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not well-formed XML: " + e.getMessage(), e);
        }
    }

    private static void addText(JSONObject element, StringBuilder text) throws JSONException {
        String content = text.toString().trim();
        text.setLength(0);
        if (content.length() > 0) {
            element.accumulate("content", typed(content));
        }
    }

    /**
     * "true"/"false" in any case give a Boolean and "null" JSON null. Whole numbers written
     * plainly (no plus sign, no leading zeros) give an Integer, or a Long when too big; numbers
     * with a point or an exponent give a Double. Everything else stays a String.
     */
    private static Object typed(String value) {
        if (value.equalsIgnoreCase("true")) return Boolean.TRUE;
        if (value.equalsIgnoreCase("false")) return Boolean.FALSE;
        if (value.equalsIgnoreCase("null")) return JSONObject.NULL;
        try {
            if (value.matches("-?(0|[1-9][0-9]*)")) {
                long number = Long.parseLong(value);
                return number == (int) number ? (Object) (int) number : (Object) number;
            }
            if (value.matches("-?[0-9]+(\\.[0-9]*|(\\.[0-9]*)?[eE][-+]?[0-9]+)")) {
                double number = Double.parseDouble(value);
                if (!Double.isInfinite(number)) return number;
            }
        } catch (NumberFormatException tooLong) {
            // Beyond a long: left as text.
        }
        return value;
    }
}
