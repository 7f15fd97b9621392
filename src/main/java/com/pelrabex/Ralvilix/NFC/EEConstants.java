package com.pelrabex.Ralvilix.NFC;

/**
 * Constants shared by the NFC classes
 */
public class EEConstants 
{        
    /**
     * Prefix for log tags
     */
    public static final String TAG_PREFIX = "EESNFCPlayground";
    
    /**
     * Length of the vibration used for NFC events
     */
    public static final long VIBRATE_LENGTH_NFC = 300;

}
