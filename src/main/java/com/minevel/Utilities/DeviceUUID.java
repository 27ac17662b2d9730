package com.minevel.Utilities;

import android.content.Context;
import android.provider.Settings;

import com.minevel.Main.GlobalSettings;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DeviceUUID {
	
	/**
	 * Preferences key for the stored id; changing it makes every install generate and store a new
	 * id.
	 */
	protected static final String PREFS_DEVICE_ID = "audid";
    
    /**
     * Returns the stored id whenever one exists, so the value stays the same for as long as the
     * preferences entry survives.
     */
    public static String generateOpenUDID(Context con){    

        String id = GlobalSettings.sharedPreferences.getString(PREFS_DEVICE_ID, null);

        if (id != null) {
            // Use the ids previously computed and stored in the prefs file
            return id;
            

        } else {
            String OpenUDID = Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
            
            // if ANDROID_ID is null, a known generic value or too short, generates a new one
            if ( OpenUDID == null  ||   
            		OpenUDID.equals("9774d56d682e549c") || 
                    OpenUDID.length() < 15 ){
                final SecureRandom random = new SecureRandom();

                // 64 random bits as lowercase hex with no zero padding, so the result can be
                // shorter than 16 characters.
                OpenUDID = new BigInteger(64, random).toString(16);
            }
            // Write the value out to the prefs file
            GlobalSettings.sharedPreferences.edit().putString(PREFS_DEVICE_ID, OpenUDID).commit();
            
            return OpenUDID;
        }
    
    }

}
