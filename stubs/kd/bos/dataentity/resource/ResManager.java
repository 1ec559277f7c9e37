// Stand-in for the platform's ResManager. It has one language, so the default text is returned.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String projectName) {
        return text;
    }
}
