/*
 * Holds the key names and status code used when building and reading API requests and responses.
 */
package Util;

public class APIConstants {
    public static final String REGISTERATION_QUESTION_ID = "RegistrationQuestionID";
    public static final String REGISTERATION_ANSWER = "RegistrationAnswer";
    public static final String REGISTERATION_ANSWERS = "RegistrationAnswers";
    public final static int STATUS_OK = 1;

    /**
     * The private constructor keeps this class from being instantiated.
     */
    private APIConstants() {

    }
}
