package com.pelrabex.Ralvilix.NFC;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelrabex.Ralvilix.Rewards.RewardHomeScreen;
import com.pelrabex.Utils.Constants;

import java.util.List;

/**
 * Host APDU service that hands the stored voucher code to an NFC reader.
 */
@SuppressLint("NewApi")
public class VoucherApduService extends HostApduService
{
    private static final String TAG = EEConstants.TAG_PREFIX + "VoucherApduService";

    /**
     * The instruction byte is read as a signed Java byte and widened to int, so the constants
     * carry the sign extension. For example, byte 0xEE compares as 0xFFFFFFEE (-18).
     */
    private static final int INS_SELECT  = 0xa4 | 0xffffff00;
    private static final int INS_GET_CODE = 0xee | 0xffffff00;   
    private static final int INS_READ_COMPLETE = 0xef | 0xffffff00;   
    /**
     * The instruction byte is the second byte, after the class byte.
     */
    private static final int OFFSET_INS = 1;

    
    private static final byte[] SW_OK = new byte[] { (byte)0x90, (byte)0x00 };
    private static final byte[] SW_NOT_FOUND = new byte[] { (byte)0x6A, (byte)0x82 };

    String codeValue;

    /**
     * Logs the reason the communication was deactivated.
     */
    @Override
    public void onDeactivated(int reason) 
    {
        Log.i(TAG, "onDeactivated, reason: " + reason);
    }


    /**
     * Processes NFC commands coming in from the reader
     * 
     * @param command APDU command from the card reader   
     * @return response bytes ending with the status word
     */
    @Override
    public byte[] processCommandApdu(byte[] command, Bundle extras) 
    {
        // A command shorter than two bytes has no instruction byte to read.
        if (command == null || command.length <= OFFSET_INS)
        {
            return SW_NOT_FOUND;
        }
        Log.d(TAG, "Seen: " + bytesToHex(command));
        
        // The next two calls must run in this order, because the foreground check may replace the
        // stored code with the one on screen.
        byte[] result = null;
        //Gets Shared Prefrences        
        readStoredCode();
        
        //Checks if foreground activity is the same are running applicaition and fetch required data from it.
        checkIfActivityIsOnForeGround();
        // Every command, SELECT included, is answered with SW_NOT_FOUND unless this returns true.
        if(Constants.isScreenVisible(getApplicationContext()))
        { 	
          if (isSelectApdu(command)) 
          {
              Log.i(TAG, "Application selected: " + bytesToHex(command));
              return SW_OK;
          }
          else
          {
              switch(command[OFFSET_INS])
              {
                  case INS_GET_CODE:
                	  String voucherCode = Constants.getSpendCode(getApplicationContext(),codeValue);                	  
                      if (!TextUtils.isEmpty(voucherCode)) 
                      {
                          byte[] codeBytes = voucherCode.getBytes();
                          int codeSize = codeBytes.length;

                          // The response is the code bytes followed by the status word. A 4-byte
                          // code gives 6 bytes.
                          result = new byte[codeSize + 2];
                          for(int i = 0; i < codeSize; i++)
                          {
                              result[i] = codeBytes[i];
                          }

                          //Last two bytes are
                          //the status word
                          result[codeSize] = SW_OK[0];
                          result[codeSize + 1] = SW_OK[1];

                          Log.i(TAG, "Returning " + result.length + " bytes");
                      } 
                      else 
                      {
                          result = SW_NOT_FOUND;
                      }
                      break;
                      
                  // Answered with the bare status word, and a dialogue is shown on
                  // RewardHomeScreen.
                  case INS_READ_COMPLETE:
                	  result = new byte[]{SW_OK[0], SW_OK[1] };
                	  Log.i(TAG, "Returning: " + bytesToHex(result));                	  
                	  RewardHomeScreen.showDialogue("NFC", "Read complete message processed");
                      break;
                      
                  default:
                      //All other messages do not have any specific implementation
                      result = SW_NOT_FOUND;
                      break;
              }
          }
        }
        else
        {
        	result = SW_NOT_FOUND;
        }
        return result;
    }


    /**
     * Checks whether the APDU is a SELECT command
     * 
     * @param apdu to check
     * @return true if the instruction byte is SELECT, false if not.
     */
    private boolean isSelectApdu(byte[] apdu) 
    {
        return apdu != null && apdu.length > OFFSET_INS && apdu[OFFSET_INS] == INS_SELECT;
    }

    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Small helper method to convert a byte array to a HEX string.
     * 
     * @param bytes bytes to parse
     */
    public static String bytesToHex(byte[] bytes) 
    {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) 
        {
            // Masking drops the sign, so 0xA4 is handled as 164 and becomes "A4" instead of
            // producing a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    
    
    
    private void readStoredCode(){
    	
    	SharedPreferences prefs = getSharedPreferences(
                "ralvilix", Context.MODE_PRIVATE);
    	// Falls back to an empty string when nothing has been saved under QRCODE.
    	codeValue= prefs.getString("QRCODE", "");
    }
    
    
    
    private void checkIfActivityIsOnForeGround(){
    	
    	ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = mActivityManager.getRunningTasks(Integer.MAX_VALUE);
        
        boolean isActivityFound = false;

        // Only the first task is checked, which is the one on top.
        if (tasks.get(0).topActivity.getPackageName()
                .equalsIgnoreCase(getPackageName())) 
        {
            isActivityFound = true;
        }

        // The on-screen code is used only when this app's RewardHomeScreen is on top and its
        // scanCode view is visible. Otherwise the stored code stays.
        if (isActivityFound && tasks.get(0).topActivity.getClassName().equals("com.pelrabex.Ralvilix.Rewards.RewardHomeScreen")
        		&& RewardHomeScreen.scanCode.getVisibility()==View.VISIBLE) {            	
        	 
           codeValue = RewardHomeScreen.scanCode.getText().toString();
           
        }
    	
    }
}
