/*
 * Builds the backend URLs once, when the class loads, by appending each path to HOST. HOST must
 * therefore end with a slash, and setting the system property after the class has loaded changes
 * nothing.
 */
package app.config;

import com.valvario.docbuilder.BuildConfig;

/**
 * The backend's addresses: registration, link report and feedback. The host is BuildConfig.HOST
 * unless the system property "docbuilder.host" names another, as runs and tests do to reach the
 * backend stand-in on this machine.
 */
public class ApiEndpoints {
    public static final String HOST = System.getProperty("docbuilder.host", BuildConfig.HOST);

    public static final String LOGIN_URL = HOST + "api/user/login";
    public static final String SUBMIT_URL = HOST + "api/doc/submit";
    public static final String DATA_URL = HOST + "api/feedback";
}
