package Util;

/**
 * Only what IabResult uses: plain descriptions of the billing response codes.
 */
public class IabHelper {

    /**
     * The billing service's response codes; any other code is described by its number.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User canceled";
            case 2: return "Service unavailable";
            case 3: return "Billing unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer error";
            case 6: return "Error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            default: return "Unknown response code: " + code;
        }
    }
}
