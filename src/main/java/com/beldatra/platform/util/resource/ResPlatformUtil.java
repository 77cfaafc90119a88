package com.beldatra.platform.util.resource;

import java.util.ResourceBundle;

/**
 * Resource Bundle utility.
 * <P>
 * File Name                 ResPlatformUtil.java
 * </P><P>
 * Class Name                com.beldatra.platform.util.resource.ResPlatformUtil
 * </P>
 */
public class ResPlatformUtil {

    /**
     * The resource bundle.
     */
    static ResourceBundle resBundle = null;
    
    /**
     * Get specific String from the resource bundle.
     * @param key Key
     * @return The string value.
     */
    public static String getString(String key) {
        // Loaded once under the default locale at that moment and cached until release(). A later
        // locale change takes effect only after release.
        if (resBundle == null) {
            resBundle = ResourceBundle.getBundle("com.beldatra.platform.util.resource.ResPlatform");
        }
        
        if (resBundle == null) {
            return key;
        } else {
            // A key that is not in the bundle throws MissingResourceException.
            return resBundle.getString(key);
        }
    }
    
    /**
     * release the memory.
     */
    public static void release() {
        resBundle = null;
    }

}
