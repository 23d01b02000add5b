/*
 * Holds the service base addresses and boolean build switches as static values read across the
 * app.
 */
package environments;

public class EnvironmentConstants  {
    /**
     * Fixed when the class loads; a belretra.api_url system property replaces this default.
     */
    public static final String API_URL = System.getProperty("belretra.api_url", "https://external-api.loyalty-service.example/");

    public static final String WEB_URL = "https://manager.loyalty-service.example/";

    // THE BASE URL FOR THE DEVELOPMENT ENVIRONMENT
    public static final String WEB_URL_DEV = "https://dev.loyalty-service.example/";    // DEV

    public static boolean FILTER_COUNTRY = true;

    public static final boolean IS_CAMBODIA = false;

    public static final boolean IS_SURIWALLET = false;
}
