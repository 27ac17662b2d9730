package com.minevel.Utilities;

import android.content.Context;

import com.minevel.Main.GlobalSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds a map of bundles, each mapping string keys to string values, serialized and AES-encrypted
 * into one file under databases/. Every change rewrites the whole file.
 */
public class SecuredStorage {
	
	// This method takes care of getting the values from the storage
	public static HashMap<String, Object> getSecuredBundle(String bundleId){
		// Returns null if the file, the storage map or the bundle is missing.
		HashMap<String, Object> securedStored = getSecuredStorage();
		if (securedStored != null){
			if (securedStored.get(bundleId) != null)
				return (HashMap<String, Object>) securedStored.get(bundleId);
		}
		return null;
	}

	
	/**
	 * Creates the storage map and the bundle if they are absent.
	 */
	public static void putSecuredBundle(String bundleId, String key, String value){
		
		HashMap<String, Object> securedStored = getSecuredStorage();
		if (securedStored == null)
			securedStored = new HashMap<String, Object>();
		
		HashMap<String, Object> toUpdate = null;
		
		Object secSt = securedStored.get(bundleId);
		
		if (secSt != null)
			toUpdate = (HashMap<String, Object>) secSt;
		else toUpdate = new HashMap<String, Object>();
		
		toUpdate.put(key, value);
		
		securedStored.put(bundleId, toUpdate);
		
		putSecuredStorage(securedStored);
	}

	
	public static void removeSecuredBundleKey(String bundleId, String key){
		HashMap<String, Object> securedStored = getSecuredStorage();
		if (securedStored != null){
			
			Object secSt = securedStored.get(bundleId);
			
			if (secSt != null){
				HashMap<String, Object> toUpdate = null;
				toUpdate = (HashMap<String, Object>) secSt;
				
				toUpdate.remove(key);
				
				securedStored.put(bundleId, toUpdate);
				
				putSecuredStorage(securedStored);
			}
		}
	}
	
	public static void removeSecuredBundle(String bundleId){
		HashMap<String, Object> securedStored = getSecuredStorage();
		if (securedStored != null){
			
			securedStored.remove(bundleId);
			
			putSecuredStorage(securedStored);
		}
	}
	
	public static void removeSecuredStorage(Context context){
		// Deletes the same file name that the read and write methods use.
		context.deleteDatabase(GlobalSettings.appName + ".sql");
	}
	
	
	//This is the main method that reads the content of the storage
	private static HashMap<String, Object> getSecuredStorage(){
		// The location of the folder where databases are stored
		String securedStorage = GlobalSettings.dataDir + "/databases/" + GlobalSettings.appName + ".sql";
		try { 
			//Check if the file exists
			if (new File(securedStorage).exists()){
				
				//Read the stored file
				BufferedInputStream myInput = new BufferedInputStream(new FileInputStream(securedStorage));
				 
				//Create an in-memory byte array
				ByteArrayOutputStream  myOutput = new ByteArrayOutputStream();
				
				// Initialize the buffer
				byte[] buffer = new byte[1024];
                int length;
                 
                // Transfer bytes from the input file to the byte array
                while ((length = myInput.read(buffer))>0){
                   myOutput.write(buffer, 0, length);
                }
                
                // Close the streams
                myInput.close();
                buffer = null;
                
                // Any read, decrypt or deserialize failure is logged and returns null, so
                // unreadable storage looks empty and the next write replaces it.
                return (HashMap<String, Object>)deserialize(doEncrypt(false, myOutput.toByteArray()));
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//This is the main method that writes the content inside the storage.
	//Without it, the others are useless
	private static void putSecuredStorage(HashMap<String, Object> toStore){
		
		String securedStorage = GlobalSettings.dataDir + "/databases/" + GlobalSettings.appName + ".sql";
		
		FileOutputStream myOutput;
		try {
			
			new File(securedStorage);
            
			// Opening the stream truncates the existing file before the new contents are written.
			myOutput = new FileOutputStream(securedStorage);	
				
			// Save the encoded file
			myOutput.write(doEncrypt(true, serialize(toStore)));
			myOutput.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	private static byte[] serialize(Object o) throws IOException {
	    ByteArrayOutputStream ba = new ByteArrayOutputStream(1000);
	    ObjectOutputStream oba = new ObjectOutputStream(ba);

	    oba.writeObject(o);
	    return ba.toByteArray();
	}

	
	private static Object deserialize(byte[] b) throws IOException, ClassNotFoundException {
	    ByteArrayInputStream ba = new ByteArrayInputStream(b);
	    ObjectInputStream oba = new ObjectInputStream(ba);

	    return oba.readObject();
	}
	
	/**
	 * mode true encrypts and false decrypts. The key is the first 16 bytes of a SHA-256 digest, so
	 * it is a 128-bit AES key. Data only decrypts with the audid it was written under.
	 */
	private static byte[] doEncrypt(boolean mode, byte[] contents) throws Exception{
		
		String seed = GlobalSettings.audid + "SEED_PLACEHOLDER"; 
		
		// The key is derived from the seed (a seeded SHA1PRNG gives a new key each time on current Android)
		byte[] rawKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes()), 16);

		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");

		Cipher cipher = Cipher.getInstance("AES");
		
		if(mode)
		{
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		}
		else
		{
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		}
		
		byte[] encrypted = cipher.doFinal(contents);
		
		// Return the results
		return encrypted;
	}
	
}
