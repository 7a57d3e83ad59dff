/*
 * Reports whether the device has a usable network connection through a static helper that needs
 * only a Context; the Activity's own onCreate does nothing.
 */
package com.zennefen.login;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public class CheckNetWork extends Activity{
    public void onCreate(Bundle savedInstanceState) 
    { 
      
    } 

    public static boolean checkNet(Context context)
    { 
        boolean netStatus = true; 
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo networkinfo = connManager.getActiveNetworkInfo(); 
       
        // No active network yields null, which counts as offline just like a network that is
        // reported as not available.
        if (networkinfo == null || !networkinfo.isAvailable()) { 
                
                netStatus = false; 
        } 
        return  netStatus; 
    }
}
