/*
 * Static build metadata fields; the build date string is set once when the class loads.
 */
package app.build;

public abstract class BuildInfo {
    
    public static String buildDate;
    
    public static String versionName;
    
    static {
        buildDate = "20220315";
    }
}
